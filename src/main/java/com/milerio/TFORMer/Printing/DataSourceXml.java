package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.TFormerException;

/**
 *
 *  Interface to use XML as data source
 *  DataSource to define XML specific parameters
 *
 */
public class DataSourceXml extends DataSource {

    private String filename;
    private String xsltFilename;
    private String xsltTfcFilename;

    /**
     * Constructor (No initialization)
     */
    public DataSourceXml() {
        // Only filename gets a default; both XSLT names stay null unless they are set.
        this.filename = "";
    }

    /**
     * Constructor
     */
    public DataSourceXml(String filename) {
        this.filename = filename;
    }

    /**
     * @return the filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * @param filename the filename to set
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * @return the xsltFilename
     */
    public String getXsltFilename() {
        return xsltFilename;
    }

    /**
     * @param xsltFilename the xsltFilename to set
     */
    public void setXsltFilename(String xsltFilename) {
        this.xsltFilename = xsltFilename;
    }

    /**
     * @return the xsltTfcFilename
     */
    public String getXsltTfcFilename() {
        return xsltTfcFilename;
    }

    /**
     * @param xsltTfcFilename the xsltTfcFilename to set
     */
    public void setXsltTfcFilename(String xsltTfcFilename) {
        this.xsltTfcFilename = xsltTfcFilename;
    }

    @Override
    public void ProcessData(String recordCopyDataField) throws TFormerException {
        super.ProcessData(recordCopyDataField);
        // super must run first to create the instance; XSLT names that were never set are passed
        // as null.
        instance.TFormer_SetXMLDataFileEx(filename, xsltFilename, xsltTfcFilename);
    }
}
