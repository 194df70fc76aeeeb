/*
 * Opens or creates a native repository and holds its handle, which project, printer and
 * print-settings wrappers read through getRepHandle. One constructor creates a repository from a
 * file, the other connects to an existing one with a read-only flag. Unlike the child wrappers
 * there is no finalize, so the handle is released only through dispose.
 */
package com.milerio.TFORMer;

public class JNITFormerRep implements JTFormerConstants {

	private long repHandle;

	public JNITFormerRep(String repositoryFile) throws TFormerException {
		// Called before the first native call of either constructor, so whatever it sets up is in
		// place before the repository handle is requested.
		JTFormerLibrary.getInstance();
		repHandle = TFormerRep_New(repositoryFile);
	}

	public JNITFormerRep(String repositoryFile, boolean readOnly)
			throws TFormerException
	{
		JTFormerLibrary.getInstance();
		repHandle = TFormerRep_Connect(repositoryFile, readOnly);
	}

	protected long getRepHandle()
	{
		return repHandle;
	}

	public void dispose(boolean withChanges) throws TFormerException
	{
		// withChanges is passed to the native close. Resetting the handle makes repeat calls skip
		// the close, and child wrappers calling getRepHandle afterwards receive NULL.
		if (repHandle != NULL) {
			TFormerRep_Close(withChanges);  
			repHandle = NULL;
		}
	}
	
    private native long TFormerRep_New(String repositoryFile) throws TFormerException;
	    
    private native long TFormerRep_Connect(String repositoryFile, boolean readOnly) throws TFormerException;

    public native boolean TFormerRep_IsReadOnly() throws TFormerException;

    private native void TFormerRep_Close(boolean withChanges) throws TFormerException;

    public native boolean TFormerRep_IsModified();

    public native int TFormerRep_GetVersionMajor();

    public native int TFormerRep_GetVersionMinor();

    public native int TFormerRep_GetBuildNumber();

    public native String TFormerRep_GetDescription();

    public native String TFormerRep_GetFullPath();

    public native String TFormerRep_GetComment();

    public native void TFormerRep_SetModified(boolean modified);

    public native void TFormerRep_SetDescription(String description) throws TFormerException;

    public native void TFormerRep_SetComment(String comment) throws TFormerException;

    public native void TFormerRep_Save(String filename);

    public native int TFormerRep_PrintSettings_Count();

    public native int TFormerRep_Printers_Count();

    public native int TFormerRep_Projects_Count();
}
