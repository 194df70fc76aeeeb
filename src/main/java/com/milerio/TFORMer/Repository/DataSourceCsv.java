package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * 
 Csv data sources are used to access character separated text files. <br>
 * 
 * @see DataSource
 * @see DSFieldMapping
 */
public class DataSourceCsv extends DataSource {

	/**
	 * Creates a new CSV data source.
	 * 
	 * 
	 * @param oProject
	 * @param sName
	 * @throws TFormerException
	 */
	protected DataSourceCsv(Project oProject, String sName)
			throws TFormerException {
		// The type is fixed to CSV. The base constructor creates the native entry, sets its type,
		// and cleans up on failure.
		super(Enumerations.DataSourceType.CSV, oProject, sName);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param oProject
	 *            the project to which this datasource belongs to.
	 * @param j
	 *            internal Jni instance
	 * @throws TFormerException
	 */
	protected DataSourceCsv(Project oProject, JNITFormerDS j)
			throws TFormerException {
		// DataSourceFactory calls this after reading CSV as the native type. The CSV passed here
		// is not checked against the handle.
		super(Enumerations.DataSourceType.CSV, oProject, j);
	}

	/**
	 * Copy constructor for repository datasources.
	 * 
	 * @param repository
	 * @param j
	 */
	protected DataSourceCsv(Repository repository, JNITFormerDS j) {
		// There is no native call here, so this constructor cannot throw. The result has no
		// project and no cached name.
		super(Enumerations.DataSourceType.CSV, repository, j);
	}

	// -----------------------------------------------------------------------
	//
	// Implementation
	//

	/**
	 * The getFilename function gets the name of the file from which the data
	 * are read.
	 * 
	 * @return the file name
	 * @throws TFormerException
	 * @see #setFilename(String)
	 */
	public String getFilename() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetFile();
	}

	/**
	 * The setFilename function sets the name of the file from which the data
	 * are read.
	 * 
	 * @param p_szFname
	 * @throws TFormerException
	 * @see #getFilename()
	 */
	public void setFilename(final String p_szFname) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetFile(p_szFname);
	}

	/**
	 * The getSeparator function gets the separator character(s) which
	 * separates two data fields in a CSV source.
	 * 
	 * @return the field separator
	 * @throws TFormerException
	 * @see #setSeparator(String)
	 */
	public String getSeparator() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetFieldSeparator();
	}

	/**
	 * The setSeparator function sets the separator character(s) which
	 * separates two data fields in a CSV source.
	 * 
	 * @param p_szSeparator
	 * @throws TFormerException
	 * @see #getSeparator()
	 */
	public void setSeparator(final String p_szSeparator)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetFieldSeparator(p_szSeparator);
	}

	/**
	 * The getQualifier function gets the qualifier character(s) which
	 * qualifies or encloses string parameter in a CSV source.
	 * 
	 * @return the text qualifier value
	 * @throws TFormerException
	 * @see #setQualifier(String)
	 */
	public String getQualifier() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetTextSeparator();
	}

	/**
	 * The setQualifier function sets the qualifier character(s) which
	 * qualifies or encloses string parameter in a CSV source.
	 * 
	 * @param p_szDelimiter
	 * @throws TFormerException
	 * @see #getQualifier()
	 */
	public void setQualifier(final String p_szDelimiter)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		// The qualifier is stored through the native text-separator setter, and getQualifier()
		// reads it back through the matching getter.
		m_jni.TFormerRep_DataSource_SetTextSeparator(p_szDelimiter);
	}

	/***
	 * The isHasColumnNames function tells whether the CSV source has column
	 * names.
	 * 
	 * @return true, if the CSV source has column names
	 * @throws TFormerException
	 * @see #setHasColumnNames(boolean)
	 */
	public boolean isHasColumnNames() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_HasColumnNames();
	}

	/**
	 * The setHasColumnNames function defines whether the CSV source has
	 * column names or not.
	 * 
	 * @param hasColumnNames
	 *            true, if the CSV source has column names
	 * @throws TFormerException
	 * @see #isHasColumnNames()
	 */
	public void setHasColumnNames(final boolean hasColumnNames)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetColumnNames(hasColumnNames);
	}

	/**
	 * For DEBUG purposes
	 * 
	 * @param p_out
	 * @throws IOException
	 * @throws TFormerException
	 */
	@Override
	public void dump(PrintStream p_out) throws IOException,
			TFormerException {
		// The base dump ends with a newline, so the first line here starts without one. A disposed
		// instance adds nothing, since the base already printed "disposed".
		super.dump(p_out);

		if (m_jni != null) {
			p_out.append("   FileName: " + this.getFilename());
			p_out.append("\n  Qualifier: " + this.getQualifier());
			p_out.append("\n  Separator: " + this.getSeparator());

			p_out.append("\n");
		}
	}

}
