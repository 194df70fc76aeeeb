/*
 * Describes an ODBC query as job data: a data source name, a user and password, and a SQL select
 * statement. These are sent after the base reset and the record-copy field.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

public class JobDataOdbc extends JobData {
    // PRIVATE MEMBER VARIABLES
    private String dsn;
    private String password;
    private String sqlSelect;
    private String user;
    private String recordCopyDataField = "";

    // CONSTRUCTORS
    public JobDataOdbc() {
        super();

        // Every connection value starts as an empty string, so processData sends null for them
        // only if a setter or the four-argument constructor supplies one.
        dsn = "";
        password = "";
        sqlSelect = "";
        user = "";
    }

    /**
     * Parameters arrive as dsn, user, password, select, the same order processData passes them to
     * TFormer_SetODBCData.
     */
    public JobDataOdbc(String dsn, String user, String password, String sqlSelect) {
        super();

        this.dsn = dsn;
        this.user = user;
        this.password = password;
        this.sqlSelect = sqlSelect;
    }

    // PUBLIC METHODS
    public String getDsn() {
        return dsn;
    }

    public void setDsn(String sDsn) {
        dsn = sDsn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String sPassword) {
        password = sPassword;
    }

    public String getSqlSelect() {
        return sqlSelect;
    }

    public void setSqlSelect(String sSqlSelect) {
        sqlSelect = sSqlSelect;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String sUser) {
        user = sUser;
    }

    public String getRecordCopyDataField() {
        return recordCopyDataField;
    }

    public void setRecordCopyDataField(String recordCopyDataField) {
        this.recordCopyDataField = recordCopyDataField;
    }

    @Override
    protected void processData(JNITFormer tformer) throws TFormerException {
        super.processData(tformer);
        // As in JobDataCsv, the record-copy field is marked as not an XML attribute.
        tformer.TFormer_SetImportFieldForRecordCopy(recordCopyDataField, false);
        tformer.TFormer_SetODBCData(dsn, user, password, sqlSelect);
    }

}
