/*
 * Wraps a native TFORMer session behind JNI. The constructor loads the library through
 * JTFormerLibrary and gets a handle from TFormer_Init, the native methods configure and run
 * printing on that session, and dispose ends it. Printing with an OutputStreamFactory routes
 * output back into Java: native code calls executeStreamCallback to open, write and close streams
 * that the factory creates, and TFormer_Print closes any stream still open when the native call
 * returns. The factory and the current stream are fields shared by the print call and these
 * callbacks, so they hold state for only one print at a time.
 */
package com.milerio.TFORMer;

import java.io.IOException;
import java.io.OutputStream;

public class JNITFormer implements JTFormerConstants 
{
    /**
     * Session value from TFormer_Init; zero marks a disposed session, and dispose tests it so
     * TFormer_Exit runs at most once per handle.
     */
    private long m_Handle;

    /**
     * The library must be loaded before the native TFormer_Init runs, or that call fails with
     * UnsatisfiedLinkError. getInstance throws TFormerException when no library name loads, so no
     * handle is obtained in that case.
     */
    public JNITFormer() throws TFormerException 
    {
        JTFormerLibrary.getInstance();
        m_Handle = TFormer_Init();
        m_OutputStreamFactory = null;
        m_CurrentOutputStream = null;
    }
    
    /**
     * A second call does nothing, because the handle has already been cleared to zero.
     */
    public void dispose() throws TFormerException
    {
        if(m_Handle != 0) 
        {
            TFormer_Exit();
            m_Handle = 0;
        }
    }

    /**
     * Disposes the session when the object is collected; a TFormerException is printed instead of
     * thrown, since a finalizer has no caller to receive it.
     */
    @Override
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

    /**
     * Gives subclasses and classes in this package the raw session value.
     */
    protected long getHandle()
    {
        return m_Handle;
    }
    
    /**
     * Prints without streaming: the null factory makes the native print receive false.
     */
    public void TFormer_Print() throws TFormerException
    {
        TFormer_Print(null);
    }
    
    /**
     * Set at the start of every call to TFormer_Print(OutputStreamFactory) and read by the open
     * callback; it keeps the last print's factory afterwards.
     */
    private OutputStreamFactory m_OutputStreamFactory;
    /**
     * Holds the stream between an open and a close callback; null whenever none is open.
     */
    private OutputStream m_CurrentOutputStream;
    
    /**
     * The factory is stored before the native call because native code may invoke the open
     * callback during it. TFormerException passes through unchanged, and any other Throwable is
     * wrapped with its message. The finally block sends a close callback (type 3) if a stream is
     * still open, for example when the native call failed between open and close; case 3 does not
     * use the -1 length.
     */
    public void TFormer_Print(OutputStreamFactory outputStreamFactory) throws TFormerException
    {
        try
        {
            m_OutputStreamFactory = outputStreamFactory;
            TFormer_Print(outputStreamFactory != null);
        } catch (TFormerException x)
        {
            throw x;
        } 
        catch (Throwable t)
        {
            throw new TFormerException("Unexpected error: " + t.getMessage(), t);
        }
        finally
        {
            if (m_CurrentOutputStream != null)
            {
                executeStreamCallback(null, -1, 3);
            }
        }
    }
    
    // invoked from native code; callback type 1 = open, 2 = write, 3 = close
    private void executeStreamCallback(byte buffer[], int length, int iCallbackType) throws TFormerException
    {
        try
        {
            // Callback types other than 1, 2 and 3 fall through the switch and do nothing.
            switch(iCallbackType)
            {
            case 1:
                {
                    // The first length bytes are decoded as UTF-8, so seven bytes spelling out.pdf
                    // give "out.pdf". With no factory supplied, the next line throws
                    // NullPointerException, which the Throwable catch wraps as "Error while
                    // writing".
                    String filename = new String(buffer, 0, length, "UTF-8");
                    m_CurrentOutputStream = m_OutputStreamFactory.createOutputStream(filename);
                }
                break;
            case 2:
                // Write callbacks that arrive before any open callback are dropped without error.
                if (m_CurrentOutputStream != null)
                {
                    m_CurrentOutputStream.write(buffer, 0, length);
                }
                break;
            case 3:
                if (m_CurrentOutputStream != null)
                {
                    m_CurrentOutputStream.close();
                    // Cleared so that the finally block in TFormer_Print does not close the same
                    // stream a second time.
                    m_CurrentOutputStream = null;
                }
                break;
            }
            
        }
        catch (IOException e)
        {
            // Keeps the IOException message and sets the IOException as the cause.
            throw new TFormerException(e.getMessage(), e);
        }
        catch (Throwable e)
        {
            throw new TFormerException("Error while writing", e);
        }
    }
    
    /**
     * Static because it runs before any handle exists; the constructor stores its result in
     * m_Handle.
     */
    private static native long TFormer_Init() throws TFormerException;
    
    /**
     * Called only from dispose, which clears m_Handle afterwards.
     */
    private native long TFormer_Exit() throws TFormerException;
    
    /**
     * TFORMer.license passes the ELicenseKind ordinal as nKind.
     */
    public native void TFormer_License(String licensee, long nKind, long nNetVersionCount, String licenseString);
    
    public native void TFormer_SetRepositoryName(String repository) throws TFormerException;
    
    public native void TFormer_SetPrinterType(int iPrinterType);
    
    public native void TFormer_SetNumberOfCopies(int copies) throws TFormerException;
    
    public native void TFormer_SetPrinterName(String name, String outputName) throws TFormerException;
    
    /**
     * The Java wrapper passes true exactly when a factory was supplied, which is the case where
     * stream callbacks are expected.
     */
    public native void TFormer_Print(boolean bStreamed) throws TFormerException;
    
    public native void TFormer_SetJobTrayControlName(String jobtrayControlName) throws TFormerException;
    
    public native void TFormer_SetProjectName(String name) throws TFormerException;
    
    public native void TFormer_SetFormName(String name) throws TFormerException;
    
    public native void TFormer_SetStartRowColumn(int nStartRow, int nStartColumn) throws TFormerException;

    public native void TFormer_SetOutputName(String name);
    
    public native void TFormer_SetPageFromTo(int nPageFrom, int nPageTo);
    
    public native void TFormer_SetConfigFile(String name) throws TFormerException;
    
    public native void TFormer_SetPrintOptions(String options) throws TFormerException;
    
    public native void TFormer_SetPrintResultType(int printResultType) throws TFormerException;
    
    public native String TFormer_GetPrintResult(int i) throws TFormerException;
    
    public native void TFormer_SetDataFile(String name) throws TFormerException;
    
    public native void TFormer_ResetData() throws TFormerException;
    
    public native void TFormer_NewRecord() throws TFormerException;
    
    public native void TFormer_SetVarValue(String name, String value) throws TFormerException;
    
    public native void TFormer_SetRecordCopy(int nCopy) throws TFormerException;
    
    public native void TFormer_SetReuseValues(boolean bReuse) throws TFormerException;
    
    public native void TFormer_SetHandleEscapeSequence(boolean handle) throws TFormerException;
    
    public native void TFormer_SetImportFieldForRecordCopy(String name, boolean bImport) throws TFormerException;
    
    public native void TFormer_SetTxtDataFile(String name, char delimiter, char qualifier) throws TFormerException;
    
    public native void TFormer_SetODBCData(String table, String dbuser, String dbpassword, String dbconnectionString) throws TFormerException;
    
    public native void TFormer_SetXMLDataFile(String name) throws TFormerException;
    
    public native void TFormer_SetXMLDataFileEx(String name, String stdRootNode, String stdSubNode) throws TFormerException;

    public native void TFormer_SaveXML(String filename) throws TFormerException;
    
    public native void TFormer_AddNewProject(String name, String description);
    
    public native void TFormer_DeleteProject(String name);
    
    public native void TFormer_AddNewForm(String project, String formname, String description, String caption, String displayorder) throws TFormerException;
    
    public native void TFormer_DeleteForm(String project, String name);
    
    public native void TFormer_AddNewVar(String project, String name, int nUsage) throws TFormerException;
    
    public native void TFormer_DeleteVar(String project, String name);
    
    public native String TFormer_ProjectItGetDescription(long pProjectIt) throws TFormerException;
    
    /**
     * The returned long is the value taken by TFormer_GetNextFormIt, the FormIt getters and
     * TFormer_FreeFormIt. Because the GetNext methods return void, the caller keeps using the same
     * long after each call.
     */
    public native long TFormer_GetFirstFormIt(String fprojectname) throws TFormerException;

    public native void TFormer_GetNextFormIt(long pFormIt) throws TFormerException;

    public native String TFormer_FormItGetName(long pFormIt) throws TFormerException;

    public native String TFormer_FormItGetDescription(long pFormIt) throws TFormerException;

    public native void TFormer_FreeFormIt(long pFormIt);
    
    public native String TFormer_ProjectVarItGetDescription(long pProjectVarIt) throws TFormerException;
    
    public native String TFormer_ProjectVarItGetCaption(long pProjectVarIt) throws TFormerException;
    
    public native String TFormer_ProjectVarItGetDisplayOrder(long pProjectVarIt) throws TFormerException;
    
    public native void TFormer_FreeProjectVarIt(long pProjectVarIt);
    
    public native String TFormer_ProjectVarItGetDefValue(long pProjectVarIt) throws TFormerException;
    
    public native int TFormer_GetVarUsage(String pname) throws TFormerException;
    
    // Project iterator
    public native long TFormer_GetFirstProjectIt() throws TFormerException;
    
    public native String TFormer_ProjectItGetName(long m_pProjectIt) throws TFormerException;
    
    
    // ProjectVarIt
    public native long TFormer_GetFirstProjectVarIt(String pname) throws TFormerException;
    
    public native void TFormer_GetNextProjectIt(long pProjectIt) throws TFormerException;
    
    public native void TFormer_GetNextProjectVarIt(long pProjectVarIt) throws TFormerException;
    
    public native int TFormer_ProjectVarItGetUsage(long pProjectVarIt) throws TFormerException;
    
    public native String TFormer_ProjectVarItGetName(long pProjectVarIt) throws TFormerException;
    
    public native int TFormer_ProjectVarItGetType(long pProjectVarIt) throws TFormerException;
    
    public native void TFormer_FreeProjectIt(long pProjectIt);
    
    /**
     * Follows the same pattern as forms: the result goes to TFormer_GetNextDatasourceIt and the
     * DatasourceIt getters, then to TFormer_FreeDatasourceIt.
     */
    public native long TFormer_GetFirstDatasourceIt(String projectName) throws TFormerException;
    
    // Datasource iterator
    public native void TFormer_GetNextDatasourceIt(long dataSourceIt) throws TFormerException;
    
    public native void TFormer_FreeDatasourceIt(long datasourceIt);
    
    public native String TFormer_DatasourceItGetDescription(long datasourceIt);
    
    public native String TFormer_DatasourceItGetName(long datasourceIt);
    
    // DS parameter iterator
    public native long TFormer_GetFirstDSParameterIt(String projectName, String forcedDSName) throws TFormerException;
    
    public native void TFormer_GetNextDSParameterIt(long dsParameterIt) throws TFormerException;
    
    public native void TFormer_FreeDSParameterIt(long dsParameterIt);
    
    public native String TFormer_DSParameterItGetDescription(long dsParameterIt);
    
    public native String TFormer_DSParameterItGetName(long dsParameterIt);
    
    public native String TFormer_DSParameterItGetDefValue(long dsParameterIt);
    
    public native String TFormer_DSParameterItGetDisplayOrder(long dsParameterIt);
    
    public native String TFormer_DSParameterItGetCaption(long dsParameterIt);
    
    // Data sources
    public native void TFormer_SetDatasourceName(String datasourceName);
    
    public native void TFormer_SetDSParameterValue(String name, String value);
    
    public native String TFormer_GetLastErrorDescription();
    
    public native String TFormer_GetLastErrorInformation();
    
    public native String TFormer_GetLastErrorSource();
    
    /**
     * The returned long is the first argument of the other TecUnzipper methods and is released
     * with TecUnzipper_Free.
     */
    public native long TecUnzipper_Alloc(String zipArchiveMultiByte);

    public native long TecUnzipper_AllocW(String zipArchiveWideString);

    public native void TecUnzipper_Free(long unzipper);

    public native void TecUnzipper_DeleteAllFiles(long unzipper);

    public native void TecUnzipper_Base64Decode(long unzipper) throws TFormerException;

    public native void TecUnzipper_Extract(long unzipper, String destinationFolder) throws TFormerException;

    public native void TecUnzipper_ExtractW(long unzipper, String destinationFolder) throws TFormerException;

    public native int TecUnzipper_GetFileCount(long unzipper);

    public native String TecUnzipper_GetFile(long unzipper, int index);

    public native int TecUnzipper_FindFileByExt(long unzipper, String extension, int currentIndex, boolean singleton);

    public native int TecUnzipper_FindFileByExtW(long unzipper, String extension, int currentIndex, boolean singleton);
    
    public native String TecUnzipper_Base64_Encode(String data, long start);
    
    public native void TecUnzipper_Base64_Free(String data);
    
    public native String TecUnzipper_GetFilename(long unzipper);
    
    public native void TFormer_RefreshOsPrinters();
    
    /**
     * Returns a long, matching the long index parameter of TFormer_GetOSPrinter.
     */
    public native long TFormer_GetOSPrintersCount();
    
    public native String TFormer_GetOSPrinter(long n);
    
    public native String TFormer_GetOSDefaultPrinter();
    
    public native boolean TFormer_IsDesignerAvailable();
    
    public native void TFormer_OpenDesigner(String projectName,
                                            boolean bReadyOnly,
                                            boolean bModeless,
                                            boolean bNoMenu, 
                                            String formName) throws TFormerException;
}
