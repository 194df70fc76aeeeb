/*
 * Wraps one output stream as an OutputStreamFactory that hands it out exactly once.
 */
package com.milerio.TFORMer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SingleOutputStreamFactory implements OutputStreamFactory {

	private OutputStream stream;

	public SingleOutputStreamFactory(OutputStream stream) throws TFormerException {
		this.stream = stream;
	}

	public SingleOutputStreamFactory(String fileName) throws TFormerException {
		try {
			// The file is opened here, at construction, and any failure is wrapped together with
			// the file name.
			stream = new FileOutputStream(fileName);
		} catch (Exception e) {
			throw new TFormerException("Error while opening the file " + fileName, e);
		}
	}

	/**
	 * Returns the created OutputStream.
	 */
	@Override
	public OutputStream createOutputStream(String name) throws IOException {
		// The requested name is ignored. The field is cleared on hand-out, so a second call
		// throws.
		if (stream == null)
			throw new IOException("Stream just used!");
		OutputStream result = stream;
		stream = null;
		return result;
	}

}
