package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.OutputStreamFactory;
import com.milerio.TFORMer.SingleOutputStreamFactory;
import com.milerio.TFORMer.TFormerException;

import java.io.OutputStream;

/**
 * A print job (i.e. a configured TFORMer printing) that can be performed
 * multiple times, with different data and/or printer
 */
public class Job {
	/** reference to native library */
	private JNITFormer tformer = null;

	/** Print options */
	private String printOptions;
	/** Configuration file */
	private String configurationFile;
	/** Repository */
	private String repositoryName;
	/** Print job project */
	private String projectName;
	/** Form */
	private String formName;
	/** Print job printer */
	private String printerName;
	/** Number of copies */
	private int numberOfCopies = 1;
	/** Print job print settings name */
	private String printSettingsName = "";
	/** Print job output name */
	private String outputName = "";
	/** First page to print */
	private int fromPage;
	/** Last page to print */
	private int toPage;
	/** Set the row offset */
	private int startRow;
	/** Set the column offset */
	private int startColumn;
	/** Record copy specification data field name (or an empty string) */
	private String recordCopyDataField;
	/** Printer type */
	private Enumerations.EPrinterType printerType;
	/** Print job data */
	private JobData jobData;

	/** Create a new Print Job */
	public Job() throws TFormerException {
		// With the Invalid printer type, print() does not send a printer type. Printer name and
		// record copy field start as empty strings, not null.
		printerType = Enumerations.EPrinterType.Invalid;
		printerName = "";
		recordCopyDataField = "";
		// The native instance is created last. If it throws, no Job is returned. Each Job owns
		// this instance until dispose().
		tformer = new JNITFormer();
	}

	/** Releases the native library instance used by this job */
	public void dispose() throws TFormerException {
		// Calling this more than once does nothing extra. Afterwards print() and saveXml() throw.
		if (tformer != null) {
			tformer.dispose();
			tformer = null;
		}
	}

	/**
	 * Get the job print options
	 *
	 * @return the print options or null
	 */
	public String getOptions() {
		return printOptions;
	}

	/**
	 * Set the job print options
	 *
	 * @param options
	 *            Print options specification (null to use configuration file
	 *            information)
	 */
	public void setOptions(String options) {
		printOptions = options;
	}

	/**
	 * Get the job configuration file
	 *
	 * @return the configuration file or null
	 */
	public String getConfigurationFile() {
		return configurationFile;
	}

	/**
	 * Set the job configuration file
	 *
	 * @param fileName
	 *            Configuration file to use
	 */
	public void setConfigurationFile(String fileName) {
		configurationFile = fileName;
	}

	/**
	 * Get the job repository
	 *
	 * @return the repository or null
	 */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Set the job repository
	 *
	 */
	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	/**
	 * Get the job project
	 *
	 * @return the project or null
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * Set the job project
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Get the job form name
	 *
	 * @return the form name or null
	 */
	public String getFormName() {
		return formName;
	}

	/**
	 * Set the form name
	 **/
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Get the printer name
	 *
	 * @return the printer name or null
	 */
	public String getPrinterName() {
		return printerName;
	}

	/**
	 * Set the printer name
	 **/
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	/**
	 * Get the number of copies
	 *
	 * @return the number of copies
	 */
	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	/**
	 * Set the number of copies
	 *
	 * @throws IllegalArgumentException
	 *             If the number of copies is negative
	 **/
	public void setNumberOfCopies(int numberOfCopies) throws IllegalArgumentException {
		// Zero is accepted; only negative values are rejected.
		if (numberOfCopies < 0) {
			throw new IllegalArgumentException("The number of copy must be positive");
		}
		this.numberOfCopies = numberOfCopies;
	}

	/**
	 * Get the print settings name (per device driver)
	 *
	 * @return the print settings or null
	 */
	public String getJobTrayControlName() {
		return printSettingsName;
	}

	/**
	 * Set the print settings name (per device driver)
	 */
	public void setJobTrayControlName(String name) {
		printSettingsName = name;
	}

	/**
	 * Get the output name
	 *
	 * @return the job output name or null
	 */
	public String getOutputName() {
		return outputName;
	}

	/**
	 * Set the output name
	 *
	 **/
	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	/**
	 * Get the from page value
	 *
	 * @return the from page
	 */
	public int getFromPage() {
		return fromPage;
	}

	/**
	 * Set the from page
	 */
	public void setFromPage(int fromPage) {
		this.fromPage = fromPage;
	}

	/**
	 * Get the to page value
	 *
	 * @return the to page
	 */
	public int getToPage() {
		return toPage;
	}

	/**
	 * Set the to page
	 */
	public void setToPage(int toPage) {
		this.toPage = toPage;
	}

	/**
	 * Get the start column
	 *
	 * @return the start column value
	 */
	public int getStartColumn() {
		return startColumn;
	}

	/**
	 * Set the start column
	 *
	 * @throws IllegalArgumentException
	 *             If the column is negative
	 **/
	public void setStartColumn(int startColumn) throws IllegalArgumentException {
		if (startColumn < 0) {
			throw new IllegalArgumentException("The row must be positive");
		}
		this.startColumn = startColumn;
	}

	/**
	 * Get the start row
	 *
	 * @return the start row value
	 */
	public int getStartRow() {
		return startRow;
	}

	/**
	 * Set the start row
	 *
	 * @throws IllegalArgumentException
	 *             If the row is negative
	 **/
	public void setStartRow(int startRow) throws IllegalArgumentException {
		if (startRow < 0) {
			throw new IllegalArgumentException("The row must be positive");
		}
		this.startRow = startRow;
	}

	/**
	 * Get the data field name for automatic copies
	 *
	 * @return the field name or an empty string if not used
	 */
	public String getRecordCopyDataField() {
		return recordCopyDataField;
	}

	/**
	 * Set the record copy data field
	 **/
	public void setRecordCopyDataField(String copyDataField) {
		recordCopyDataField = copyDataField;
	}

	/**
	 * Get the printer type
	 *
	 * @return the printer type
	 */
	public Enumerations.EPrinterType getPrinterType() {
		return printerType;
	}

	/**
	 * Set the printer type
	 **/
	public void setPrinterType(Enumerations.EPrinterType printerType) {
		// Null is stored as Invalid, so print() never calls ordinal() on null.
		if (printerType == null) {
			this.printerType = Enumerations.EPrinterType.Invalid;
		} else {
			this.printerType = printerType;
		}
	}

	/**
	 * Return the job data source
	 **/
	public JobData getJobData() {
		return jobData;
	}

	/**
	 * Set the job data source
	 **/
	public void setJobData(JobData jobData) {
		this.jobData = jobData;
	}

	/**
	 * @throws TFormerException
	 */
	public void print() throws TFormerException {
		print(null);
	}

	/**
	 * @throws TFormerException
	 */
	private void print(OutputStreamFactory factory) throws TFormerException {
		if (tformer == null) {
			throw new TFormerException("Invalid instance (disposed)");
		}
		// The configuration file and repository are always sent, even when null. Options are sent
		// only when set, so null leaves the configuration file options in effect.
		tformer.TFormer_SetConfigFile(configurationFile);
		if (printOptions != null) {
			tformer.TFormer_SetPrintOptions(printOptions);
		}
		tformer.TFormer_SetRepositoryName(repositoryName);
		// The project is sent only together with a form name. If formName is null, neither is set.
		if (formName != null) {
			tformer.TFormer_SetProjectName(projectName);
			tformer.TFormer_SetFormName(formName);
		}
		if (printerType != Enumerations.EPrinterType.Invalid) {
			// The enum ordinal is the value passed to the native side. Reordering EPrinterType
			// constants changes what is sent.
			tformer.TFormer_SetPrinterType(printerType.ordinal());
		}
		// An empty output name is treated the same as an unset one.
		if (outputName != null && !outputName.isEmpty()) {
			tformer.TFormer_SetOutputName(outputName);
		}
		// The printer name is always sent, including the empty default.
		tformer.TFormer_SetPrinterName(printerName, null);
		tformer.TFormer_SetJobTrayControlName(printSettingsName);
		tformer.TFormer_SetNumberOfCopies(numberOfCopies);
		tformer.TFormer_SetPageFromTo(fromPage, toPage);
		tformer.TFormer_SetStartRowColumn(startColumn, startRow);
		// Data is processed after every setting has been pushed and before TFormer_Print. The
		// record copy field ("" when unused) goes along with it.
		if (jobData != null) {
			jobData.processData(tformer, recordCopyDataField);
		}
		// The factory is null when called from print() and non-null from the stream variants.
		tformer.TFormer_Print(factory);
	}

	/**
	 * @throws TFormerException
	 */
	public void printToStream(OutputStream outputStream) throws TFormerException {
		if (outputStream == null) {
			throw new TFormerException("Null stream");
		}
		// Wraps the single stream so that all output goes to it.
		print(new SingleOutputStreamFactory(outputStream));
	}

	/**
	 * @throws TFormerException
	 */
	public void printToStreams(OutputStreamFactory streamFactory) throws TFormerException {
		if (streamFactory == null) {
			throw new TFormerException("Null factory");
		}
		print(streamFactory);
	}

	/**
	 * @throws TFormerException
	 */
	public void saveXml(String outputFilePath) throws TFormerException {
		// Only the repository, project, form and data are sent here. Printer, copies, page range
		// and options are not pushed by this method.
		if (tformer == null) {
			throw new TFormerException("Invalid istance (disposed)");
		}
		tformer.TFormer_SetRepositoryName(repositoryName);
		if (formName != null) {
			tformer.TFormer_SetProjectName(projectName);
			tformer.TFormer_SetFormName(formName);
		}
		if (jobData != null) {
			jobData.processData(tformer, recordCopyDataField);
		}
		tformer.TFormer_SaveXML(outputFilePath);
	}
}
