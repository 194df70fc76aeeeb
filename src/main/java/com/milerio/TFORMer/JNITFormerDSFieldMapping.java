/*
 * Wraps one native field-mapping handle tied to a data source object and exposes native calls to
 * create, fetch, read and rename mappings. The constructor allocates the handle, dispose frees it
 * once, and finalize falls back to dispose for wrappers never disposed explicitly. next walks the
 * collection by handing a freshly allocated wrapper to the native fetch. It returns null once the
 * native side reports no further element.
 */
package com.milerio.TFORMer;

public class JNITFormerDSFieldMapping implements JTFormerConstants {

    private long                 m_lFieldMappingHandle;
    private JNITFormerDS   m_dataSourceRef;

    public JNITFormerDSFieldMapping(JNITFormerDS dataSourceRef) throws TFormerException
    {
        m_dataSourceRef = dataSourceRef;
        // Allocation runs after the parent reference is set; if it throws, the handle field keeps
        // its default of 0 (NULL), so a later finalize of the half-built object skips the free.
        m_lFieldMappingHandle = TFormerRep_DSFieldMapping_Allocate();
    }

    public void dispose() throws TFormerException {
        // The NULL guard plus the reset below make dispose idempotent: a second call, or finalize
        // after an explicit dispose, does nothing.
        if (m_lFieldMappingHandle != NULL) {
            TFormerRep_DSFieldMapping_Free();
            m_lFieldMappingHandle = NULL;
            m_dataSourceRef = null;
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

    public JNITFormerDSFieldMapping next() throws TFormerException {
        JNITFormerDSFieldMapping fmapping = null;
        boolean ok = false;
        try {
            fmapping = new JNITFormerDSFieldMapping(m_dataSourceRef);
            TFormerRep_DSFieldMapping_FetchNext(fmapping);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            // ok is set only after the native fetch returns, so any exception leaves the new
            // wrapper here to be freed before next returns null or the exception propagates.
            if (!ok && fmapping != null) {
                fmapping.dispose();
                fmapping = null;
            }
        }
        return fmapping;
    }
    
    protected long getDSFieldMappingHandle()
    {
        return m_lFieldMappingHandle;
    }

    protected long getDataSourceHandle()
    {
        // The parent is asked on each call rather than caching its handle; after dispose the
        // reference is null and this call throws NullPointerException.
        return m_dataSourceRef.getDataSourceHandle();
    }

    private native long TFormerRep_DSFieldMapping_Allocate() throws TFormerException;

    public native void TFormerRep_DSFieldMapping_New(String dataFieldName) throws TFormerException;

    private native void TFormerRep_DSFieldMapping_Free() throws TFormerException;

    public native void TFormerRep_DSFieldMapping_Remove() throws TFormerException;
    
    public native long TFormerRep_DSFieldMapping_FetchFirst() throws TFormerException;

    private native long TFormerRep_DSFieldMapping_FetchNext(Object fieldMapping) throws TFormerException;

    public native long TFormerRep_DSFieldMapping_FetchByName(String dataFieldName) throws TFormerException;

    public native String TFormerRep_DSFieldMapping_GetDataFieldName() throws TFormerException;

    public native String TFormerRep_DSFieldMapping_GetSourceFieldName() throws TFormerException;

    public native void TFormerRep_DSFieldMapping_SetDataFieldName(String dataFieldName) throws TFormerException;

    public native void TFormerRep_DSFieldMapping_SetSourceFieldName(String sourceFieldName) throws TFormerException;
}
