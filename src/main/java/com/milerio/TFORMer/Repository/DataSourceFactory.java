package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

/**
 * Factory for creating the right type of the data source object.<br>
 * <br>
 * 
 * This factory gets called after the {@link JNITFormerDS} instance has been
 * filled with data.
 * 
 * The factory will create a new object of an extended DataSource class
 * according to the data source type.
 * 
 * @see DataSource
 */
public class DataSourceFactory {

	/**
	 * Fetches the data source with the given name and creates the DataSource
	 * item from it.
	 * 
	 * @param project
	 * @param name
	 *            of the data source to fetch
	 * @return a {@link DataSource} object created from the internal reference
	 *         or null if no such data source exists or the DS type = TFDataFile
	 * @throws TFormerException
	 */
	protected static DataSource createAsCopy(Project project, String name)
			throws TFormerException {

		DataSource ds = null;
		JNITFormerDS j = new JNITFormerDS(project.getJNIReference());
		// On success the returned DataSource owns j. Every path that leaves ds null releases j in
		// the finally block.
		try {
			j.TFormerRep_DataSource_FetchByName(name);
			ds = DataSourceFactory.createAsNew(project, j);
		} catch (TFormerException tEx) {
			// "no data": the data source doesn't exist
			if (tEx.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND) {
				throw tEx;
			}
		} finally {
			if (ds == null) {
				j.dispose();
			}
		}
		return ds;
	}

	/**
	 * Create the DataSource item as NEW object from internal reference.
	 * 
	 * @param project
	 * @param ds
	 * @return a {@link DataSource} object created from the internal reference
	 *         or null if the DS type = TFDataFile
	 * @throws TFormerException
	 */
	protected static DataSource createAsNew(final Project project,
			final JNITFormerDS ds) throws TFormerException {

		DataSource dsNew = null;

		// The type comes from the fetched native entry, so the handle must already hold data.
		Enumerations.DataSourceType dsType = ds.getDataSourceType();

		switch (dsType) {
		// The handle is disposed here, so callers must not use it after a null result.
		case TFDataFile:
			ds.dispose(); // internal data sources should never be
							// instantiated!
			return null;

		case CSV:
			dsNew = new DataSourceCsv(project, ds);
			break;
		case ODBC:
			dsNew = new DataSourceOdbc(project, ds);
			break;
		case XML:
			dsNew = new DataSourceXml(project, ds);
			break;
		// Unknown types throw without disposing ds; the callers release it in their catch blocks.
		default:
			throw new TFormerException("Unsupported data source type " + dsType);
		}

		return dsNew;
	}

	/**
	 * Creates a new Datasource instance and attaches it to the repository
	 * 
	 * @param rep
	 * @param j
	 * @return the created data source or null if the DS type = TFDataFile
	 * @throws TFormerException
	 */
	protected static DataSource createAsNew(Repository rep, JNITFormerDS j)
			throws TFormerException {

		// Objects built here have no project attached.
		DataSource d = null;
		Enumerations.DataSourceType dsType = j.getDataSourceType();

		switch (dsType) {
		case TFDataFile:
			j.dispose(); // internal data sources should never be
							// instantiated!
			return null;
		case CSV:
			d = new DataSourceCsv(rep, j);
			break;
		case ODBC:
			d = new DataSourceOdbc(rep, j);
			break;
		case XML:
			d = new DataSourceXml(rep, j);
			break;
		default:
			throw new TFormerException("Unsupported data source type " + dsType);
		}

		return d;
	}



}
