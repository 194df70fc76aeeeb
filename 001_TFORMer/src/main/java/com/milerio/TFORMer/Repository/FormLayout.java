package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormer;
import com.milerio.TFORMer.JNITFormerForm;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Object holding a TFORMer form
 *
 * A form defines the layout of a TFORMer print.
 */
public class FormLayout {
	/** JNI object for form */
	private JNITFormerForm m_jni;
	/** The container project */
	private Project project;
	/** The form name */
	private String name;

	/** Native object used to query data field usage */
	private JNITFormer tformer = null;

	/**
	 * creates a new form in the native side
	 * @param project the container project
	 * @param newName the form name
	 * @param isNew true to create a new form, false to refer to an existing one
	 * @throws TFormerException
	 */
	protected FormLayout(Project project, String newName, boolean isNew) throws TFormerException {
		this.project = project;
		// The native form object is created before the form is created or fetched by name. If that
		// step fails, dispose() releases it.
		m_jni = new JNITFormerForm(project.getJNIReference());
		name = newName;

		// The exception is rethrown unchanged. The finally block disposes only when the native
		// call failed.
		boolean ok = true;
		try {
			if (isNew) {
				m_jni.TFormerRep_Form_New(name);
			} else {
				m_jni.TFormerRep_Form_FetchByName(name);
			}
		}
		catch (TFormerException e) {
			ok = false;
			throw e;
		}
		finally {
			if (!ok) {
				dispose();
			}
		}
	}

	/**
	 * Create a Form object
	 * @param project The form project
	 * @param jniForm the native object
	 */
	protected FormLayout(Project project, JNITFormerForm jniForm) throws TFormerException {
		this.project = project;
		m_jni = jniForm;
		// The name is read back from the native form, so m_jni must be set first.
		name = getName();
	}

	/**
	 * Return the first form in the project
	 * @return null if no forms are present
	 * @throws TFormerException
	 */
	protected static FormLayout firstForm(Project project) throws TFormerException {
		JNITFormerForm jniForm = new JNITFormerForm(project.getJNIReference());
		boolean ok = false;
		try {
			jniForm.TFormerRep_Form_FetchFirst();
			ok = true;
		} catch (TFormerException e) {
			// Only this error code is swallowed, and it makes the method return null. Any other
			// code is rethrown after the native object is disposed.
			if (e.getErrorCode() != 0x8002802BL) {
				throw e;
			}
		}
		finally {
			// On failure jniForm is disposed here. On success it is handed to the new FormLayout,
			// which releases it in dispose().
			if (!ok) {
				jniForm.dispose();
				jniForm = null;
			}
		}

		FormLayout form = null;
		if (jniForm != null) {
			form = new FormLayout(project, jniForm);
		}

		return form;
	}

	/** Release underlying TFormer native resources associated to this object */
	public void dispose() throws TFormerException {
		if (m_jni != null) {
			m_jni.dispose();
			m_jni = null;
		}
		if (tformer != null) {
			tformer.dispose();
			tformer = null;
		}
	}

	/**
	 * Remove a form from the repository
	 **/
	protected void remove() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("FormLayout disposed");
		}
		m_jni.TFormerRep_Form_Remove();
	}

	/** Next form
	 * @return null if the last form has been reached
	 */
	public FormLayout getNext() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		JNITFormerForm next = m_jni.next();
		FormLayout object = null;
		// Null from next() means the last form was reached, and null is returned.
		if (next != null) {
			object = new FormLayout(project, next);
		}

		return object;
	}

	/**
	 * Get the form comment
	 *
	 * @return the form comment
	 * @throws TFormerException
	 */
	public String getComment() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetComment();
	}

	/** Get the form description text
	 * @throws TFormerException
	 */
	public String getDescription() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetDescription();
	}

	/** Get the path of the form file
	 * @return the file path for this form
	 * @throws TFormerException
	 */
	public String getFileName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetFileName();
	}

	/** Get the form name, in the repository
	 * @return the form name
	 * @throws TFormerException
	 */
	public String getName() throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		return m_jni.TFormerRep_Form_GetName();
	}

	/** Set the form comment
	 * @param comment the form comment
	 * @throws TFormerException
	 */
	public void setComment(String comment) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetComment(comment);
	}

	/** Set the form description text
	 * @param description form description
	 * @throws TFormerException
	 */
	public void setDescription(String description) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetDescription(description);
	}

	/** Set the path of the form file
	 * @param fileName the form file path
	 * @throws TFormerException
	 */
	public void setFileName(String fileName) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetFileName(fileName);
	}

	/** Set the form name
	 * @param name the form name
	 * @throws TFormerException
	 */
	public void setName(String name) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		m_jni.TFormerRep_Form_SetName(name);
	}

	/** Return the usage of a data field in this form
	 * @param dataField the data field name to analyse
	 * @throws TFormerException
	 */
	public Enumerations.DataFieldUsage getDataFieldUsage(String dataField) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		// The native instance is built once and reused by later queries. dispose() releases it.
		if (this.tformer == null) {
			boolean ok = false;
			try {
				this.tformer = new JNITFormer();
				// Expression errors abort the query, and serials are not persisted while
				// analysing.
				this.tformer.TFormer_SetPrintOptions("expression-error=abort savepersistentserials=no");
				this.tformer.TFormer_SetRepositoryName(project.getRepository().getFullPath());
				this.tformer.TFormer_SetProjectName(project.getName());
				this.tformer.TFormer_SetFormName(getName());
				ok = true;
			} catch (TFormerException e) {
				throw e;
			} finally {
				// keep the native object for later queries unless its setup failed
				if (!ok && this.tformer != null) {
					this.tformer.dispose();
					this.tformer = null;
				}
			}
		}
		try {
			int type = this.tformer.TFormer_GetVarUsage(dataField);
			// The native result indexes DataFieldUsage.values(), so the enum order must match the
			// native codes. An out-of-range value throws ArrayIndexOutOfBoundsException.
			return Enumerations.DataFieldUsage.values()[type];
		}
		catch (TFormerException e) {
			// On this error code the cached instance is dropped, so the next call builds a fresh
			// one. Other errors keep it.
			if (e.getErrorCode() == 0x000010D8) {
				this.tformer.dispose();
				this.tformer = null;
			}
			throw e;
		}
	}

	/** Launch the TFORMer designer on the form, in the repository
	 * @param fileName for attachments or empty string
	 * @param isReadOnly if the designer window is readonly
	 * @param showModal to show the designer in a modal dialog
	 * @param showMenuBar to show or hide menu bar
	 * @param options print options associated to TFORMer
	 * @throws TFormerException
	 */
	public void design(String fileName, boolean isReadOnly, boolean showModal, boolean showMenuBar, String options) throws TFormerException {
		if (m_jni == null) {
			throw new TFormerException("Form disposed");
		}
		// The designer gets its own short-lived instance, with expression errors ignored. The
		// finally block disposes it even when the designer call throws.
		JNITFormer tformer = null;
		try {
			tformer = new JNITFormer();
			tformer.TFormer_SetPrintOptions("expression-error=ignore");
			tformer.TFormer_SetRepositoryName(project.getRepository().getFullPath());
			tformer.TFormer_SetProjectName(project.getName());
			tformer.TFormer_SetFormName(getName());
			tformer.TFormer_OpenDesigner(fileName, isReadOnly, showModal, showMenuBar, options);
		}
		catch (TFormerException e) {
			throw e;
		}
		finally {
			if (tformer != null) {
				tformer.dispose();
				tformer = null;
			}
		}
	}

	public void dump(PrintStream out) throws IOException, TFormerException {
		out.append("Form");
		out.append("\n-------------");
		// A disposed form is reported in the output instead of raising an error.
		if (m_jni == null) {
			out.append("\ndisposed");
		}
		else {
			out.append("\n       Name: " + getName());
			out.append("\n    Comment: " + getComment());
			out.append("\nDescription: " + getDescription());
			out.append("\n   FileName: " + getFileName());
		}
		out.append("\n");
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("{");
		s.append(getClass().getName());
		// Uses the name cached at construction, so no native call is made and it still works after
		// dispose. setName() does not update this field.
		s.append(" \""+name+"\"");
		if (m_jni == null) {
			s.append(" disposed");
		}
		s.append("}");
		return s.toString();
	}
}
