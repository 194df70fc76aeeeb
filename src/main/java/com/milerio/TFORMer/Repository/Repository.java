package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerJobTrayControl;
import com.milerio.TFORMer.JNITFormerRep;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

public class Repository
{	
	private JNITFormerRep m_jni;
	private boolean AutoSave = true;
	private String filename;

	public Repository(String filename, boolean create, boolean readonly) throws TFormerException
	{
		if (create)
		{
			try
			{
				m_jni = new JNITFormerRep(filename);
			}
			catch (TFormerException e)
			{
				throw new TFormerException("Failed to create a new TFORMer Repository", e);
			}
		}
		else
		{
			try
			{
				m_jni = new JNITFormerRep(filename, readonly);
			}
			catch (TFormerException e)
			{
				throw new TFormerException("Cannot connect to the TFORMer Repository.", e);
			}
			
			// Get whether the original repository is readonly
			readonly = m_jni.TFormerRep_IsReadOnly();
		}
		
		// A read-only repository starts with AutoSave off, so dispose() and finalize() will not
		// try to store it. setAutoSave can still change this afterwards.
		AutoSave = !readonly;
		this.filename = filename;
	}

	/**
	 * <p>Closes the Repository.
	 * <p>If autosave is true, Repository will be stored, if it was modified
	 */
	public void close(boolean autosave) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		// The caller's flag decides saving here; the AutoSave field is only consulted by dispose()
		// and finalize().
		m_jni.dispose(autosave);
		// Clearing the handle makes every later call fail with "Repository closed", and a second
		// close() throws rather than disposing twice.
		m_jni = null;
	}
	
	public void dispose() throws TFormerException
	{
		// Unlike close(), repeated calls are harmless: after the first one the handle is null and
		// nothing happens.
		if (m_jni != null)
		{
			m_jni.dispose(isAutoSave());
			m_jni = null;
		}
	}

	@Override
	public void finalize()
	{
		try
		{
			// A repository that was never closed is disposed when collected, so it is stored then
			// if AutoSave is on and it was modified. Failures can only be printed because finalize
			// cannot throw them.
			dispose();
		}
		catch (TFormerException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * <p>Return the JNITFormerRep reference related to the Repository. 
	 */
	protected JNITFormerRep getJNIReference()
	{
		return m_jni;
	}

	/**
	 * <p>Returns true if Repository should be stored on dispose.
	 */
	public boolean isAutoSave()
	{
		return AutoSave;
	}

	/**
	 * <p>When AutoSave is set to true, Repository will be stored in case it was
	 * modified on dispose(). If AutoSave is false, the modified Repository will not
	 * be saved.
	 */
	public void setAutoSave(boolean autosave)
	{
		AutoSave = autosave;
	}

	@SuppressWarnings("unused")
	public int getNumberOfJobTrayControls() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		JNITFormerJobTrayControl JNIJobControl = null;
		int Tot = 0;
		try
		{
			// The control is created only to read the count; the finally block releases it even
			// when counting fails.
			JNIJobControl = new JNITFormerJobTrayControl(getJNIReference());
			Tot = JNIJobControl.TFormerRep_PrintSettings_Count();
		}
		catch (TFormerException e)
		{
			throw e;
		}
		finally
		{
			if (JNIJobControl != null)
			{
				JNIJobControl.dispose();
				JNIJobControl = null;
			}
		}
		return Tot;
	}

	public int getNumberOfProjects() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_Projects_Count();
	}

	public int getNumberofPrinters() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_Printers_Count();
	}

	public boolean isReadOnly() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_IsReadOnly();
	}

	public boolean isModified() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_IsModified();
	}

	public void setModified(boolean modified) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		m_jni.TFormerRep_SetModified(modified);
	}

	public int getVersionMajor() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetVersionMajor();
	}

	public int getVersionMinor() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetVersionMinor();
	}

	public int getBuildNumber() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetBuildNumber();
	}

	public String getDescription() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetDescription();
	}

	public void setDescription(String description) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		m_jni.TFormerRep_SetDescription(description);
	}

	/**
	 * <p>Gets full path of the Repository
	 */
	public String getFullPath() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetFullPath();
	}

	/**
	 * <p>Gets the Default JobControl
	 */
	public JobTrayControl getDefaultJobTrayControl() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		return JobTrayControl.getDefaultJob(this);
	}

	/**
	 * <p>Gets the first item of the JobControl collection in the Repository.
	 */
	public JobTrayControl getFirstJobTrayControl() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return JobTrayControl.firstJob(this);
	}

	/**
	 * <p>Gets the first item of the Printer collection in the Repository.
	 */
	public Printer getFirstPrinter() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return Printer.firstPrinter(this);
	}

	/**
	 * <p>Gets the Default Printer
	 */
	public Printer getDefaultPrinter() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return Printer.getDefaultPrinter(this);
	}

	/**
	 * <p>Gets the Default DataSource of the Repository
	 */
	public DataSource getDefaultDataSource() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return DataSource.getDefaultDataSource(this);
	}

	/**
	 * <p>Gets the first item of the Project collection in the repository.
	 */
	public Project getFirstProject() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return Project.firstProject(this);
	}

	/**
	 * <p>Get the global project of the Repository
	 */
	public Project getGlobalProject() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return Project.getGlobalProject(this);
	}

	/**
	 * <p>Gets the Repository descriptive comment text
	 */
	public String getComment() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return m_jni.TFormerRep_GetComment();
	}

	/**
	 * <p>Sets the Repository descriptive comment text
	 */
	public void setComment(String comment) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		m_jni.TFormerRep_SetComment(comment);
	}

	/**
	 * <p>Creates and adds a new JobTrayControl to Repository
	 * <p>Returns new JobTrayControl object
	 */
	public JobTrayControl addJobTrayControl(String name) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return new JobTrayControl(this, name, true);
	}

	/**
	 * <p>Removes a specified JobTrayControl instance from Repository if exist.  
	 * <p>Throws exception if the JobTrayControl doesn't exist
	 */
	public void removeJobTrayControl(String name) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		// The lookup returns null rather than throwing when the tray is absent, so the missing
		// case is reported here by name.
		JobTrayControl pj = getJobTrayControl(name);
		if (pj == null)
		{
			throw new TFormerException("Job Tray " + name + " doesn't exist");
		}
		
		try
		{
			pj.remove();
		}
		catch (TFormerException e)
		{
			throw e;
		}
		finally
		{
			// The temporary object from the lookup is released whether or not the removal
			// succeeded.
			pj.dispose();
			pj = null;
		}
	}

	/**
	 * <p>Removes a specified JobTrayControl instance from Repository.
	 */
	public void removeJobTrayControl(JobTrayControl job) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		// The caller's object is not disposed here; the caller still owns it.
		job.remove();
	}

	/**
	 * <p>Gets an existing JobTrayControl instance from Repository, if any.
	 * If JobTray doesn't exist, the method will return null
	 */
	public JobTrayControl getJobTrayControl(String JobControlName) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		try
		{
			return new JobTrayControl(this, JobControlName, false);
		}
		catch (TFormerException e)
		{
			// The native layer reports a missing job tray with this error code, so only it becomes
			// a null result; any other failure is rethrown. getProject and getPrinter test the
			// same code.
			if (e.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND)
			{
				// doesn't exist
				return null;
			}
			throw e;
		}
	}

	/**
	 * <p>Creates and adds a new project.
	 * <p>Returns new Project object.
	 */
	public Project addProject(String name) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return new Project(this, name, true);
	}

	/**
	 * <p>Creates and adds a new printer.
	 * <p>Returns new Printer object.
	 */
	public Printer addPrinter(String name) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		return new Printer(this, name, true);
	}

	/**
	 * <p>Removes a specified Printer instance from Repository.
	 */
	public void removePrinter(String PrinterName) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		// Same pattern as removeJobTrayControl(String): look up, fail by name if absent, always
		// dispose the temporary.
		Printer p = getPrinter(PrinterName);
		if (p == null)
		{
			throw new TFormerException("Printer " + PrinterName + " doesn't exist");
		}
		
		try
		{
			p.remove();
		}
		catch (TFormerException e)
		{
			throw e;
		}
		finally
		{
			p.dispose();
			p = null;
		}
	}

	/**
	 * <p>Removes a specified Printer instance from Repository.
	 */
	public void removePrinter(Printer p) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		// As with the other object overloads, p stays owned by the caller and is not disposed.
		p.remove();
	}

	/**
	 * <p>Removes a specified Project from Repository if exist.
	 */
	public void removeProject(String project) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		// Same lookup-then-remove pattern; the temporary Project is always disposed in the finally
		// block.
		Project p = getProject(project);
		if (p == null)
		{
			throw new TFormerException("Project " + project + " doesn't exist");
		}
		
		try
		{
			p.remove();
		}
		catch (TFormerException e)
		{
			throw e;
		}
		finally
		{
			p.dispose();
			p = null;
		}
	}

	/**
	 * <p>Removes a specified Project from Repository.
	 */
	public void removeProject(Project p) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}

		p.remove();
	}

	/**
	 * <p>Gets an existing Project instance from Repository, if any.
	 */
	public Project getProject(String projectName) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		try
		{
			return new Project(this, projectName, false);
		}
		catch (TFormerException e)
		{
			if (e.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND)
			{
				// doesn't exist
				return null;
			}
			throw e;
		}
	}

	/**
	 * <p>Gets an existing Printer instance from Repository, if any.
	 */
	public Printer getPrinter(String PrinterName) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		try
		{
			return new Printer(this, PrinterName, false);
		}
		catch (TFormerException e)
		{
			if (e.getErrorCode() == TFormerException.ERR_ELEMENT_NOT_FOUND)
			{
				// doesn't exist
				return null;
			}
			throw e;
		}
	}
	
	public void save() throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		// Passing null instead of a name is what distinguishes this from saveAs.
		m_jni.TFormerRep_Save(null);
	}

	public void saveAs(String rep) throws TFormerException
	{
		if (m_jni == null)
		{
			throw new TFormerException("Repository closed");
		}
		
		m_jni.TFormerRep_Save(rep);
	}

	public void dump(PrintStream stream) throws IOException, TFormerException
	{
		stream.append("Repository");
		stream.append("\n--------------");
		
		// The header is written even for a disposed repository, so dump never fails just because
		// the repository is closed.
		if (m_jni == null)
		{
			stream.append("disposed");
		}
		else
		{
			stream.append("\n     FullPath: " + getFullPath());
			stream.append("\n  Description: " + getDescription());
			stream.append("\n      Comment: " + getComment());
			stream.append("\n     AutoSave: " + isAutoSave());
			stream.append("\n   IsReadOnly: " + isReadOnly());
			stream.append("\n   IsModified: " + isModified());
			stream.append("\n      Version: " + getVersionMajor() + "." + getVersionMinor() + "." + getBuildNumber());
			stream.append("\nTot. Projects: " + getNumberOfProjects());
			// This creates and releases a temporary native job tray control just to obtain the
			// count.
			stream.append("\n Tot. JobTray: " + getNumberOfJobTrayControls());
		}
		
		stream.append("\n");
	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("{");
		buffer.append(getClass().getName());
		// filename is kept after dispose, so toString works on a closed repository and never
		// throws.
		buffer.append(" \"" + filename + "\"");

		if (m_jni == null)
		{
			buffer.append(" disposed");
		}
		
		buffer.append("}");

		return buffer.toString();
	}
}
