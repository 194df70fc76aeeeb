/*
 * Base for the job data kinds. It holds two flags shared by all of them, and its processData
 * resets the engine's data and then applies both flags. Every subclass calls it first, so the
 * reset comes before its own data is loaded.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

abstract public class JobData {

	private boolean reuseValues = false;
	private boolean handleEscapeSequences = false;

	public boolean isHandleEscapeSequences() {
		return handleEscapeSequences;
	}

	public void setHandleEscapeSequences(boolean handleEscapeSequences) {
		this.handleEscapeSequences = handleEscapeSequences;
	}

	public boolean isReuseValues() {
		return reuseValues;
	}

	public void setReuseValues(boolean reuseValues) {
		this.reuseValues = reuseValues;
	}

	// Processes the data before printing. 
	protected void processData(JNITFormer tformer) throws TFormerException {
		tformer.TFormer_ResetData();
		tformer.TFormer_SetReuseValues(reuseValues);
		tformer.TFormer_SetHandleEscapeSequence(handleEscapeSequences);
	}
}
