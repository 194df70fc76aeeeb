package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.TFormerException;

/**
 *
 *  Interface to use ASCII CSV data as source.
 *  DataSource to define TXT specific parameters
 *
 */
public class DataSourceCsv extends DataSource {

    private char qualifier;
    private char separator;
    private String file;

    /**
     * Constructor (No initialization)
     */
    public DataSourceCsv() {
        // Defaults are an empty file name, a double quote as qualifier and a comma as separator.
        this.file   = "";
        this.qualifier  = '\"';
        this.separator  = ',';
    }

    /**
     * Constructor (initialized)
     */
    public DataSourceCsv(String filename, char separator, char qualifier) {
        // The argument order is separator before qualifier, the same order in which they are
        // passed to the native setter.
        this.file   = filename;
        this.separator  = separator;
        this.qualifier  = qualifier;
    }

    /**
     * @return the qualifier
     */
    public char getQualifier() {
        return qualifier;
    }

    /**
     * @param qualifier the qualifier to set
     */
    public void setQualifier(char qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * @return the separator
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * @param separator the separator to set
     */
    public void setSeparator(char separator) {
        this.separator = separator;
    }

    /**
     * @return the file
     */
    public String getFile() {
        return file;
    }

    /**
     * @param file the file to set
     */
    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public void ProcessData(String recordCopyDataField) throws TFormerException {
        // super must run first, because it creates the instance that the next line configures with
        // this file.
        super.ProcessData(recordCopyDataField);
        instance.TFormer_SetTxtDataFile(this.getFile(), this.separator, this.qualifier);
    }
}
