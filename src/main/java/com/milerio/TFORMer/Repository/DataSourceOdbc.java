package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Odbc data sources are used to access data from database tables.
 * 
 * @see DataSource
 * @see DSFieldMapping
 * 
 */
public class DataSourceOdbc extends DataSource {

	/**
	 * Creates a new ODBC data source.
	 * 
	 * @param p
	 *            Project to which this datasource will be attached to
	 * @param sName
	 *            the name of the ODBC data source
	 * @throws TFormerException
	 */
	protected DataSourceOdbc(Project p, String sName) throws TFormerException {
		// The type is fixed to ODBC. Creating the native entry and cleaning up on failure happen
		// in the base constructor.
		super(Enumerations.DataSourceType.ODBC, p, sName);
	}

	/**
	 * Copy Constructor
	 * 
	 * @param p
	 *            The project to which the datasource will belong
	 * @param j
	 *            Internal ref. to the JNI object
	 * @throws TFormerException
	 */
	protected DataSourceOdbc(final Project p, final JNITFormerDS j)
			throws TFormerException {
		// DataSourceFactory calls this after reading ODBC as the native type. The argument is not
		// checked against the handle.
		super(Enumerations.DataSourceType.ODBC, p, j);
	}

	/**
	 * 
	 * @param r
	 * @param j
	 */
	protected DataSourceOdbc(Repository r, JNITFormerDS j) {
		// This is the repository variant: it makes no native call and sets no project and no
		// cached name, so it cannot throw.
		super(Enumerations.DataSourceType.ODBC, r, j);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Public API
	//

	/**
	 * Gets the name of the ODBC data source name to be accessed.
	 * 
	 * @return the name of the ODBC datasource
	 * @throws TFormerException
	 */
	public String getDsn() throws TFormerException {
		// As in the base class, every accessor checks the handle first and throws after dispose().
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetDSN();
	}

	/**
	 * The setDsn function sets the name of the ODBC data source to be
	 * accessed.
	 * 
	 * @param p_szDbName
	 *            the name of the ODBC data source
	 * @throws TFormerException
	 */
	public void setDsn(final String p_szDbName) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetDSN(p_szDbName);
	}

	/**
	 * The getSqlSelect function gets the SQL Statement to be used in an ODBC
	 * source.
	 * 
	 * @return The SQL statement string
	 * @throws TFormerException
	 */
	public String getSqlSelect() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetSelect();
	}

	/**
	 * The setSqlSelect function sets the SQL Statement to be used in an ODBC
	 * source.
	 * 
	 * @param p_szSQLStatement
	 * @throws TFormerException
	 */
	public void setSqlSelect(final String p_szSQLStatement)
			throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		// The statement is passed to the native select setter with no check on the Java side.
		m_jni.TFormerRep_DataSource_SetSelect(p_szSQLStatement);
	}

	/**
	 * The getUser function gets the user (user name) to access an ODBC data
	 * source.
	 * 
	 * @return the user name to access
	 * @throws TFormerException
	 * @see #setUser(String)
	 */
	public String getUser() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetUser();
	}

	/**
	 * The setUser function sets the user (user name) to access an ODBC data
	 * source.
	 * 
	 * @param p_szUser
	 * @throws TFormerException
	 * @see #getUser()
	 */
	public void setUser(final String p_szUser) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		m_jni.TFormerRep_DataSource_SetUser(p_szUser);
	}

	/**
	 * The getPassword function gets the password to access an ODBC data source.
	 * 
	 * @return the password of the data source
	 * @throws TFormerException
	 */
	public String getPassword() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		return m_jni.TFormerRep_DataSource_GetPwd();
	}

	/**
	 * The setPassword function sets the password to access an ODBC data source.
	 * 
	 * @param p_szPassword
	 * @throws TFormerException
	 */
	public void setPassword(final String p_szPassword) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Datasource disposed");
		}
		// The value goes straight to the native side; this object keeps no copy of it.
		m_jni.TFormerRep_DataSource_SetPwd(p_szPassword);
	}



	/**
	 * For DEBUG purposes
	 * 
	 * @param p_out
	 * @throws IOException
	 * @throws TFormerException
	 */
	@Override
	public void dump(final PrintStream p_out) throws IOException,
			TFormerException {
		super.dump(p_out);

		if (m_jni != null) {
			// This starts without a newline because the base dump ends with one. Disposed
			// instances get only the base output.
			p_out.append("        DSN: " + this.getDsn());
			p_out.append("\n       User: " + this.getUser());
			p_out.append("\n SQL Select: " + this.getSqlSelect());

			p_out.append("\n");
		}
	}

}
