/*
 * Describes an XML data file with two optional XSLT file names as job data. processData applies
 * the base reset and flags, then the record-copy field with its attribute flag, then the three
 * file names.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

public class JobDataXml extends JobData {

	// PRIVATE MEMBER VARIABLES
	private String filename;
	private String xsltFilename;
	private String xsltTfcFilename;
	private String recordCopyDataField = "";
	/**
	 * Unlike the CSV and ODBC data, this flag can be set, and it is passed as the second argument
	 * of TFormer_SetImportFieldForRecordCopy.
	 */
	private boolean recordCopyDataFieldIsAttribute = false;

	// CONSTRUCTORS
	public JobDataXml() {
		super();
		// Only the data file name gets a default. Both XSLT names stay null unless set and are
		// then passed to TFormer_SetXMLDataFileEx as null.
		filename = "";
	}

	public JobDataXml(String filename) {
		super();
		this.filename = filename;
	}

	// PUBLIC METHODS
	public String getFilename() {
		return filename;
	}

	public void setFilename(String sFilename) {
		filename = sFilename;
	}

	public String getXsltFilename() {
		return xsltFilename;
	}

	public void setXsltFilename(String sXsltFilename) {
		xsltFilename = sXsltFilename;
	}

	public String getXsltTfcFilename() {
		return xsltTfcFilename;
	}

	public void setXsltTfcFilename(String sXsltTfcFilename) {
		xsltTfcFilename = sXsltTfcFilename;
	}

	public String getRecordCopyDataField() {
		return recordCopyDataField;
	}

	public void setRecordCopyDataField(String recordCopyDataField) {
		this.recordCopyDataField = recordCopyDataField;
	}

	public boolean getRecordCopyDataFieldIsXMLAttribute() {
		return recordCopyDataFieldIsAttribute;
	}

	public void setRecordCopyDataFieldIsXMLAttribute(boolean recordCopyDataFieldIsAttribute) {
		this.recordCopyDataFieldIsAttribute = recordCopyDataFieldIsAttribute;
	}

	@Override
	protected void processData(JNITFormer tformer) throws TFormerException {
		super.processData(tformer);
		tformer.TFormer_SetImportFieldForRecordCopy(recordCopyDataField, recordCopyDataFieldIsAttribute);
		tformer.TFormer_SetXMLDataFileEx(filename, xsltFilename, xsltTfcFilename);
	}
	
}
