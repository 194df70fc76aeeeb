/*
 * Holds records built in memory as job data. processData runs the base reset and flags, then loads
 * the records in the order they were added. Each record starts a new engine record, sets its copy
 * count and writes its key/value pairs as variables.
 */
package com.milerio.TFORMer.Printing;

import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.TFormerException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class JobDataRecordSet extends JobData {

	private LinkedList recordObjects = new LinkedList();

	/**
	 * Returns an iterator over the added Record objects.
	 */
	public Iterator getRecords() {
		// The iterator runs over the live list, so its remove() takes a record out of what
		// processData will send.
		return recordObjects.iterator();
	}

	public void add(Record record) {
		recordObjects.add(record);
	}

	@Override
	protected void processData(JNITFormer tformer) throws TFormerException {
		super.processData(tformer);
		for (Iterator i = recordObjects.iterator(); i.hasNext();) {
			Record r = (Record) i.next();
			r.ProcessData(tformer);
		}
	}

	public static class Record {
		/**
		 * Zero copies are accepted. ProcessData throws only for negative counts, and that check
		 * runs after TFormer_NewRecord.
		 */
		private int numberOfCopies = 1;
		private HashMap data = new HashMap(100);

		public String getData(String key) {
			// Returns null for a key that was never set.
			return (String) data.get(key);
		}

		public void setData(String key, String value) {
			data.put(key, value);
		}

		public int getNumberOfCopies() {
			return numberOfCopies;
		}

		public void setNumberOfCopies(int iNumberOfCopies) {
			numberOfCopies = iNumberOfCopies;
		}

		private void ProcessData(JNITFormer tformer) throws TFormerException {
			tformer.TFormer_NewRecord();

			if (numberOfCopies < 0) {
				throw new TFormerException("Number of copies has invalid value");
			}

			tformer.TFormer_SetRecordCopy(numberOfCopies);

			// Field order follows HashMap iteration, not the order setData was called. Setting a
			// key twice keeps the last value.
			for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				tformer.TFormer_SetVarValue((String) entry.getKey(), (String) entry.getValue());
			}
		}

	}

}
