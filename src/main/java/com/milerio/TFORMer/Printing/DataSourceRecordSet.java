package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 *
 *  Interface to use RecordSets as data source
 *  DataSource to provide data for TFormers
 *
 */
public class DataSourceRecordSet extends DataSource {

    /**
     * getRecords returns this list itself, so changes made through it change what ProcessData
     * sends.
     */
    private LinkedList recordObjects = new LinkedList();


    /**
     * @return the recordObjects
     */
    public LinkedList getRecords() {
        return recordObjects;
    }

    /**
     * Adds a Record into the recordobject List
     *
     * @param record
     */
    public void add(Record record) {
        recordObjects.add(record);
    }

    /**
     * Processes all the data in all records
     */
    @Override
    public void ProcessData(JNITFormer instance, String recordCopyDataField) throws TFormerException {
        // The given instance is reset and configured first, then each record is sent in list
        // order.
        super.ProcessData(instance, recordCopyDataField);
        Iterator it = recordObjects.iterator();
        while (it.hasNext()) {
            Record Rec = (Record) it.next();
            Rec.ProcessData(instance, recordCopyDataField);
        }
    }

    /**
     * Processes all the data in all records
     */
    @Override
    public void ProcessData(String recordCopyDataField) throws TFormerException {
        // Same as the other overload, but the records go to the new instance that super creates.
        super.ProcessData(recordCopyDataField);
        Iterator it = recordObjects.iterator();
        while (it.hasNext()) {
            Record Rec = (Record) it.next();
            Rec.ProcessData(instance, recordCopyDataField);
        }
    }

    /**
     *
     *  Interface exactly as it is implemented in TFormer to serve data and copies
     *
     */
    public static class Record {

        /**
         * Number of copies to print for that record set
         */
        private int numberOfCopies = 1;

        /**
         * Vars with "string" data; always string
         */
        private HashMap data = new HashMap(100);

        /**
         * @param key
         * @return the data
         */
        public String getData(String key) {
            // Returns null for a key that was never set.
            return (String) data.get(key);
        }

        /**
         * @param key
         * @param value
         */
        public void setData(String key, String value) {
            data.put(key, value);
        }

        /**
         * @return the numberOfCopies
         */
        public int getNumberOfCopies() {
            return numberOfCopies;
        }

        /**
         * @param numberOfCopies the numberOfCopies to set
         */
        public void setNumberOfCopies(int numberOfCopies) {
            // Not checked here; a negative count is rejected only when the record is processed.
            this.numberOfCopies = numberOfCopies;
        }

        private void ProcessData(JNITFormer instance, String recordCopyDataField) throws TFormerException {
            // The record is started before the count check, so a negative count throws after
            // TFormer_NewRecord has already run.
            instance.TFormer_NewRecord();
            if (numberOfCopies < 0) {
                throw new TFormerException("Number of copies has invalid value");
            }
            // Zero passes the check above and is sent unchanged.
            instance.TFormer_SetRecordCopy(numberOfCopies);
            Set datacontent = data.entrySet();
            Iterator it = datacontent.iterator();
            while (it.hasNext()) {
                Map.Entry entryset = (Map.Entry) it.next();
                // HashMap iteration order is not defined, so values reach the native side in no
                // fixed order.
                instance.TFormer_SetVarValue((String) entryset.getKey(), (String) entryset.getValue());
            }
        }
    }
}
