package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

/**
 *
 *     Abstract class used to give data to TFormer
 *     
 */
public abstract class DataSource {

    /**
     * 
     *        Declares whether the values of data fields should be reused from record to record
     */
    private boolean reuseValues = false;


    /**
     * 
     *        Declares if "<<" and ">>" escape sequences should be handled.
     */
    private boolean handleEscapeSequences = false;
    /**
     * Only ProcessData(String) sets this field; the overload that takes an instance uses its
     * parameter and leaves this field as it was.
     */
    protected JNITFormer instance = null;

    /**
     * @return the handleEscapeSequences
     */
    public boolean isHandleEscapeSequences() {
        return handleEscapeSequences;
    }

    /**
     * @param handleEscapeSequences the handleEscapeSequences to set
     */
    public void setHandleEscapeSequences(boolean handleEscapeSequences) {
        this.handleEscapeSequences = handleEscapeSequences;
    }

    /**
     * @return the reuseValues
     */
    public boolean isReuseValues() {
        return reuseValues;
    }

    /**
     * @param reuseValues the reuseValues to set
     */
    public void setReuseValues(boolean reuseValues) {
        this.reuseValues = reuseValues;
    }

    /**
     * Init when reusing a JNITFormer Instance
     *
     * @param instance
     * @param recordCopyDataField
     * @throws TFormerException
     */
    public void ProcessData(JNITFormer instance, String recordCopyDataField) throws TFormerException {
        // Data is reset before this source's flags are applied; the other overload runs the same
        // four steps on a new instance.
        instance.TFormer_ResetData();
        instance.TFormer_SetReuseValues(reuseValues);
        instance.TFormer_SetHandleEscapeSequence(handleEscapeSequences);
        instance.TFormer_SetImportFieldForRecordCopy(recordCopyDataField, false);
    }

    /**
     * Init when not reusing the JNITFormer Instance
     *
     * @param recordCopyDataField
     * @throws TFormerException
     */
    public void ProcessData(String recordCopyDataField) throws TFormerException {
        // Every call creates a new native instance and replaces the reference to any earlier one,
        // which is not exited here.
        instance = new JNITFormer();
        instance.TFormer_ResetData();
        instance.TFormer_SetReuseValues(reuseValues);
        instance.TFormer_SetHandleEscapeSequence(handleEscapeSequences);
        instance.TFormer_SetImportFieldForRecordCopy(recordCopyDataField, false);
    }

    /**
     *  destructor
     */
    @Override
    public void finalize() throws TFormerException {
        // Exits only the instance held in this field; an instance passed to the other ProcessData
        // overload stays with its caller.
        instance.dispose();
    }
}
