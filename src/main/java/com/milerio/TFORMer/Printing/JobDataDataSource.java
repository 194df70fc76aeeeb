/*
 * Names a data source and collects string parameters for it. processData sends the name, then each
 * parameter.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JobDataDataSource extends JobData {

	private String sName;
	/**
	 * A key set twice keeps only its last value.
	 */
	private HashMap parameterValues = new HashMap();

	public JobDataDataSource() {
	}

	public JobDataDataSource(String dataSourceName) {
		this.sName = dataSourceName;
	}

	public String getName() {
		return sName;
	}

	public void setName(String sName) {
		this.sName = sName;
	}

	public void setParameterValue(String key, String value) {
		parameterValues.put(key, value);
	}

	@Override
	// Processes the data before printing.
	protected void processData(JNITFormer tformer) throws TFormerException {
		super.processData(tformer);
		tformer.TFormer_SetDatasourceName(sName);

		// HashMap iteration order is not specified, so parameters reach the engine in no fixed
		// order. A name left unset by the no-argument constructor is sent as null.
		for (Iterator i = parameterValues.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			tformer.TFormer_SetDSParameterValue((String) entry.getKey(), (String) entry.getValue());
		}

	}

}
