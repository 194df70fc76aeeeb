package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerJobTrayControl;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class that encapsulates all job tray settings.
 *
 */
public class JobTrayControl {

    private JNITFormerJobTrayControl m_jni = null;
    private Repository repository;
    /**
     * Cached name, so toString needs no native call. setName updates it only after the native
     * rename succeeds.
     */
    private String name;

    /**
     * Constructor to add or fetch a job tray control.
     *
     * @param repository the Repository of the job tray control.
     * @param name the name of the job tray control.
     * @param create If true a new job tray control is created. If false it is fetched.
     * @throws TFormerException
     */
    protected JobTrayControl(Repository repository, String name, boolean create) throws TFormerException {
        m_jni = new JNITFormerJobTrayControl(repository.getJNIReference());
        this.name = name;
        // Only a caught TFormerException triggers disposal of the new handle. Any other throwable
        // leaves m_jni set.
        boolean success = true;
        try {
            if (create) {
                m_jni.TFormerRep_PrintSettings_New(name);
            } else {
                m_jni.TFormerRep_PrintSettings_FetchByName(name);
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
     * Constructor based on an existing JNI object.
     *
     * @param repository the repository of the job tray control.
     * @param jni The JNI object.
     * @throws TFormerException
     */
    protected JobTrayControl(Repository repository, JNITFormerJobTrayControl jni) throws TFormerException {
        m_jni = jni;
        // getName needs m_jni assigned first, and a disposed jni makes construction throw. This
        // instance owns jni and frees it in dispose().
        this.name = getName();
    }

    /**
     * @return the first repository JobTrayControl object (or NULL if not found).
     * @throws TFormerException
     */
    protected static JobTrayControl firstJob(Repository repository) throws TFormerException {
        JobTrayControl result = null;
        JNITFormerJobTrayControl jni = new JNITFormerJobTrayControl(repository.getJNIReference());
        // success starts false, so both a real failure and the tolerated not-found case dispose
        // the handle. The method then returns null.
        boolean success = false;
        try {
            jni.TFormerRep_PrintSettings_FetchFirst();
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
            result = new JobTrayControl(repository, jni);
        }
        return result;
    }

    /**
     * Obtain an initialized object for the default job tray control.
     *
     * @param repository the Repository to fetch the default job tray control from.
     * @return the default JobTrayControl object (or NULL if not found).
     * @throws TFormerException
     */
    protected static JobTrayControl getDefaultJob(Repository repository) throws TFormerException {
        JobTrayControl result = null;
        JNITFormerJobTrayControl jni = new JNITFormerJobTrayControl(repository.getJNIReference());
        // Same pattern as firstJob, but selects the repository's default job tray control. When
        // there is no default, the method returns null rather than throwing.
        boolean success = false;
        try {
            jni.TFormerRep_PrintSettings_FetchDefault();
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
            result = new JobTrayControl(repository, jni);
        }
        return result;
    }

    /**
     * Fetch the next job control.
     *
     * @return the next job control. (or NULL if not found).
     * @throws TFormerException
     */
    public JobTrayControl getNext() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }

        JobTrayControl result = null;
        // The returned object owns the handle from next() and must be disposed separately. This
        // instance stays usable.
        JNITFormerJobTrayControl jni = m_jni.next();
        if (jni != null) {
            result = new JobTrayControl(repository, jni);
        }
        return result;
    }

    /**
     * Destructor.
     * @throws TFormerException
     */
    public void dispose() throws TFormerException {
        // Idempotent. Once m_jni is null, further calls do nothing and the accessors throw
        // "JobTrayControl disposed".
        if (m_jni != null) {
            m_jni.dispose();
            m_jni = null;
        }
    }

    /**
     * Remove a job control.
     *
     * @see #dispose()
     * @throws TFormerException
     */
    protected void remove() throws TFormerException {
        if (m_jni == null) {
            // Unlike the accessors, a disposed instance returns silently here instead of throwing.
            // After removal m_jni stays set, so dispose() is still needed to free the handle.
            return;
        }
        m_jni.TFormerRep_PrintSettings_Remove();
    }

    /**
     * Get the comment of a job control.
     *
     * @return the comment.
     * @throws TFormerException
     */
    public String getComment() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        return m_jni.TFormerRep_PrintSettings_GetComment();
    }

    /**
     * Set a comment.
     *
     * @param comment
     * @throws TFormerException
     */
    public void setComment(String comment) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        m_jni.TFormerRep_PrintSettings_SetComment(comment);
    }

    /**
     * Get a description.
     *
     * @return the description.
     * @throws TFormerException
     */
    public String getDescription() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        return m_jni.TFormerRep_PrintSettings_GetDescription();
    }

    /**
     * Set a description
     * @param description
     * @throws TFormerException
     */
    public void setDescription(String description) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        m_jni.TFormerRep_PrintSettings_SetDescription(description);
    }

    /**
     * Predicate to control if a job tray control is set as the default.
     *
     * @return true if a  job tray control is set as the default, otherwise false.
     * @throws TFormerException
     */
    public boolean isDefault() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        return m_jni.TFormerRep_PrintSettings_IsDefault();
    }

    /**
     * The maximum number of trays of the job.
     *
     * @return the number of trays specified for the job.
     * @throws TFormerException
     */
    public long getMaxNumberOfTrays() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        return m_jni.TFormerRep_PrintSettings_GetMaxTrayNumber();
    }

    /**
     * Get the job control name.
     *
     * @return a string representing the job tray control name.
     * @throws TFormerException
     */
    public String getName() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        return m_jni.TFormerRep_PrintSettings_GetName();
    }

    /**
     * Set a job control name.
     *
     * @param name A string representing the job tray control name.
     * @throws TFormerException
     */
    public void setName(String name) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        m_jni.TFormerRep_PrintSettings_SetName(name);
        this.name = name;
    }

    /**
     * Gets the driver specified value of a specific tray, specified in the logical slot.
     *
     * @param logicalSlot the slot number   (range 1...getMaxNumberOfTrays()).
     * @return the driver value for the specific tray.
     * @throws TFormerException
     * @throws IllegalArgumentException if parameter logicalSlot is not in the valid range.
     */
    public String getTray(long logicalSlot) throws TFormerException, IllegalArgumentException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        // The limit is read from the native object on every call. For example, with 4 trays, slots
        // 1 to 4 pass, while 0 or 5 throw IllegalArgumentException with "Logical trays in 1,4".
        long maxTrays = getMaxNumberOfTrays();
        if (logicalSlot < 1 || logicalSlot > maxTrays) {
            throw new IllegalArgumentException("Logical trays in 1," + maxTrays);
        }
        return m_jni.TFormerRep_PrintSettings_GetTray(logicalSlot);
    }

    /**
     * Set the driver specified value of a tray, specified in the logical slot.
     *
     * @param logicalSlot the slot number
     * @param trayval the driver value for the tray.
     * @throws TFormerException
     */
    public void setTray(int logicalSlot, String trayval) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("JobTrayControl disposed");
        }
        m_jni.TFormerRep_PrintSettings_SetTray(logicalSlot, trayval);
    }

    /**
     * Dump the job tray control. For debugging purpose.
     *
     * @param out
     * @throws IOException
     * @throws TFormerException
     */
    public void dump(PrintStream out) throws IOException, TFormerException {
        out.append("JobTrayControl");
        out.append("\n--------------");
        if (m_jni == null) {
            out.append("\ndisposed");
        } else {
            out.append("\n       Name: " + getName());
            out.append("\n  IsDefault: " + isDefault());
            out.append("\nDescription: " + getDescription());
            out.append("\nTotal Trays: " + getMaxNumberOfTrays());
            // The bound is re-read on every iteration, and getTray reads it again. The loop runs
            // from 1 to the maximum, matching the range getTray accepts.
            for (int tray = 1; tray <= getMaxNumberOfTrays(); tray++) {
                // The padding keeps the tray labels as wide as "Total Trays": "     Tray 9" and "
                // Tray 10" are both 11 characters.
                out.append((tray < 10 ? "\n     " : "\n    ") + "Tray " + tray);
                out.append(": " + getTray(tray));
            }
        }
        out.append("\n");
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append(this.getClass().getName());
        result.append(" \"" + name + "\"");
        // Makes no native call, so toString works after dispose().
        if (m_jni == null) {
            result.append(" disposed");
        }
        result.append("}");
        return result.toString();
    }
}
