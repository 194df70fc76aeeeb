/*
 * Wraps one native variable handle within a project and exposes native calls to create, fetch,
 * remove and edit a variable's name, description, caption, display order, field type, criteria
 * settings, default value, validation rule and message, comment and details. The constructor
 * allocates the handle, dispose releases it once, and finalize calls dispose for wrappers never
 * disposed. next returns a new wrapper for the following variable or null when the native side
 * signals the end. The owning project object is kept so its handle is read on demand.
 */
package com.milerio.TFORMer;

public class JNITFormerVar implements JTFormerConstants {

    private long varHandle;

    // Hier reicht nicht der Handle, da sonst next() nicht funktioniert
    private JNITFormerProject m_jniProject;

    public JNITFormerVar(JNITFormerProject p) throws TFormerException
    {
        m_jniProject = p;		
        // A failed allocation leaves varHandle at its default 0, so finalize on the half-built
        // object skips the native free.
        varHandle = TFormerRep_Variable_Allocate();
    }

    public void dispose() throws TFormerException
    {
    	// The guard and the reset to NULL make dispose idempotent, which lets finalize run safely
    	// after an explicit dispose.
    	if (varHandle != NULL) {
            TFormerRep_Variable_Free();
            varHandle = NULL;
            m_jniProject = null;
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

    public JNITFormerVar next() throws TFormerException 
    {
    	JNITFormerVar var = null;
    	boolean ok = false;
    	try {
    		// The new wrapper shares this one's project reference; if its constructor throws, var
    		// stays null and the finally block has nothing to free.
    		var = new JNITFormerVar(m_jniProject);
    		TFormerRep_Variable_FetchNext(var);
            ok = true;
    	} catch (TFormerException ex) {
            // no further element: return null
    		if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
    	} finally {
            // Any exception after construction leaves ok false. ERR_ELEMENT_NOT_FOUND leads to a
            // null return, any other error propagates, and the new wrapper's handle is freed
            // either way.
            if (!ok && var != null) {
                var.dispose();
                var = null;
            }
    	}
        return var;                
    }

    protected long getVarHandle()
    {
    	return varHandle;
    }

    protected long getProjHandle()
    {
    	// After dispose the project reference is null, so this throws NullPointerException.
    	return m_jniProject.getProjHandle();
    }

	private native long TFormerRep_Variable_Allocate() throws TFormerException;

	public native void TFormerRep_Variable_New(String name) throws TFormerException;
	
	public native long TFormerRep_Variable_FetchFirst() throws TFormerException;

	public native long TFormerRep_Variable_FetchByName(String name) throws TFormerException;

	private native long TFormerRep_Variable_FetchNext(Object nextVar) throws TFormerException;

	private native void TFormerRep_Variable_Free() throws TFormerException;

	public native void TFormerRep_Variable_Remove();

	public native String TFormerRep_Variable_GetName();

	public native void TFormerRep_Variable_SetName(String newName);

	public native String TFormerRep_Variable_GetDescription() throws TFormerException;

	public native void TFormerRep_Variable_SetDescription(String newDesc) throws TFormerException;

	public native String TFormerRep_Variable_GetCaption();

	public native void TFormerRep_Variable_SetCaption(String caption);

	public native String TFormerRep_Variable_GetDisplayOrder();

	public native void TFormerRep_Variable_SetDisplayOrder(String displayOrder);

	public native int TFormerRep_Variable_GetDataFieldType();

	public native void TFormerRep_Variable_SetDataFieldType(int varType);

	public native boolean TFormerRep_Variable_GetCriteria();

	public native void TFormerRep_Variable_SetCriteria(boolean isCriteria);

	public native String TFormerRep_Variable_GetDefaultValue();

	public native void TFormerRep_Variable_SetDefaultValue(String defaultValue);

	public native int TFormerRep_Variable_GetCriteriaColumn();

	public native void TFormerRep_Variable_SetCriteriaColumn(int criteriaColumn);

	public native String TFormerRep_Variable_GetCriteriaFormat();

	public native void TFormerRep_Variable_SetCriteriaFormat(String criteriaFormat);

	public native String TFormerRep_Variable_GetValidationRule();

	public native void TFormerRep_Variable_SetValidationRule(String validationRule);

	public native String TFormerRep_Variable_GetValidationMsg();

	public native void TFormerRep_Variable_SetValidationMsg(String validationMsg);

	public native String TFormerRep_Variable_GetComment();

	public native void TFormerRep_Variable_SetComment(String comment);

	public native String TFormerRep_Variable_GetDetails(int detailsSelectIndex);
}
