/*
 * Wraps one native form handle within a project and exposes native calls to create, remove, fetch
 * and edit a form's name, description, file name and comment. The handle is allocated in the
 * constructor and released once by dispose or, failing that, by finalize. next returns a fresh
 * wrapper for the following form, or null when the native side reports there is none.
 */
package com.milerio.TFORMer;

public class JNITFormerForm implements JTFormerConstants {

	private JNITFormerProject m_jniProjectRef;
	private long formHandle;

	public JNITFormerForm(JNITFormerProject jniProjectRef)
			throws TFormerException
	{
	    // The handle is NULL before allocation so that, if the native allocate throws, a later
	    // finalize on this object finds NULL and skips the free.
	    formHandle = NULL;
		m_jniProjectRef = jniProjectRef;
		formHandle = TFormerRep_Form_Allocate();
	}

    public JNITFormerForm next() throws TFormerException 
    {
        JNITFormerForm form = null;
        boolean ok = false;
        try {
            form = new JNITFormerForm(m_jniProjectRef);
            TFormerRep_Form_FetchNext(form);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            // Any exception between construction and the end of the fetch leaves ok false, so the
            // new wrapper is freed before returning null or propagating the error.
            if (!ok && form != null) {
                form.dispose();
                form = null;
            }
        }
        return form;                
    }
    
	public void dispose() throws TFormerException
	{
		if (formHandle != NULL) {
			TFormerRep_Form_Free();
			formHandle = NULL;
			m_jniProjectRef = null;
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

    protected long getFormHandle()
    {
        return formHandle;
    }

    protected long getProjHandle()
    {
        // After dispose the project reference is null, so this throws NullPointerException.
        return m_jniProjectRef.getProjHandle();
    }

	private native long TFormerRep_Form_Allocate() throws TFormerException;
	
    public native void TFormerRep_Form_New(String formName) throws TFormerException;
    
    private native void TFormerRep_Form_Free() throws TFormerException;

	public native void TFormerRep_Form_Remove();

	public native void TFormerRep_Form_SetName(String name);

	public native void TFormerRep_Form_SetDescription(String descr);

	public native void TFormerRep_Form_SetFileName(String filename);

	public native void TFormerRep_Form_SetComment(String comment);

	public native String TFormerRep_Form_GetName();

	public native String TFormerRep_Form_GetDescription();

	public native String TFormerRep_Form_GetFileName();

	public native String TFormerRep_Form_GetComment();

	public native long TFormerRep_Form_FetchFirst() throws TFormerException;

	private native long TFormerRep_Form_FetchNext(JNITFormerForm nextForm) throws TFormerException;

	public native long TFormerRep_Form_FetchByName(String formName) throws TFormerException;
}
