/*
 * Wraps one native project handle within a repository and exposes native calls to create, remove,
 * fetch (global, by name, first, next) and edit projects, plus counts of their variables, forms
 * and data sources. The handle lives from the constructor until dispose. finalize calls dispose if
 * that never happened. Form and variable wrappers keep a reference to this object and read its
 * handle through getProjHandle.
 */
package com.milerio.TFORMer;

public class JNITFormerProject implements JTFormerConstants {

    private JNITFormerRep m_jniRep;
    private long projHandle;

    public JNITFormerProject(JNITFormerRep jniRep) throws TFormerException
    {
        m_jniRep = jniRep;
        // If the native allocate throws, projHandle keeps its default 0, so finalize skips the
        // free.
        projHandle = TFormerRep_Project_Allocate();
    }

    public void dispose() throws TFormerException {
        // Because the handle returns to NULL here, a second dispose or a finalize after dispose
        // does nothing.
        if(projHandle != NULL) {
            TFormerRep_Project_Free();
            projHandle = NULL;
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

    protected long getProjHandle()
    {
        return projHandle;
    }

    protected long getRepHandle()
    {
        // Fails with NullPointerException once this project is disposed, as the repository
        // reference is cleared.
        return m_jniRep.getRepHandle();
    }

    public JNITFormerProject next() throws TFormerException 
    {
        JNITFormerProject project = null;
        boolean ok = false;
        try {
            project = new JNITFormerProject(m_jniRep);
            // The new wrapper is handed to the native fetch. A not-found error yields null and any
            // other error is rethrown, both after the finally block frees it.
            TFormerRep_Project_FetchNext(project);
            ok = true;
        } catch (TFormerException ex) {
            // no further element: return null
            if (ex.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
                throw ex;
        } finally {
            if (!ok && project != null) {
                project.dispose();
                project = null;
            }
        }
        return project;                
    }
    
    private native long TFormerRep_Project_Allocate();
    
    private native void TFormerRep_Project_Free();

    public native void TFormerRep_Project_New(String projectName);

    public native void TFormerRep_Project_Remove();

    public native long TFormerRep_Project_FetchGlobal() throws TFormerException;

    public native long TFormerRep_Project_FetchByName(String projectName) throws TFormerException;

    private native long TFormerRep_Project_FetchNext(JNITFormerProject nextProject) throws TFormerException;

    public native long TFormerRep_Project_FetchFirst() throws TFormerException;

    public native int TFormerRep_Variables_Count();

    public native int TFormerRep_Forms_Count();

    public native long TFormerRep_DataSources_Count();

    public native void TFormerRep_Project_SetDescription(String description);

    public native void TFormerRep_Project_SetName(String name);

    public native void TFormerRep_Project_SetComment(String comment);

    public native String TFormerRep_Project_GetName();

    public native String TFormerRep_Project_GetDescription();

    public native String TFormerRep_Project_GetDefaultDirectory();

    public native String TFormerRep_Project_GetComment();
}
