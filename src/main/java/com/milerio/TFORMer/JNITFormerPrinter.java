/*
 * Wraps one native printer handle within a repository and exposes native calls to create, remove,
 * fetch by name, default or position, and edit a printer's name, comment, description, device name
 * and device type. Construction allocates the handle. dispose frees it once, with finalize as a
 * fallback. next allocates a new wrapper for the following printer and returns null when none
 * remains.
 */
package com.milerio.TFORMer;

public class JNITFormerPrinter implements JTFormerConstants {

	private JNITFormerRep m_jniRep;

	private long printerHandle;

	public JNITFormerPrinter(JNITFormerRep jniRep) throws TFormerException
	{
	    // Setting NULL before allocating means a failed allocation leaves a handle that dispose,
	    // and thus finalize, will not try to free.
	    printerHandle = NULL;
		m_jniRep = jniRep;
		printerHandle = TFormerRep_Printer_Allocate();
	}

    public JNITFormerPrinter next() throws TFormerException
    {
        JNITFormerPrinter printer = null;
        boolean ok = false;
        try {
            printer = new JNITFormerPrinter(m_jniRep);
            TFormerRep_Printer_FetchNext(printer);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            // ok is still false whenever the constructor succeeded but the fetch threw, so the new
            // printer's handle is released here before the null return or rethrow.
            if (!ok && printer != null) {
                printer.dispose();
                printer = null;
            }
        }
        return printer;                
    }
	
	public void dispose() throws TFormerException
	{
		// The guard and reset make dispose idempotent, so finalize after an explicit dispose does
		// nothing.
		if (printerHandle != NULL) {
			TFormerRep_Printer_Free();
			printerHandle = NULL;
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

    protected long getRepHandle()
    {
        // Throws NullPointerException after dispose, since the repository reference is then null.
        return m_jniRep.getRepHandle();
    }

    protected long getPrinterHandle()
    {
        return printerHandle;
    }

	private native long TFormerRep_Printer_Allocate() throws TFormerException;

	private native void TFormerRep_Printer_Free() throws TFormerException;

    public native void TFormerRep_Printer_New(String printerName) throws TFormerException;

    public native void TFormerRep_Printer_Remove();

	public native long TFormerRep_Printer_FetchByName(String printerName) throws TFormerException;

	public native long TFormerRep_Printer_FetchDefault() throws TFormerException;

	public native long TFormerRep_Printer_FetchFirst() throws TFormerException;

	private native long TFormerRep_Printer_FetchNext(Object objPrinter);

	public native boolean TFormerRep_Printer_IsDefaultPrinter();

	public native String TFormerRep_Printer_GetComment();

	public native String TFormerRep_Printer_GetName();

	public native String TFormerRep_Printer_GetDescription();

	public native String TFormerRep_Printer_GetDeviceName();

	public native int TFormerRep_Printer_GetDeviceType();

	public native void TFormerRep_Printer_SetComment(String comment);

	public native void TFormerRep_Printer_SetName(String name);

	public native void TFormerRep_Printer_SetDescription(String description);

	public native void TFormerRep_Printer_SetDeviceName(String deviceName);

	public native void TFormerRep_Printer_SetDeviceType(int deviceType);
}
