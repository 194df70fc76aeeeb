package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.TFormerException;

/**
 *
 *  Interface to use ODBC as data source
 *  DataSource to define ODBC specific parameters
 *
 */
public class DataSourceOdbc extends DataSource {

    private String dsn;
    private String sqlSelect;
    private String user;
    /**
     * The password is held as a String and passed unchanged to the native ODBC call.
     */
    private String password;

    /**
     * Constructor (No initialization)
     */
    public DataSourceOdbc() {
        // All four values default to empty strings, never null.
        this.dsn          = "";
        this.password     = "";
        this.sqlSelect    = "";
        this.user         = "";
    }

    /**
     * Constructor (Initialized)
     */
    public DataSourceOdbc(String dsn, String user, String password, String sqlSelect) {
        // The argument order dsn, user, password, sqlSelect matches the order passed to
        // TFormer_SetODBCData.
        this.dsn          = dsn;
        this.user         = user;
        this.password     = password;
        this.sqlSelect    = sqlSelect;
    }

    /**
     * @return the dsn
     */
    public String getDsn() {
        return dsn;
    }

    /**
     * @param dsn the dsn to set
     */
    public void setDsn(String dsn) {
        this.dsn = dsn;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the sqlSelect
     */
    public String getSqlSelect() {
        return sqlSelect;
    }

    /**
     * @param sqlSelect the sqlSelect to set
     */
    public void setSqlSelect(String sqlSelect) {
        this.sqlSelect = sqlSelect;
    }

    /**
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user the user to set
     */
    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public void ProcessData(String recordCopyDataField) throws TFormerException {
        // super must run first, because it creates the instance that receives the ODBC settings.
        super.ProcessData(recordCopyDataField);
        instance.TFormer_SetODBCData(this.dsn, this.user, this.password, this.sqlSelect);
    }
}
