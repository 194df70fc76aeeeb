/*
 * Supplies one new file stream per name inside a single target directory, for print output that is
 * routed through `JNITFormer`'s stream callback.
 */
package com.milerio.TFORMer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FilesOutputStreamFactory implements OutputStreamFactory
{
	private File m_Directory;
	
	public FilesOutputStreamFactory(String targetDirectory) throws TFormerException
	{
		this(new File(targetDirectory));
	}
	
	public FilesOutputStreamFactory(File targetDirectory) throws TFormerException
	{
		m_Directory = targetDirectory;
		// The directory is checked once, here. Later stream creation relies on that check and does
		// not repeat it.
		if (m_Directory == null || !m_Directory.isDirectory())
			throw new TFormerException("Invalid directory " + targetDirectory);
	}
	
	@Override
	public OutputStream createOutputStream(String name) throws IOException
	{
		// The name is joined to the directory path exactly as given. For example, directory "out"
		// and name "a.pdf" give "out" + separator + "a.pdf".
		return new FileOutputStream(m_Directory + File.separator + name);
	}
	
	
}
