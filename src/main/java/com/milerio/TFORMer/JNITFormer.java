/*
 * Binds one native engine instance to a Java object and exposes its operations as native methods.
 * Printing can either write output natively or stream it back to Java. For streaming,
 * `TFormer_Print` stores an `OutputStreamFactory` and calls the native print with a flag. The
 * native side then calls `executeStreamCallback` repeatedly to open, fill and close one file at a
 * time. The factory and the open stream are instance state shared between the print call and those
 * callbacks. The finally block of `TFormer_Print` closes any stream still open. The handle lives
 * from construction until `dispose`, which releases it once.
 */
package com.milerio.TFORMer;

import java.io.IOException;
import java.io.OutputStream;

public class JNITFormer implements JTFormerConstants
{

	/**
	 * NULL marks an instance that is not initialised or already disposed. `dispose` tests it, so
	 * repeated calls do nothing after the first.
	 */
	private long m_Handle = NULL;
	/**
	 * Set on every print call and read only by callback action 1. It is null while printing
	 * without streams.
	 */
	private OutputStreamFactory m_OutputStreamFactory;
	/**
	 * Holds the file currently open between callback actions 1 and 3. It is reset to null on
	 * close, so the cleanup in `TFormer_Print` can tell whether a close is still pending.
	 */
	private OutputStream m_CurrentOutputStream;

	public JNITFormer() throws TFormerException
	{
		// Runs before `TFormer_Init`, so the library object is obtained ahead of the first native
		// call.
		JTFormerLibrary.getInstance();
		m_Handle = TFormer_Init();
		m_OutputStreamFactory = null;
		m_CurrentOutputStream = null;
	}

	public void dispose() throws TFormerException
	{
		if (m_Handle != NULL)
		{
			// The return value of the exit call is discarded. Only clearing the handle afterwards
			// marks the instance as disposed.
			TFormer_Exit();
			m_Handle = NULL;
		}
	}

	/**
	 * A fallback for objects that were never disposed. A finalizer cannot pass an exception to any
	 * caller, so a failure is only printed.
	 */
	public void finalize()
	{
		try
		{
			dispose();
		}
		catch (TFormerException e)
		{
			e.printStackTrace();
		}
	}

	protected long getHandle()
	{
		return m_Handle;
	}

	/**
	 * Static because it runs before any handle exists. Its result becomes `m_Handle`.
	 */
	private static native long TFormer_Init() throws TFormerException;

	private native long TFormer_Exit() throws TFormerException;

	public native void TFormer_License(String owner, String serialNo, long fileVersion, long serialNoVersion,
			String licenseModel, String user_id, String customer_id) throws TFormerException;

	public native void TFormer_LicenseFile(String fileName) throws TFormerException;

	public native void TFormer_LicenseBase64(String fileContents) throws TFormerException;

	public native void TFormer_SetRepositoryName(String connectionDetails) throws TFormerException;

	public native void TFormer_SetPrinterType(int printerType);

	public native void TFormer_SetNumberOfCopies(int numberOfCopies) throws TFormerException;

	public native void TFormer_SetPrinterName(String printerName, String comPort) throws TFormerException;

	public native void TFormer_SetJobTrayControlName(String jobTrayControlName) throws TFormerException;

	public native void TFormer_SetProjectName(String projectName) throws TFormerException;

	public native void TFormer_SetFormName(String formName) throws TFormerException;

	public native void TFormer_SetStartRowColumn(int X, int Y) throws TFormerException;

	public native void TFormer_SetOutputName(String outputName);

	public native void TFormer_SetPageFromTo(int fromPage, int toPage);

	public native void TFormer_SetConfigFile(String fileName) throws TFormerException;

	public native void TFormer_SetPrintOptions(String printOptionsString) throws TFormerException;

	public native void TFormer_SetPrintResultType(int resultType) throws TFormerException;

	public native String TFormer_GetPrintResult(int resultType) throws TFormerException;

	public native void TFormer_SetDataFile(String dataFile) throws TFormerException;

	public native void TFormer_ResetData() throws TFormerException;

	public native void TFormer_NewRecord() throws TFormerException;

	public native void TFormer_SetVarValue(String name, String value) throws TFormerException;

	public native void TFormer_SetRecordCopy(int numberOfCopies) throws TFormerException;

	public native void TFormer_SetReuseValues(boolean reuseFormerData) throws TFormerException;

	public native void TFormer_SetHandleEscapeSequence(boolean handleEscapeSequences) throws TFormerException;

	public native void TFormer_SetImportFieldForRecordCopy(String fieldName, boolean isAttribute) throws TFormerException;

	public native void TFormer_SetTxtDataFile(String fileName, char separator, char qualifier) throws TFormerException;

	public native void TFormer_SetODBCData(String connectionName, String userName, String passwd, String sqlQuery)
			throws TFormerException;

	public native void TFormer_SetXMLDataFile(String fileName) throws TFormerException;

	public native void TFormer_SetXMLDataFileEx(String fileName, String xsltFileName, String xsltTfcFileName) throws TFormerException;

	public native void TFormer_SaveXML(String fileName) throws TFormerException;

	public native void TFormer_AddNewProject(String projectName, String description);

	public native void TFormer_DeleteProject(String projectName);

	public native void TFormer_AddNewForm(String projectName, String formName, String description, String commentFont,
			String comment) throws TFormerException;

	public native void TFormer_DeleteForm(String projectName, String formName);

	public native void TFormer_AddNewVar(String projectName, String varName, int varType) throws TFormerException;

	public native void TFormer_DeleteVar(String projectName, String varName);

	/**
	 * Iteration works on handles. `GetFirst*It` returns a handle, and `GetNext*It` takes that same
	 * handle and returns nothing. The same value is therefore reused for every step and finally
	 * passed to the matching `Free*It`.
	 */
	public native String TFormer_ProjectItGetDescription(long handle) throws TFormerException;

	public native long TFormer_GetFirstFormIt(String projectName) throws TFormerException;

	public native void TFormer_GetNextFormIt(long handle) throws TFormerException;

	public native String TFormer_FormItGetName(long handle) throws TFormerException;

	public native String TFormer_FormItGetDescription(long handle) throws TFormerException;

	public native void TFormer_FreeFormIt(long handle);

	public native String TFormer_ProjectVarItGetDescription(long handle) throws TFormerException;

	public native String TFormer_ProjectVarItGetCaption(long handle) throws TFormerException;

	public native String TFormer_ProjectVarItGetDisplayOrder(long handle) throws TFormerException;

	public native void TFormer_FreeProjectVarIt(long handle);

	public native String TFormer_ProjectVarItGetDefValue(long handle) throws TFormerException;

	public native int TFormer_GetVarUsage(String varName) throws TFormerException;

	public native long TFormer_GetFirstProjectIt() throws TFormerException;

	public native String TFormer_ProjectItGetName(long handle) throws TFormerException;

	public native long TFormer_GetFirstProjectVarIt(String projectName) throws TFormerException;

	public native void TFormer_GetNextProjectIt(long handle) throws TFormerException;

	public native void TFormer_GetNextProjectVarIt(long handle) throws TFormerException;

	public native int TFormer_ProjectVarItGetUsage(long handle) throws TFormerException;

	public native String TFormer_ProjectVarItGetName(long handle) throws TFormerException;

	public native int TFormer_ProjectVarItGetType(long handle) throws TFormerException;

	public native void TFormer_FreeProjectIt(long handle);

	public native long TFormer_GetFirstDatasourceIt(String projectName) throws TFormerException;

	public native void TFormer_GetNextDatasourceIt(long handle) throws TFormerException;

	public native void TFormer_FreeDatasourceIt(long handle);

	public native String TFormer_DatasourceItGetDescription(long handle);

	public native String TFormer_DatasourceItGetName(long handle);

	public native long TFormer_GetFirstDSParameterIt(String projectName, String dataSource) throws TFormerException;

	public native void TFormer_GetNextDSParameterIt(long handle) throws TFormerException;

	public native void TFormer_FreeDSParameterIt(long handle);

	public native String TFormer_DSParameterItGetDescription(long handle);

	public native String TFormer_DSParameterItGetName(long handle);

	public native String TFormer_DSParameterItGetDefValue(long handle);

	public native String TFormer_DSParameterItGetDisplayOrder(long handle);

	public native String TFormer_DSParameterItGetCaption(long handle);

	public native void TFormer_SetDatasourceName(String dataSource);

	public native void TFormer_SetDSParameterValue(String name, String value);

	public native String TFormer_GetLastErrorDescription();

	public native String TFormer_GetLastErrorInformation();

	public native String TFormer_GetLastErrorSource();

	/**
	 * The returned `hZipper` handle is the first argument of every other `TecUnzipper_*` call
	 * until `TecUnzipper_Free` releases it.
	 */
	public native long TecUnzipper_Alloc(String cBase64);

	public native long TecUnzipper_AllocW(String cBase64);

	public native void TecUnzipper_Free(long hZipper);

	public native void TecUnzipper_DeleteAllFiles(long hZipper);

	public native void TecUnzipper_Base64Decode(long hZipper) throws TFormerException;

	public native void TecUnzipper_Extract(long hZipper, String targetDirectory) throws TFormerException;

	public native void TecUnzipper_ExtractW(long hZipper, String targetDirectory) throws TFormerException;

	public native int TecUnzipper_GetFileCount(long hZipper);

	public native String TecUnzipper_GetFile(long hZipper, int fileIndex);

	public native int TecUnzipper_FindFileByExt(long hZipper, String pExtension, int startIndex, boolean returnMissingExt);

	public native int TecUnzipper_FindFileByExtW(long hZipper, String pExtension, int startIndex, boolean returnMissingExt);

	public native String TecUnzipper_Base64_Encode(String cFileName, long pDataSize);

	public native void TecUnzipper_Base64_Free(String base64Representation);

	public native String TecUnzipper_GetFilename(long handle);

	public native void TFormer_RefreshOsPrinters();

	public native long TFormer_GetOSPrintersCount();

	public native String TFormer_GetOSPrinter(long index);

	public native String TFormer_GetOSDefaultPrinter();

	public native boolean TFormer_IsDesignerAvailable();

	public native void TFormer_OpenDesigner(String repositoryName, boolean openOnly, boolean withData,
			boolean onlyMainForm, String startForm) throws TFormerException;

	/**
	 * With no factory, `printStreams` becomes false, so no stream callbacks are expected.
	 */
	public void TFormer_Print() throws TFormerException
	{
		TFormer_Print(null);
	}

	public void TFormer_Print(OutputStreamFactory factory) throws TFormerException
	{
		try
		{
			// Must be stored before the native call, because the callbacks it triggers read this
			// field.
			m_OutputStreamFactory = factory;
			TFormer_Print(factory != null);
		}
		catch (TFormerException e)
		{
			// Rethrown unchanged, so exceptions raised by the callback keep their original message
			// and cause.
			throw e;
		}
		catch (Throwable e)
		{
			// Runtime exceptions and errors from the native call or callbacks are wrapped, and the
			// original is kept as the cause.
			throw new TFormerException("Unexpected error: " + e.getMessage(), e);
		}
		finally
		{
			// close a stream left open by the native print
			if (m_CurrentOutputStream != null)
				executeStreamCallback(null, -1, 3);
		}
	}

	/**
	 * `printStreams` is true only when a factory was supplied to the overload above.
	 */
	public native void TFormer_Print(boolean printStreams) throws TFormerException;

	/**
	 * Stream callback from native code
	 */
	private void executeStreamCallback(byte[] data, int length, int action) throws TFormerException
	{
		try
		{
			// Action 1 opens a file, action 2 writes `length` bytes and action 3 closes the file.
			// Any other action code matches no case and does nothing.
			switch (action)
			{
				// new file: data holds the UTF-8 file name
				case 1 :
				{
					// Only the first `length` bytes are decoded. For example, length 5 over a
					// larger buffer yields a five-character ASCII name. If no factory was set, the
					// next line throws NullPointerException, which the Throwable branch turns into
					// "Error while writing".
					String name = new String(data, 0, length, "UTF-8");
					m_CurrentOutputStream = m_OutputStreamFactory.createOutputStream(name);
					break;
				}

				// write data to the current file
				case 2 :
				{
					// Data arriving when no file is open is dropped without error.
					if (m_CurrentOutputStream != null)
						m_CurrentOutputStream.write(data, 0, length);
					break;
				}

				// finalize the current file
				case 3 :
				{
					if (m_CurrentOutputStream != null)
					{
						// Clearing the field after close keeps the finally block in
						// `TFormer_Print` from closing the same stream again. The cleanup call
						// passes null data and length -1, which this case never reads.
						m_CurrentOutputStream.close();
						m_CurrentOutputStream = null;
					}
					break;
				}
			}
		}
		catch (IOException e)
		{
			// Exception will be propagated by TFormer_Print.
			throw new TFormerException(e.getMessage(), e);
		}
		catch (Throwable e)
		{
			// Exception will be propagated by TFormer_Print.
			throw new TFormerException("Error while writing", e);
		}
	}

}
