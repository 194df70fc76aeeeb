package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.JNITFormerForm;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Object to encapsulate the 'Form Layout name', 'Comment', 'Description' and 'FileName' definitions.
 */
public class FormLayout {

	private JNITFormerForm m_jni = null;
	private Project project;
	private String name;
	/**
	 * Created lazily by getDataFieldUsage and reused by later calls. This object owns it and
	 * releases it in dispose().
	 */
	private JNITFormer tformer = null;

	/**
	 * Fetch or Create the form layout object.
	 * @param project The project to handle the form layout.
	 * @param name the name of the form layout.
	 * @param create If true a new form is created. If false a
	 *        existing form layout is fetched.
	 * @throws TFormerException
	 */
	protected FormLayout(Project project, String name, boolean create) throws TFormerException {
		this.project = project;
		m_jni = new JNITFormerForm(project.getJNIReference());
		this.name = name;
		// Only a caught TFormerException triggers disposal of the new handle before it propagates.
		boolean success = true;
		try {
			if (create) {
				m_jni.TFormerRep_Form_New(name);
			} else {
				m_jni.TFormerRep_Form_FetchByName(name);
			}
		} catch (TFormerException e) {
			success = false;
			throw e;
		} finally {
			if (!success) {
				dispose();
			}
		}
	}

	/**
	 * Create a form layout object based on a JNI object.
	 * @param project The project to handle this form layout.
	 * @param jni The JNI object.
	 * @throws TFormerException If jni was disposed.
	 */
	protected FormLayout(Project project, JNITFormerForm jni) throws TFormerException {
		this.project = project;
		m_jni = jni;
		// getName needs m_jni assigned first, and a disposed jni makes construction throw. This
		// instance owns jni from here on.
		this.name = getName();
	}

	/**
	 * Fetch the first form layout object of the T-FORMer project.
	 *
	 * @param project the project to fetch the first form layout object.
	 * @returns An form layout object or NULL if NO form layout object is found.
	 * @throws TFormerException
	 */
	protected static FormLayout firstForm(Project project) throws TFormerException {
		FormLayout result = null;
		JNITFormerForm jni = new JNITFormerForm(project.getJNIReference());
		// Both a real failure and the tolerated not-found case dispose the handle. The project
		// then yields null when it has no form layouts.
		boolean success = false;
		try {
			jni.TFormerRep_Form_FetchFirst();
			success = true;
		} catch (TFormerException e) {
			// error code for "object not found"
			if (e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND) {
				throw e;
			}
		} finally {
			if (!success && jni != null) {
				jni.dispose();
				jni = null;
			}
		}
		if (jni != null) {
			result = new FormLayout(project, jni);
		}
		return result;
	}

	/**
	 * Destructor method free the allocated memory of the form layout object.
	 * @throws TFormerException
	 */
	public void dispose() throws TFormerException {
		if (m_jni != null) {
			m_jni.dispose();
			m_jni = null;
		}
		// The cached TFormer instance is released too, so one dispose() frees both native objects.
		if (tformer != null) {
			tformer.dispose();
			tformer = null;
		}
	}

	/**
	 * Removes the object from the project.
	 *
	 * @see #dispose()
	 * @throws TFormerException
	 */
	protected void remove() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("FormLayout disposed");
		}
		// Deletes the form from the project only. m_jni stays set, so dispose() is still needed.
		m_jni.TFormerRep_Form_Remove();
	}

	/**
	 * @return the next form layout object or NULL if not found.
	 * @throws TFormerException
	 */
	public FormLayout getNext() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}

		FormLayout result = null;
		// The returned layout owns the handle from next() and must be disposed separately.
		JNITFormerForm jniNext = m_jni.next();
		if (jniNext != null) {
			result = new FormLayout(project, jniNext);
		}
		return result;
	}

	/**
	 * @return the comment.
	 * @throws TFormerException
	 */
	public String getComment() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetComment();
	}

	/**
	 * @return the description.
	 * @throws TFormerException
	 */
	public String getDescription() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetDescription();
	}

	/**
	 * @return the file name of the form layout.
	 * @throws TFormerException
	 */
	public String getFileName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetFileName();
	}

	/**
	 * @return the form layout name
	 * @throws TFormerException
	 */
	public String getName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetName();
	}

	/**
	 * Set a comment.
	 * @param comment
	 * @throws TFormerException
	 */
	public void setComment(String comment) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetComment(comment);
	}

	/**
	 * Set the description.
	 * @param description
	 * @throws TFormerException
	 */
	public void setDescription(String description) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetDescription(description);
	}

	/**
	 * Set a filename.
	 * @param filename
	 * @throws TFormerException
	 */
	public void setFileName(String filename) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetFileName(filename);
	}

	/**
	 * Sets the form layout name.
	 * @param name
	 * @throws TFormerException
	 */
	public void setName(String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetName(name);
		this.name = name;
		if (tformer != null) {
			tformer.TFormer_SetFormName(name);
		}
	}

	/**
	 * This method determines the usage of the TFormer variables in the layout.
	 * The TFormer instance is created on the first call and reused afterwards.
	 * @param variable the variable name to determine the usage.
	 * @return the usage of a TFormer variable within the specific layout.
	 * @throws TFormerException
	 */
	public Enumerations.DataFieldUsage getDataFieldUsage(String variable) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		if (tformer == null) {
			boolean success = false;
			try {
				tformer = new JNITFormer();
				// Settings are applied once, when the cached instance is created. The repository
				// path and project name are taken as they are at this first call; setName passes a
				// new form name on.
				// Expression errors abort, and persistent serials are not saved.
				tformer.TFormer_SetPrintOptions("expression-error=abort savepersistentserials=no");
				tformer.TFormer_SetRepositoryName(project.getRepository().getFullPath());
				tformer.TFormer_SetProjectName(project.getName());
				tformer.TFormer_SetFormName(getName());
				success = true;
			} catch (TFormerException e) {
				throw e;
			} finally {
				// A failure in any setter discards the half-configured instance, so the next call
				// starts again from scratch.
				if (!success && tformer != null) {
					tformer.dispose();
					tformer = null;
				}
			}
		}
		try {
			// The native result is used as an ordinal of DataFieldUsage, so 0 maps to the first
			// constant. A value outside the enum's range raises ArrayIndexOutOfBoundsException
			// rather than TFormerException.
			return Enumerations.DataFieldUsage.values()[tformer.TFormer_GetVarUsage(variable)];
		} catch (TFormerException e) {
			// on this error code the cached instance is discarded
			if (e.getErrorCode() == TFormerException.ERR_OBJECT_NOT_FOUND) {
				// Dropping the instance makes the next call build and configure a new one. Any
				// other error code keeps the cached instance.
				tformer.dispose();
				tformer = null;
			}
			throw e;
		}
	}

	/**
	 * Open T-FORMer's designer for this form layout.
	 *
	 * @throws TFormerException
	 */
	public void design(String options, boolean showTemplateDialog, boolean loadPreviousSettings, boolean readOnly, String file) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		// A separate, short-lived TFormer is used here, independent of the cached one. It uses
		// expression-error=ignore, and finally disposes it whether or not the designer call
		// succeeds.
		JNITFormer jni = null;
		try {
			jni = new JNITFormer();
			jni.TFormer_SetPrintOptions("expression-error=ignore");
			jni.TFormer_SetRepositoryName(project.getRepository().getFullPath());
			jni.TFormer_SetProjectName(project.getName());
			jni.TFormer_SetFormName(getName());
			jni.TFormer_OpenDesigner(options, showTemplateDialog, loadPreviousSettings, readOnly, file);
		} catch (TFormerException e) {
			throw e;
		} finally {
			if (jni != null) {
				jni.dispose();
				jni = null;
			}
		}
	}

	/**
	 * Dump the form layout data. For debugging purpose.
	 * @param out
	 * @throws IOException
	 * @throws TFormerException
	 */
	public void dump(PrintStream out) throws IOException, TFormerException {
		out.append("Form");
		out.append("\n-------------");
		if (m_jni == null) {
			out.append("\ndisposed");
		} else {
			out.append("\n       Name: " + getName());
			out.append("\n    Comment: " + getComment());
			out.append("\nDescription: " + getDescription());
			out.append("\n   FileName: " + getFileName());
		}
		out.append("\n");
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("{");
		result.append(this.getClass().getName());
		result.append(" \"" + name + "\"");
		if (m_jni == null) {
			result.append(" disposed");
		}
		result.append("}");
		return result.toString();
	}

}
