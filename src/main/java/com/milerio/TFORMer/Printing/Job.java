/*
 * Collects print settings and a data description in fields, then replays them into one native
 * engine instance when a print or XML save runs. print, printToStream and printToStreams all go
 * through the private print(OutputStreamFactory). That method sends the settings in a fixed order,
 * lets the JobData subclass load its data, sets the result type and finally calls TFormer_Print.
 * getPrintResult then reads the outcome from the same instance. The job owns that instance:
 * dispose releases it, and every engine operation afterwards throws until setDataSource supplies
 * another one.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.OutputStreamFactory;
import com.milerio.TFORMer.SingleOutputStreamFactory;
import com.milerio.TFORMer.TFormerException;

import java.io.OutputStream;

public class Job {

	// MEMBER VARIABLES
	private JNITFormer tformer = null;
	/**
	 * Zero by default, like fromPage and toPage; print sends all of these to the engine unchanged.
	 */
	private int startRow;
	private int startColumn;
	private String configurationFile;
	private String repositoryName;
	private String projectName;
	private String formName;
	/**
	 * Defaults are empty strings. print sends printerName and printSettingsName even when they are
	 * empty, but skips outputName when it is empty.
	 */
	private String printerName = "";
	private int numberOfCopies = 1;
	private String printSettingsName = "";
	private String outputName = "";
	private String printOptions;
	private int fromPage;
	private int toPage;
	/**
	 * Invalid marks the type as not set, and print skips TFormer_SetPrinterType for it.
	 */
	private Enumerations.EPrinterType printerType = Enumerations.EPrinterType.Invalid;
	private JobData jobData;
	private Enumerations.PrintResultType printResultType = Enumerations.PrintResultType.None;

	// METHODS
	public Job() throws TFormerException {
		// Each job creates its own engine instance, and creating it can fail with
		// TFormerException.
		tformer = new JNITFormer();
	}

	/**
	 * Calling this again does nothing because the field is cleared. After it, print, saveXml and
	 * getPrintResult throw.
	 */
	public void dispose() throws TFormerException {
		if (tformer != null) {
			tformer.dispose();
			tformer = null;
		}
	}

	public String getOptions() {
		return printOptions;
	}

	public void setOptions(String options) {
		this.printOptions = options;
	}

	public String getConfigurationFile() {
		return configurationFile;
	}

	public void setConfigurationFile(String configurationFile) {
		this.configurationFile = configurationFile;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String sProjectName) {
		projectName = sProjectName;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String sFormName) {
		formName = sFormName;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String sPrinterName) {
		printerName = sPrinterName;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int iNumberOfCopies) throws IllegalArgumentException {
		// Zero passes this check and only negative counts are rejected; the row and column setters
		// below follow the same rule.
		if (iNumberOfCopies < 0) {
			throw new IllegalArgumentException("The number of copy must be positive");
		}
		numberOfCopies = iNumberOfCopies;
	}

	public String getJobTrayControlName() {
		return printSettingsName;
	}

	public void setJobTrayControlName(String strJobTray) {
		printSettingsName = strJobTray;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String strOutputName) {
		outputName = strOutputName;
	}

	public int getFromPage() {
		return fromPage;
	}

	public void setFromPage(int iFromPage) {
		fromPage = iFromPage;
	}

	public int getToPage() {
		return toPage;
	}

	public void setToPage(int iToPage) {
		toPage = iToPage;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public void setStartColumn(int iStartColumn) throws IllegalArgumentException {
		if (iStartColumn < 0) {
			throw new IllegalArgumentException("The column must be positive");
		}

		startColumn = iStartColumn;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int iStartRow) throws IllegalArgumentException {
		if (iStartRow < 0) {
			throw new IllegalArgumentException("The row must be positive");
		}
		startRow = iStartRow;
	}

	public Enumerations.EPrinterType getPrinterType() {
		return printerType;
	}

	public void setPrinterType(Enumerations.EPrinterType printerType) {
		// Null is stored as Invalid, so print never sees null here and simply skips the printer
		// type.
		if (printerType == null) {
			this.printerType = Enumerations.EPrinterType.Invalid;
		} else {
			this.printerType = printerType;
		}
	}

	public JobData getJobData() {
		return jobData;
	}

	public void setJobData(JobData jobData) {
		this.jobData = jobData;
	}

	/**
	 * Prints through the engine instance into which the data source's ProcessData(String) has
	 * loaded its data. The job's own instance is disposed.
	 */
	public void setDataSource(DataSource dataSource) throws TFormerException {
		dispose();
		// The job now holds the same reference as the data source, so a later dispose on this job
		// disposes that shared instance as well.
		tformer = dataSource.instance;
	}

	public Enumerations.PrintResultType getPrintResultType() {
		return printResultType;
	}

	public void setPrintResultType(Enumerations.PrintResultType printResultType) {
		this.printResultType = printResultType;
	}

	/**
	 * Performs the print with the configured settings and job data.
	 *
	 * @throws TFormerException
	 */
	public void print() throws TFormerException {
		// The null factory is passed to the engine unchanged. printToStream and printToStreams are
		// the paths that supply a factory.
		print(null);
	}

	private void print(OutputStreamFactory osf) throws TFormerException {
		if (tformer == null) {
			throw new TFormerException("Invalid instance (disposed)");
		}

		// Configuration file
		tformer.TFormer_SetConfigFile(configurationFile);

		// Printing options
		if (printOptions != null) {
			tformer.TFormer_SetPrintOptions(printOptions);
		}

		// Repository name
		tformer.TFormer_SetRepositoryName(repositoryName);

		// Input file
		if (formName != null) {
			// The project name goes out only together with a form name; a project name set on its
			// own is never sent.
			tformer.TFormer_SetProjectName(projectName);
			tformer.TFormer_SetFormName(formName);
		}

		// Printer type
		if (printerType != Enumerations.EPrinterType.Invalid) {
			// The enum's ordinal is the number the engine receives, so reordering the EPrinterType
			// constants changes what is sent.
			tformer.TFormer_SetPrinterType(printerType.ordinal());
		}

		// Output name
		if ((outputName != null) && !outputName.isEmpty()) {
			tformer.TFormer_SetOutputName(outputName);
		}

		// Printer name
		tformer.TFormer_SetPrinterName(printerName, null);

		// Tray / page settings
		tformer.TFormer_SetJobTrayControlName(printSettingsName);

		// Number of copies
		tformer.TFormer_SetNumberOfCopies(numberOfCopies);

		// set page range
		tformer.TFormer_SetPageFromTo(fromPage, toPage);

		// set start row / column
		tformer.TFormer_SetStartRowColumn(startColumn, startRow);

		// Data loading comes after all layout settings and before the result type and
		// TFormer_Print. Every JobData.processData begins with TFormer_ResetData before loading
		// its own data.
		if (jobData != null) {
			jobData.processData(tformer);
		}

		// Set printer result type
		if (printResultType == null) {
			// A null result type is sent as the ordinal of None, the same value as the field's
			// default.
			tformer.TFormer_SetPrintResultType(Enumerations.PrintResultType.None.ordinal());
		} else {
			tformer.TFormer_SetPrintResultType(printResultType.ordinal());
		}

		// Run
		tformer.TFormer_Print(osf);

	}

	public void printToStream(OutputStream outputStream) throws TFormerException {
		if (outputStream == null)
			throw new TFormerException("Null stream");

		// The wrapper hands this stream out once, so a second createOutputStream call during the
		// same print gets an IOException.
		print(new SingleOutputStreamFactory(outputStream));
	}

	public void printToStreams(OutputStreamFactory outputStreamFactory) throws TFormerException {
		if (outputStreamFactory == null)
			throw new TFormerException("Null factory");

		print(outputStreamFactory);
	}

	// function saveXML
	public void saveXml(String xmlFileName) throws TFormerException {
		// Sends only the configuration, options, repository, project/form and data before saving.
		// Printer, copies, page range, start position and result type are not sent by this method.
		if (tformer == null) {
			throw new TFormerException("Invalid instance (disposed)");
		}

		// Configuration file
		tformer.TFormer_SetConfigFile(configurationFile);

		// Printing options
		if (printOptions != null) {
			tformer.TFormer_SetPrintOptions(printOptions);
		}

		// Repository name
		tformer.TFormer_SetRepositoryName(repositoryName);

		// Input file
		if (formName != null) {
			tformer.TFormer_SetProjectName(projectName);
			tformer.TFormer_SetFormName(formName);
		}

		if (jobData != null) {
			jobData.processData(tformer);
		}

		// Save as XML
		tformer.TFormer_SaveXML(xmlFileName);
	}

	public String getPrintResult(Enumerations.DataFormat dataFormat) throws TFormerException {
		if (tformer == null) {
			throw new TFormerException("Invalid instance (disposed)");
		}

		if (dataFormat == null) {
			// A null format falls back to XML. As with the other enums, the ordinal is what the
			// engine receives.
			return tformer.TFormer_GetPrintResult(Enumerations.DataFormat.XML.ordinal());
		}

		return tformer.TFormer_GetPrintResult(dataFormat.ordinal());
	}
}
