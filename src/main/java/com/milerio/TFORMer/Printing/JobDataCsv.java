/*
 * Describes a delimited text file as job data. processData applies the base reset and flags, then
 * the record-copy field, then the file with its separator and qualifier.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

public class JobDataCsv extends JobData {

	// PRIVATE MEMBER VARIABLES
	private char qualifier;
	private char separator;
	private String file;
	private String recordCopyDataField = "";

	// CONSTRUCTORS
	public JobDataCsv() {
		// Without arguments the file name is empty, the qualifier is a double quote and the
		// separator is a comma.
		super();
		file = "";
		qualifier = '\"';
		separator = ',';
	}

	/**
	 * Takes the separator before the qualifier, the same order processData passes them to
	 * TFormer_SetTxtDataFile.
	 */
	public JobDataCsv(String sFile, char cSeparator, char cQualifier) {
		super();
		file = sFile;
		separator = cSeparator;
		qualifier = cQualifier;
	}

	// METHODS
	public char getQualifier() {
		return qualifier;
	}

	public void setQualifier(char cQualifier) {
		qualifier = cQualifier;
	}

	public char getSeparator() {
		return separator;
	}

	public void setSeparator(char cSeparator) {
		separator = cSeparator;
	}

	public String getFilename() {
		return file;
	}

	public void setFilename(String sFile) {
		file = sFile;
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
		// False marks the field as not an XML attribute, the meaning JobDataXml gives this
		// argument. An empty field name is sent as it is.
		tformer.TFormer_SetImportFieldForRecordCopy(recordCopyDataField, false);
		tformer.TFormer_SetTxtDataFile(getFilename(), separator, qualifier);
	}
}
