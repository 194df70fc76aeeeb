package com.milerio.TFORMer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Supplies the OutputStream objects the print output is written to.
 */
public interface OutputStreamFactory {

	/**
	 * Returns the created OutputStream.
	 * 
	 * @throws IOException
	 *             If the stream cannot be obtained
	 */
	public OutputStream createOutputStream(String name) throws IOException;

}
