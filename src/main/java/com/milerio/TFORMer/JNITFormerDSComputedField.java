/*
 * Wraps one native computed field of a data source, with a native handle allocated per instance
 * and released by `dispose` or the finalizer. Iteration follows the same pattern as the data
 * source wrapper. `next` builds a sibling on the same data source and lets the native fetch fill
 * it, and a "not found" error means the end of the list. Aggregation crosses the native boundary
 * as an int. It is written as the enum ordinal and read back through an explicit switch.
 */
package com.milerio.TFORMer;

import com.milerio.TFORMer.Enumerations.Aggregation;

public class JNITFormerDSComputedField implements JTFormerConstants
{

	/**
	 * NULL means not allocated or already freed. `dispose` uses it so that release happens once.
	 */
	private long m_lComputedFieldHandle = NULL;
	/**
	 * The owning data source, read by `getDataSourceHandle`. It is cleared by `dispose`, after
	 * which that getter throws NullPointerException.
	 */
	private JNITFormerDS m_dataSource = null;

	// We create every JNITFormerDsComputedField separately through the database
	// and must create every JNITFormerDsComputedField with at least a JNITFormerDs
	// Therefore I'm using the datasource constructor
	public JNITFormerDSComputedField(JNITFormerDS jniDS) throws TFormerException
	{
		m_dataSource = jniDS;
		m_lComputedFieldHandle = TFormerRep_DSComputedField_Allocate();
	}

	public void dispose() throws TFormerException
	{
		// Frees the native field before clearing the handle and the owner reference.
		if (m_lComputedFieldHandle != NULL)
		{
			TFormerRep_DSComputedField_Free();
			m_lComputedFieldHandle = NULL;
			m_dataSource = null;
		}
	}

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
	 * Returns the next computed field of the same data source, or null at the end. The returned
	 * instance is a separate object that the caller must dispose.
	 */
	public JNITFormerDSComputedField next() throws TFormerException
	{
		JNITFormerDSComputedField result = null;
		boolean success = false;

		try
		{
			result = new JNITFormerDSComputedField(m_dataSource);
			TFormerRep_DSComputedField_FetchNext(result);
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
			// Also runs when returning null for `ERR_ELEMENT_NOT_FOUND`, so the unused instance's
			// native handle is released on every failed fetch.
			if (!success && result != null)
			{
				result.dispose();
				result = null;
			}
		}

		// The result did not leave this method, we can safely return a reference ...
		return result;
	}
	
	protected long getDataSourceHandle()
	{
		return m_dataSource.getDataSourceHandle();
	}

	protected long getDSComputedFieldHandle()
	{
		return m_lComputedFieldHandle;
	}

	public void setAggregation(Aggregation aggregationType) throws TFormerException
	{
		// Sends the ordinal: None 0, RunningSum 1, RunningAvg 2, Invalid 3. A null argument throws
		// NullPointerException before any native call.
		TFormerRep_DSComputedField_SetAggregation_Native(aggregationType.ordinal());
	}
	
	public Aggregation getAggregation() throws TFormerException
	{
		int intresult = TFormerRep_DSComputedField_GetAggregation_Native();
		
		// Any value outside 0 to 2 maps to Invalid. That includes 3, which is Invalid's own
		// ordinal, and unknown codes such as -1.
		switch (intresult)
		{
			case 0:
				return Aggregation.None;
			case 1:
				return Aggregation.RunningSum;
			case 2:
				return Aggregation.RunningAvg;
			default:
				return Aggregation.Invalid;
		}
	}
	
	private native long TFormerRep_DSComputedField_Allocate() throws TFormerException;

	public native void TFormerRep_DSComputedField_New(String cName) throws TFormerException;

	private native void TFormerRep_DSComputedField_Free() throws TFormerException;

	public native void TFormerRep_DSComputedField_Remove() throws TFormerException;

	public native long TFormerRep_DSComputedField_FetchFirst() throws TFormerException;

	private native long TFormerRep_DSComputedField_FetchNext(Object jniDSComputedField) throws TFormerException;

	public native long TFormerRep_DSComputedField_FetchByName(String cName) throws TFormerException;

	public native void TFormerRep_DSComputedField_SetName(String cName) throws TFormerException;
	
	public native String TFormerRep_DSComputedField_GetName() throws TFormerException;
	
	public native void TFormerRep_DSComputedField_SetAggregation_Native(int intValue) throws TFormerException;
	
	private native int TFormerRep_DSComputedField_GetAggregation_Native() throws TFormerException;

	public native void TFormerRep_DSComputedField_SetOrder(long order) throws TFormerException;

	public native long TFormerRep_DSComputedField_GetOrder() throws TFormerException;

	public native void TFormerRep_DSComputedField_SetExpression(String cExpression) throws TFormerException;

	public native String TFormerRep_DSComputedField_GetExpression() throws TFormerException;

	public native void TFormerRep_DSComputedField_SetFilter(String cFilter) throws TFormerException;

	public native String TFormerRep_DSComputedField_GetFilter() throws TFormerException;	

	public native void TFormerRep_DSComputedField_SetComment(String cComment) throws TFormerException;

	public native String TFormerRep_DSComputedField_GetComment() throws TFormerException;
	
}
