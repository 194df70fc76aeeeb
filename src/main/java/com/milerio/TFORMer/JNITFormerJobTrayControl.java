/*
 * Wraps one native print-settings handle within a repository and exposes native calls to create,
 * remove, fetch, count and edit named print jobs, including a default entry and per-number tray
 * strings. The constructor allocates the handle, and dispose releases it once. finalize calls
 * dispose when the wrapper is collected without it. next yields a new wrapper for the following
 * job, or null at the end of the list.
 */
package com.milerio.TFORMer;

public class JNITFormerJobTrayControl implements JTFormerConstants {
	
    private JNITFormerRep m_jniRep;	
    private long printSettingsHandle;


    public JNITFormerJobTrayControl(JNITFormerRep jniRep) throws TFormerException
	{
		m_jniRep = jniRep;
		// If allocation fails, the field stays at its default 0, so finalize does not reach the
		// native free.
		printSettingsHandle = TFormerRep_PrintSettings_Allocate();
	}

	public void dispose() throws TFormerException
	{
		// The NULL check and reset make repeated dispose calls, and finalize after dispose,
		// no-ops.
		if(printSettingsHandle != NULL) {
			TFormerRep_PrintSettings_Free();
			printSettingsHandle = NULL;
			m_jniRep = null;
		}
	}

	@Override
	public void finalize()
	{
		try {
			dispose();
		} catch (TFormerException ex) {
			ex.printStackTrace();
		}
	}

    public JNITFormerJobTrayControl next() throws TFormerException 
    {
        JNITFormerJobTrayControl printSettings = null;
        boolean ok = false;
        try {
            printSettings = new JNITFormerJobTrayControl(m_jniRep);
            // The long result of the fetch is ignored; success is judged only by whether it
            // throws.
            TFormerRep_PrintSettings_FetchNext(printSettings);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            // Reached on any exception after the wrapper exists: ERR_ELEMENT_NOT_FOUND ends up
            // returning null, any other error is rethrown, and in both cases the new native handle
            // is freed first.
            if (!ok && printSettings != null) {
                printSettings.dispose();
                printSettings = null;
            }
        }
        return printSettings;                
    }
	
    protected long getPrintSettingsHandle()
    {
        return printSettingsHandle;
    }

    protected long getRepHandle()
    {
        // The repository reference is cleared by dispose, so calling this afterwards throws
        // NullPointerException.
        return m_jniRep.getRepHandle();
    }

	private native long TFormerRep_PrintSettings_Allocate();

	private native void TFormerRep_PrintSettings_Free() throws TFormerException;

    public native void TFormerRep_PrintSettings_New(String jobName);

    public native void TFormerRep_PrintSettings_Remove();

	public native long TFormerRep_PrintSettings_FetchByName(String jobName) throws TFormerException;

    public native long TFormerRep_PrintSettings_FetchFirst() throws TFormerException;

    public native long TFormerRep_PrintSettings_FetchNext(Object objPrtSettings) throws TFormerException;

    public native long TFormerRep_PrintSettings_FetchDefault() throws TFormerException;

    public native int TFormerRep_PrintSettings_Count();

    public native boolean TFormerRep_PrintSettings_IsDefault();

    public native String TFormerRep_PrintSettings_GetName();

    public native String TFormerRep_PrintSettings_GetDescription();

    public native String TFormerRep_PrintSettings_GetComment();

    public native long TFormerRep_PrintSettings_GetMaxTrayNumber();

    public native String TFormerRep_PrintSettings_GetTray(long nTrayNo);

    public native void TFormerRep_PrintSettings_SetName(String name);

    public native void TFormerRep_PrintSettings_SetDescription(String descr);

    public native void TFormerRep_PrintSettings_SetComment(String comment);

    public native void TFormerRep_PrintSettings_SetTray(long nTrayNo, String sTray);
}
