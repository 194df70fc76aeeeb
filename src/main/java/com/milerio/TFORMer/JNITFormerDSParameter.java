/*
 * Wraps one native data-source parameter handle and exposes native calls to create, insert,
 * remove, count, fetch and edit a parameter's name, comment, description, default value, caption
 * and display order. Each wrapper owns its handle from construction until dispose, and finalize
 * calls dispose as a fallback. Iteration starts with a fetch on an existing wrapper and continues
 * through next, which returns a new wrapper per element and null at the end. The parent data
 * source is held so its handle can be read on demand.
 */
package com.milerio.TFORMer;

public class JNITFormerDSParameter implements JTFormerConstants {

    private JNITFormerDS   m_jniDataSource; // reference
    private long                 m_lParameterHandle;

    public JNITFormerDSParameter(JNITFormerDS jniDataSource) throws TFormerException
    {
        m_jniDataSource = jniDataSource;
        // If allocation throws, the handle stays at its default 0, so finalize on the partly built
        // object does not call the native free.
        m_lParameterHandle = TFormerRep_DSParameter_Allocate();
    }

    public void dispose() throws TFormerException {
        // Resetting the handle to NULL after the free makes dispose safe to repeat and lets
        // finalize do nothing when dispose already ran.
        if (m_lParameterHandle != NULL) {
            TFormerRep_DSParameter_Free();
            m_lParameterHandle = NULL;
            m_jniDataSource = null;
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

    /**
     * A new wrapper sharing this one's data source is allocated and passed to the native fetch,
     * whose return value is discarded. If the constructor throws, dspar stays null and nothing is
     * disposed. If the fetch fails with ERR_ELEMENT_NOT_FOUND, the error is swallowed, the finally
     * block frees the new wrapper and null is returned. Any other TFormerException is rethrown
     * after the same cleanup, so no half-filled wrapper leaks.
     */
    public JNITFormerDSParameter next() throws TFormerException {
        JNITFormerDSParameter dspar = null;
        boolean ok = false;
        try {
            dspar = new JNITFormerDSParameter(m_jniDataSource);
            TFormerRep_DSParameter_FetchNext(dspar);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            if (!ok && dspar != null) {
                dspar.dispose();
                dspar = null;
            }
        }
        return dspar;                
    }

    protected long getDataSourceHandle()
    {
        // Reads the parent's current handle each time; once this wrapper is disposed the reference
        // is null and this throws NullPointerException.
        return m_jniDataSource.getDataSourceHandle();
    }

    protected long getDSParameterHandle()
    {
        return m_lParameterHandle;
    }

    private native long TFormerRep_DSParameter_Allocate() throws TFormerException;

    private native void TFormerRep_DSParameter_Free() throws TFormerException;

    public native void TFormerRep_DSParameter_New(String parameterName) throws TFormerException;

    public native void TFormerRep_DSParameter_Insert() throws TFormerException;
 
    public native void TFormerRep_DSParameter_Remove() throws TFormerException;

    public native long TFormerRep_DSParameter_FetchByName(String parameterName) throws TFormerException;

    public native long TFormerRep_DSParameters_Count() throws TFormerException;

    public native long TFormerRep_DSParameter_FetchFirst() throws TFormerException;

    private native long TFormerRep_DSParameter_FetchNext(Object nextParameter) throws TFormerException;

    public native String TFormerRep_DSParameter_GetName() throws TFormerException;

    public native void TFormerRep_DSParameter_SetName(String parameterName) throws TFormerException;

    public native String TFormerRep_DSParameter_GetComment() throws TFormerException;

    public native void TFormerRep_DSParameter_SetComment(String comment) throws TFormerException;

    public native String TFormerRep_DSParameter_GetDescription() throws TFormerException;

    public native void TFormerRep_DSParameter_SetDescription(String description) throws TFormerException;

    public native String TFormerRep_DSParameter_GetDefValue() throws TFormerException;

    public native void TFormerRep_DSParameter_SetDefValue(String defaultValue) throws TFormerException;

    public native String TFormerRep_DSParameter_GetCaption() throws TFormerException;

    public native void TFormerRep_DSParameter_SetCaption(String caption) throws TFormerException;

    public native String TFormerRep_DSParameter_GetDisplayOrder() throws TFormerException;

    public native void TFormerRep_DSParameter_SetDisplayOrder(String order) throws TFormerException;
}
