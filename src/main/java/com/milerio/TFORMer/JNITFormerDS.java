/*
 * Wraps one native data source record that belongs either to a repository or to a project. Each
 * instance allocates its own native handle. The native methods take no handle arguments; the
 * handles are held here and exposed through the protected getters. Iteration creates a fresh
 * instance per step, and `TFormerRep_DataSource_FetchNext` fills it from the current one. The
 * native type number is turned into a `DataSourceType` through a static map keyed by ordinal.
 */
package com.milerio.TFORMer;

import java.util.HashMap;

import com.milerio.TFORMer.Enumerations.DataSourceType;

public class JNITFormerDS implements JTFormerConstants
{

	/**
	 * Comes from `TFormerRep_DataSource_Allocate` in the constructor and is reset to NULL by
	 * `dispose`.
	 */
	private long m_lDatasourceHandle;
	/**
	 * Exactly one of the project and repository references is non-null, depending on the
	 * constructor used. `next` copies whichever one is set into the new instance.
	 */
	private JNITFormerProject m_jniProject;
	private JNITFormerRep m_jniRep;
	/**
	 * Shared by all instances and filled by the first constructor call. It maps each ordinal to
	 * its constant, so 2 gives CSV.
	 */
	static private HashMap<Integer, DataSourceType> intToDSType;

	public JNITFormerDS(JNITFormerProject jniProject) throws TFormerException
	{
		m_jniRep = null;
		m_jniProject = jniProject;
		m_lDatasourceHandle = TFormerRep_DataSource_Allocate();

		// Both constructors contain this same lazy fill, so whichever runs first builds the map.
		if (intToDSType == null)
		{
			intToDSType = new HashMap<Integer, DataSourceType>();
			for (DataSourceType type : DataSourceType.values())
				intToDSType.put(type.ordinal(), type);
		}	
	}

	// Create an Instance of JNITFormerDS for use in other methods
	public JNITFormerDS(JNITFormerRep jniRep) throws TFormerException
	{
		m_jniRep = jniRep;
		m_jniProject = null;
		m_lDatasourceHandle = TFormerRep_DataSource_Allocate();

		if (intToDSType == null)
		{
			intToDSType = new HashMap<Integer, DataSourceType>();
			for (DataSourceType type : DataSourceType.values())
				intToDSType.put(type.ordinal(), type);
		}	
	}
	
	
	
	public void dispose() throws TFormerException
	{
		// Guards against freeing twice. After the first call, the handle is NULL and both owner
		// references are cleared.
		if (m_lDatasourceHandle != NULL)
		{
			TFormerRep_DataSource_Free();
			m_lDatasourceHandle = NULL;
			m_jniProject = null;
			m_jniRep = null;
		}
	}

	/**
	 * A fallback release for instances never disposed explicitly. Exceptions are printed, because
	 * a finalizer has no caller to receive them.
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

	/**
	 * Returns the following data source, or null when the native fetch reports
	 * `ERR_ELEMENT_NOT_FOUND`. This instance stays valid, and the caller owns and must dispose the
	 * returned one.
	 */
	public JNITFormerDS next() throws TFormerException
	{
		JNITFormerDS result = null;
		boolean success = false;
		
		try
		{
			// The new instance gets the same owner as this one, so repository lists stay
			// repository lists.
			result = m_jniRep != null ? new JNITFormerDS(m_jniRep) : new JNITFormerDS(m_jniProject);
			TFormerRep_DataSource_FetchNext(result);
			success = true;
		}
		catch (TFormerException e)
		{
			// error code for "no more items"
			if (e.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND)
				return null;
			throw e;
		}
		finally
		{
			// Runs on both the end-of-list return and the rethrow. The half-filled instance's
			// native handle is therefore freed before control leaves.
			if (!success && result != null)
			{
				result.dispose();
				result = null;
			}
		}
		
		// The result did not leave this method, we can safely return a reference ...
		return result;
	}
	
	/**
	 * An int with no matching ordinal gives null from `HashMap.get`. For example, 3 returns XML,
	 * but 9 returns null rather than Invalid.
	 */
	public DataSourceType getDataSourceType() throws TFormerException
	{
		int type = TFormerRep_DataSource_GetType_Native();
		return intToDSType.get(type);
	}

	protected long getDataSourceHandle()
	{
		return m_lDatasourceHandle;
	}

	// Getter for Project Handle
	protected long getProjHandle()
	{
		// `m_jniProject` is null for instances built from a `JNITFormerRep` and after `dispose`,
		// so this then throws NullPointerException.
		return m_jniProject.getProjHandle();
	}

	protected long getRepHandle()
	{
		// Likewise null for project-based instances and after `dispose`.
		return m_jniRep.getRepHandle();
	}
	
	private native long TFormerRep_DataSource_Allocate() throws TFormerException;

	public native void TFormerRep_DataSource_New(String cDatasourceName) throws TFormerException;

	private native void TFormerRep_DataSource_Free() throws TFormerException;

	public native void TFormerRep_DataSource_Remove() throws TFormerException;

	public native long TFormerRep_DataSource_FetchByName(String cDatasourceName) throws TFormerException;

	public native long TFormerRep_DSComputedFields_Count() throws TFormerException;

	public native long TFormerRep_DSParameters_Count() throws TFormerException;

	public native long TFormerRep_DSFieldMappings_Count() throws TFormerException;

	public native long TFormerRep_DataSource_FetchFirst() throws TFormerException;

	private native long TFormerRep_DataSource_FetchNext(Object jniDataSource) throws TFormerException;

	public native long TFormerRep_DataSource_FetchDefault() throws TFormerException;

	public native boolean TFormerRep_DataSource_IsDefaultDataSource() throws TFormerException;

	public native String TFormerRep_DataSource_GetName() throws TFormerException;

	public native void TFormerRep_DataSource_SetName(String cName) throws TFormerException;

	public native String TFormerRep_DataSource_GetDescription() throws TFormerException;

	public native void TFormerRep_DataSource_SetDescription(String cDescription) throws TFormerException;

	public native String TFormerRep_DataSource_GetComment() throws TFormerException;

	public native void TFormerRep_DataSource_SetComment(String cComment) throws TFormerException;

	private native int TFormerRep_DataSource_GetType_Native() throws TFormerException;

	/**
	 * `getDataSourceType` decodes through the ordinal map, so writing a constant's `ordinal()`
	 * here reads back as that same constant.
	 */
	public native void TFormerRep_DataSource_SetType_Native(int eType) throws TFormerException;

	public native String TFormerRep_DataSource_GetDSN() throws TFormerException;

	public native void TFormerRep_DataSource_SetDSN(String cDSN) throws TFormerException;

	public native String TFormerRep_DataSource_GetUser() throws TFormerException;

	public native void TFormerRep_DataSource_SetUser(String cUser) throws TFormerException;

	public native String TFormerRep_DataSource_GetPwd() throws TFormerException;

	public native void TFormerRep_DataSource_SetPwd(String cPwd) throws TFormerException;

	public native String TFormerRep_DataSource_GetSelect() throws TFormerException;

	public native void TFormerRep_DataSource_SetSelect(String cSelect) throws TFormerException;

	public native boolean TFormerRep_DataSource_GetEscapeSequences() throws TFormerException;

	public native void TFormerRep_DataSource_SetEscapeSequences(boolean fEscapeSequences) throws TFormerException;

	public native String TFormerRep_DataSource_GetCopyColumnName() throws TFormerException;

	public native void TFormerRep_DataSource_SetCopyColumnName(String cCopyColumnName) throws TFormerException;

	public native String TFormerRep_DataSource_GetFile() throws TFormerException;

	public native void TFormerRep_DataSource_SetFile(String cFile) throws TFormerException;

	public native String TFormerRep_DataSource_GetFieldSeparator() throws TFormerException;

	public native void TFormerRep_DataSource_SetFieldSeparator(String cFieldSeparator) throws TFormerException;

	public native String TFormerRep_DataSource_GetTextSeparator() throws TFormerException;

	public native void TFormerRep_DataSource_SetTextSeparator(String cTextSeparator) throws TFormerException;

	public native boolean TFormerRep_DataSource_HasColumnNames() throws TFormerException;

	public native void TFormerRep_DataSource_SetColumnNames(boolean fColumnNames) throws TFormerException;

	public native String TFormerRep_DataSource_GetXsltFile() throws TFormerException;

	public native void TFormerRep_DataSource_SetXsltFile(String cXsltFile) throws TFormerException;

}
