package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * DataSource items represent the content provider for Projects or the global
 * repository. <br>
 * 
 * The following data source types are handled:
 * <ul>
 * <li>CSV (comma separated values).
 * <li>ODBC.
 * <li>XML.
 * </ul>
 * 
 * 
 * @see DataSourceCsv
 * @see DataSourceFactory
 * @see DataSourceOdbc
 * @see DSFieldMapping
 */
public abstract class DataSource {

	/** The JNI reference **/
	protected JNITFormerDS m_jni;
	/** the project the data source is attached to **/
	private Project m_project;
	/** the type of the DataSource-Instance **/
	private Enumerations.DataSourceType m_eType;
	/** the name of the data source **/
	private String name;

	/**
	 * 
	 * @param eDSType
	 *            of the data source
	 * @param oProject
	 *            to which the data source belongs
	 * @param sName
	 *            of a new data source
	 * @throws TFormerException
	 */
	protected DataSource(final Enumerations.DataSourceType eDSType, final Project oProject,
			final String sName) throws TFormerException {
		m_eType = eDSType;
		m_project = oProject;
		// This constructor owns the new native handle from here on. If either native call below
		// fails, the finally block releases it through dispose() before the exception leaves.
		m_jni = new JNITFormerDS(oProject.getJNIReference());
		this.name = sName;

		// try to create a new ds
		boolean bOk = true;
		try {
			m_jni.TFormerRep_DataSource_New(sName);
			// The native type is sent as the enum ordinal, so reordering the DataSourceType
			// constants changes the value passed to the native side.
			m_jni.TFormerRep_DataSource_SetType_Native(m_eType.ordinal());
		} catch (TFormerException tEx) {
			// bOk is cleared only here, so only a TFormerException triggers the cleanup in
			// finally. The exception itself is rethrown unchanged.
			bOk = false;
			throw tEx;
		} finally {
			if (!bOk) {
				dispose();
			}
		}
	}

	/**
	 * Copy constructor
	 * 
	 * @param dsType
	 *            of the DataSource to be created
	 * @param p
	 *            of the internal project instance
	 * @param j
	 *            internal TFORMer.native instance
	 * @throws TFormerException
	 */
	protected DataSource(Enumerations.DataSourceType dsType, Project p, JNITFormerDS j)
			throws TFormerException {
		m_eType = dsType;
		m_project = p;
		m_jni = j;
		// m_jni must be assigned first because getName() reads from it. A null j makes this throw
		// "Datasource disposed". Otherwise the cached name mirrors the fetched native entry.
		this.name = this.getName();
	}

	/**
	 * Copy Constructor for repository datasources
	 * @param dsType
	 * @param rep
	 * @param j
	 */
	protected DataSource(Enumerations.DataSourceType dsType, Repository rep, JNITFormerDS j) {
		// Repository data sources have no project and never fill the cached name, so toString()
		// shows null for them until setName() is called.
		m_eType = dsType;
		m_project = null;
		m_jni = j;
	}

	/**
	 * Finds the first DataSource.
	 * 
	 * <br>
	 * <br>
	 * <b>Important:</b> this is a factory method. The right DataSource class is
	 * considered based on the data source type.
	 * 
	 * @param project
	 *            to which the DataSource will be attached to.
	 * @return the first DataSource or null
	 * @throws TFormerException
	 */
	protected static DataSource firstDataSource(Project project)
			throws TFormerException {
		DataSource ds_new_as_copy = null;

		// Create a new dummy java instance
		JNITFormerDS ds_native = new JNITFormerDS(project.getJNIReference());
		// hasData is set only after a successful fetch. The finally block uses it to release the
		// handle on both the "no data" path and the rethrow path.
		boolean hasData = false;
		try {
			// Fetch the first datasource dummy data into the java instance
			ds_native.TFormerRep_DataSource_FetchFirst();
			hasData = true;
		} catch (TFormerException tEx) {
			// Only this code becomes a null return; any other error code keeps its exception.
			if (tEx.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND) {
				// In case of other errors than "no data", dont cath the
				// exception
				throw tEx;
			}
		} finally {
			if (!hasData) {
				ds_native.dispose();
				ds_native = null;
			}
		}

		// Null here means the fetch reported "no data".
		if (ds_native == null) {
			return null;
		}

		// From here the new DataSource owns ds_native. For a TFDataFile entry the factory disposes
		// the handle itself and returns null, so this method then returns null even though an
		// entry exists.
		try {

			// Create the correct datasource according to the data source type
			// (CSV, Text, ODBC...)
			ds_new_as_copy = DataSourceFactory.createAsNew(project, ds_native);
		} catch (TFormerException tEx) {
			// Do a clean up according to the created object
			ds_native.dispose();
			throw tEx;
		}

		return ds_new_as_copy;
	}

	/**
	 * Retrieve the default data source.
	 * 
	 * @param r
	 *            to to which the request goes to
	 * @return the default data source or null, if no default data source is
	 *         available
	 * @throws TFormerException
	 *             if a serious error occurred
	 */
	protected static DataSource getDefaultDataSource(Repository r)
			throws TFormerException {
		// Create a new dummy java instance
		JNITFormerDS ds_native = new JNITFormerDS(r.getJNIReference());
		// Same handle ownership as firstDataSource: only the "no data" code yields null, and the
		// handle is released before anything is rethrown.
		boolean hasData = false;
		try {
			// Fetch the default datasource dummy data into the java instance
			ds_native.TFormerRep_DataSource_FetchDefault();
			hasData = true;
		} catch (TFormerException tEx) {
			if (tEx.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND) {
				// In case of other errors than "no data", dont cath the
				// exception
				throw tEx;
			}
		} finally {
			if (!hasData) {
				ds_native.dispose();
				ds_native = null;
			}
		}

		if (ds_native == null) {
			return null;
		}

		DataSource ds_new_as_copy = null;

		// Built through the repository overload, so the result has no project attached.
		try {

			// Create the correct datasource according to the data source type
			// (CSV, Text, ODBC...)
			ds_new_as_copy = DataSourceFactory.createAsNew(r, ds_native);
		} catch (TFormerException tEx) {
			// Do a clean up according to the created object
			ds_native.dispose();
			throw tEx;
		}

		return ds_new_as_copy;
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Public API
	//
	/**
	 * Retrieves the next data source from the list of data sources.
	 * 
	 * @return the next data source or null, if no more data sources are
	 *         available.
	 * @throws TFormerException
	 *             in case of error
	 */
	public DataSource getNext() throws TFormerException {
		// Every public accessor starts with this check, so after dispose() they all throw instead
		// of using a released handle.
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// Fetch the next datasource dummy data into a new java instance
		JNITFormerDS ds_native = m_jni.next();
		if (ds_native == null) {
			// nothing to fetch, iteration complete
			return null;
		}
		// The factory returns null for TFDataFile entries, which also ends the iteration. Callers
		// cannot tell that apart from the end of the list.
		DataSource ds_new_as_copy = null;

		// create the object
		try {
			// Create the correct datasource according to the data source type
			// (CSV, Text, ODBC...)
			ds_new_as_copy = DataSourceFactory.createAsNew(m_project,
					ds_native);
		} catch (TFormerException tEx) {
			// Do a clean up according to the created object
			ds_native.dispose();
			throw tEx;
		}

		return ds_new_as_copy;
	}

	/**
	 * Close the datasource handle releasing all resources. After dispose is
	 * called, the DataSource become unusable!
	 * 
	 * @throws TFormerException
	 *             in case of error.
	 */
	public void dispose() throws TFormerException {
		// A second call does nothing, because m_jni is null after the first call.
		if (m_jni != null) {
			m_jni.dispose();
			m_jni = null;
		}
	}

	/**
	 * Removes the DataSource instance from the Project.
	 * 
	 * @throws TFormerException
	 */
	protected void remove() throws TFormerException {
		// remove() deletes the native entry but does not release the handle. The caller still has
		// to dispose this object.
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// Delete the item
		m_jni.TFormerRep_DataSource_Remove();
	}

	/**
	 * Retrieves the internal reference to the JNI object. For internal use only
	 * 
	 * 
	 * @return the jni object
	 */
	protected JNITFormerDS getJNIReference() {
		return m_jni;
	}

	/**
	 * The getName function gets the short name of a data source.
	 * 
	 * @return the data source name (logical id)
	 * @throws TFormerException
	 *             in case of error.
	 * @see #setName(String)
	 */
	public String getName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetName();
	}

	/**
	 * The setName function sets the short name of a data source.
	 * 
	 * @param p_szName
	 *            (new data source name)
	 * @throws TFormerException
	 *             in case of error.
	 * @see #getName()
	 */
	public void setName(final String p_szName) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		// The native call runs first. If it throws, the cached name keeps its old value, so
		// toString() stays in step with the native name.
		m_jni.TFormerRep_DataSource_SetName(p_szName);
		// IMPORTANT Cache must be updated if no exception occurred
		this.name = p_szName;
	}

	/**
	 * The getDescription function gets the longer description of a data source.
	 * 
	 * @return the data source description
	 * @throws TFormerException
	 *             in case of error.
	 * @see #setDescription(String)
	 */
	public String getDescription() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return m_jni.TFormerRep_DataSource_GetDescription();
	}

	/**
	 * The setDescription function sets a longer description of a data source.
	 * 
	 * @param p_szDescription
	 *            the new data source description to set
	 * @throws TFormerException
	 *             in case of error.
	 * @see #getDescription()
	 */
	public void setDescription(final String p_szDescription)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		m_jni.TFormerRep_DataSource_SetDescription(p_szDescription);
	}

	/**
	 * The getComment function gets an internal comment for this data source.
	 * 
	 * @return the data source comment
	 * @throws TFormerException
	 */
	public String getComment() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetComment();
	}

	/**
	 * The setComment function sets an internal comment for this data source.
	 * 
	 * @param p_szComment
	 *            (new data source comment)
	 * @throws TFormerException
	 * @see #getComment()
	 */
	public void setComment(final String p_szComment) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		m_jni.TFormerRep_DataSource_SetComment(p_szComment);
	}

	/**
	 * The getCopyColumnName function gets an internal custom name for a
	 * <i>record copying</i> column of this data source.
	 * 
	 * 
	 * @return the data source column name for the record copying column
	 * @throws TFormerException
	 *             in case of error.
	 * @see #setCopyColumnName(String)
	 */
	public String getCopyColumnName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return m_jni.TFormerRep_DataSource_GetCopyColumnName();
	}

	/**
	 * The setCopyColumnName function sets an internal custom name for a
	 * <i>record copying</i> column of this data source.
	 * 
	 * @param p_szName
	 *            the name to use for the record copying column of this data
	 *            source
	 * @throws TFormerException
	 *             in case of error.
	 * @see #getCopyColumnName()
	 */
	public void setCopyColumnName(final String p_szName)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetCopyColumnName(p_szName);
	}

	/**
	 * The isHandleEscapeSequences function gets the TFORM escape sequence flag
	 * of a data source.
	 * 
	 * @return true if set
	 * @throws TFormerException
	 */
	public boolean isHandleEscapeSequences() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetEscapeSequences();
	}

	/**
	 * The setHandleEscapeSequences function sets the TFORM escape sequence flag
	 * of a data source.
	 * 
	 * @param b
	 *            - {@code true} to enable escape character handling,
	 *            {@code false} to disable escape character handling
	 * @see #isHandleEscapeSequences()
	 * @throws TFormerException
	 */
	public void setHandleEscapeSequences(boolean b) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetEscapeSequences(b);
	}

	/**
	 * The getType function gets the data source type.
	 * 
	 * @return the type of this DataSource
	 * @throws TFormerException
	 */
	public Enumerations.DataSourceType getType() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// The type is read from the native handle, not from the m_eType given at construction.
		return m_jni.getDataSourceType();
	}

	/**
	 * Factory method for adding a new data source field mapping.
	 * 
	 * @param name
	 * @return a new field mapping attached to the datasource
	 * @throws TFormerException
	 *             in case of error.
	 */
	public DSFieldMapping addFieldMapping(String name) throws TFormerException {
		// Add and lookup use the same DSFieldMapping constructor; only the boolean differs (true
		// here, false in getFieldMapping).
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// create a new field mapping
		return new DSFieldMapping(this, name, true);
	}

	/**
	 * Gets a specific field mapping by name
	 * 
	 * @param name
	 *            the name of the field mapping to be searched for
	 * @return the field mapping by name or null, if it does not exist
	 * @throws TFormerException
	 *             in case of error.
	 */
	public DSFieldMapping getFieldMapping(String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// try to get the mapping by name
		try {
			// A missing entry surfaces as an exception from the constructor. Only the "no data"
			// code turns into null.
			return new DSFieldMapping(this, name, false);
		} catch (TFormerException tEx) {
			// "no data": mapping doesn't exist
			if (tEx.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND) {
				return null;
			}
			throw tEx;
		}
	}

	/**
	 * Remove the given DSFieldMapping from this DataSource.
	 * 
	 * @param fieldMapping
	 * @throws TFormerException
	 */
	public void removeFieldMapping(DSFieldMapping fieldMapping)
			throws TFormerException {
		// The caller keeps ownership of fieldMapping. It is removed natively but not disposed
		// here.
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// remove the given field mapping
		fieldMapping.remove();
	}

	/**
	 * Remove the field mapping with the given name.
	 * 
	 * @param name
	 * @throws TFormerException
	 *             if no mapping with the given name exists
	 */
	public void removeFieldMapping(final String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// check if the field mapping with the given name exists
		DSFieldMapping mapping = getFieldMapping(name);

		// getFieldMapping returns null only for "no data", so a missing name becomes an explicit
		// exception here.
		if (mapping == null) {
			throw new TFormerException("Field mapping " + name
					+ " doesn't exist");
		}

		// The lookup created its own Java wrapper. The finally block disposes it whether remove()
		// succeeds or throws.
		try {
			mapping.remove();
		} catch (TFormerException ex) {
			throw ex;
		} finally {
			mapping.dispose();
			mapping = null;
		}
	}

	/**
	 * Factory method for adding a new data source computed field.
	 * 
	 * @param name
	 *            of the new computed field
	 * @return a new computed field attached to the datasource
	 * @throws TFormerException
	 *             in case of error.
	 */
	public ComputedField addComputedField(String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// create a new computed field
		return new ComputedField(this, name, true);
	}

	/**
	 * Gets a specific computed field by name
	 * 
	 * @param name
	 *            the name of the computed field to be searched for
	 * @return the computed field by name or null, if it does not exist
	 * @throws TFormerException
	 *             in case of error.
	 */
	public ComputedField getComputedField(final String name)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		try {
			return new ComputedField(this, name, false);
		} catch (TFormerException tEx) {
			// "no data": computed field doesn't exist
			if (tEx.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND) {
				return null;
			}
			throw tEx;
		}

	}

	/**
	 * Gets the first Computed Field.
	 * 
	 * @return the first Computed Field or null, if not available
	 * @throws TFormerException
	 */
	public ComputedField getFirstComputedField() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return ComputedField.firstComputedField(this);
	}

	/**
	 * Gets the first DataSourceParameter
	 * 
	 * @return the first parameter
	 * @throws TFormerException
	 */
	public DataSourceParameter getFirstParameter() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return DataSourceParameter.firstDSParameter(this);
	}

	/**
	 * Gets the first DSFieldMapping
	 * 
	 * @return the first DSFieldMapping
	 * @throws TFormerException
	 */
	public DSFieldMapping getFirstDSFieldMapping() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return DSFieldMapping.firstFieldMapping(this);
	}



	/**
	 * Remove the given ComputedField from this DataSource
	 * 
	 * @param computedField
	 * @throws TFormerException
	 */
	public void removeComputedField(ComputedField computedField)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// remove the given computed field
		computedField.remove();
	}

	/**
	 * Remove the computed field with the given name.
	 * 
	 * @param name
	 * @throws TFormerException
	 *             if no computed field with the given name exists
	 */
	public void removeComputedField(final String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// check if the computed field with the given name exists
		ComputedField computedField = getComputedField(name);

		if (computedField == null) {
			throw new TFormerException("Computed field " + name
					+ " doesn't exist");
		}

		// The looked-up wrapper is always disposed, as in removeFieldMapping(String).
		try {
			computedField.remove();
		} catch (TFormerException ex) {
			throw ex;
		} finally {
			computedField.dispose();
			computedField = null;
		}
	}

	/**
	 * Factory method for adding as new data source parameter.
	 * 
	 * @param p_szName
	 * @return a new parameter attached to the datasource
	 * @throws TFormerException
	 */
	public DataSourceParameter addParameter(String p_szName)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return new DataSourceParameter(this, p_szName, true);
	}

	/**
	 * Gets a specific data source parameter by name
	 * 
	 * @param name
	 *            the name of the parameter to be searched for
	 * @return the data source parameter by name or null, if it does not exist
	 * @throws TFormerException
	 *             in case of error.
	 */
	public DataSourceParameter getParameter(final String name)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		try {
			return new DataSourceParameter(this, name, false);
		} catch (TFormerException tEx) {
			// "no data": parameter doesn't exist
			if (tEx.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND) {
				return null;
			}
			throw tEx;
		}
	}

	/**
	 * 
	 * Remove the given DataSourceParameter from this DataSource.
	 * 
	 * @param param
	 *            to be removed from the datasource
	 * @throws TFormerException
	 */
	public void removeParameter(DataSourceParameter param)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// remove the Parameter
		param.remove();
	}

	/**
	 * Remove the data source parameter with the given name.
	 * 
	 * @param name
	 * @throws TFormerException
	 *             if no data source parameter with the given name exists
	 */
	public void removeParameter(final String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		// check if the parameter with the given name exists
		DataSourceParameter parameter = getParameter(name);

		if (parameter == null) {
			throw new TFormerException("Datasource parameter " + name
					+ " doesn't exist");
		}

		// The looked-up wrapper is always disposed, as in removeFieldMapping(String).
		try {
			parameter.remove();
		} catch (TFormerException ex) {
			throw ex;
		} finally {
			parameter.dispose();
			parameter = null;
		}
	}


	/**
	 * The getNumberOfComputedFields function returns the number of computed
	 * fields of this data source.
	 * 
	 * @return the number of computed fields
	 * @throws TFormerException
	 *             in case of error
	 */
	public int getNumberOfComputedFields() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		// The cast narrows the native count to int, as in the two count methods below.
		return (int) m_jni.TFormerRep_DSComputedFields_Count();
	}

	/**
	 * The getNumberOfFieldMappings function returns the number of field
	 * mappings of this data source.
	 * 
	 * @return the number of field mappings
	 * @throws TFormerException
	 *             in case of error.
	 * @see #getNumberOfParameters()
	 */
	public int getNumberOfFieldMappings() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return (int) m_jni.TFormerRep_DSFieldMappings_Count();
	}

	/**
	 * The getNumberOfParameters function returns the number of parameters of
	 * this data source.
	 * 
	 * @return the number of parameters
	 * @throws TFormerException
	 *             in case of error.
	 * @see #getNumberOfFieldMappings()
	 */
	public int getNumberOfParameters() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return (int) m_jni.TFormerRep_DSParameters_Count();
	}

	/**
	 * The isDefault function returns the special default flag assigned to this
	 * data source.
	 * 
	 * @return true, if datasource is default datasource, false otherwise
	 * @throws TFormerException
	 */
	public boolean isDefault() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}

		return m_jni.TFormerRep_DataSource_IsDefaultDataSource();
	}

	/**
	 * For DEBUG purposes
	 * 
	 * @param p_out
	 * @throws IOException
	 * @throws TFormerException
	 */
	public void dump(final PrintStream p_out) throws IOException,
			TFormerException {
		// The header is printed even for a disposed instance; only the detail lines need the
		// handle.
		p_out.append("DataSource");
		p_out.append("\n--------------");

		if (m_jni == null) {
			p_out.append("\ndisposed");
		} else {
			// Each getter below can throw TFormerException, which leaves the output partly
			// written.
			p_out.append("\n       Type: " + this.getType());
			p_out.append("\n       Name: " + this.getName());
			p_out.append("\n    Comment: " + this.getComment());
			p_out.append("\nDescription: " + this.getDescription());
		}

		// The trailing newline lets subclass output start directly on a new line.
		p_out.append("\n");
	}

	@Override
	public String toString() {
		// This uses only the cached name and the null check and makes no native call, so it works
		// after dispose() and never throws TFormerException.
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(this.getClass().getName());
		sb.append(" \"" + this.name + "\"");
		if (m_jni == null) {
			sb.append(" disposed");
		}
		sb.append("}");
		return sb.toString();
	}


}
