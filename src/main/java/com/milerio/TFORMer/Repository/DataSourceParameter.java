package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerDSParameter;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Object to encapsulate a parameter of a data source in the repository.
 */
public class DataSourceParameter {
    private DataSource m_dataSource = null;
    private JNITFormerDSParameter m_jni = null;
    /**
     * Cached name, so toString can print it without a native call, including after dispose().
     * setName refreshes it only after the native rename has succeeded.
     */
    private String name;

    /**
     * Add/Fetch a parameter to the repository.
     *
     * @param dataSource The parent data source of the parameter to fetch/add.
     * @param name the name of the parameter
     * @param create If true the parameter is created. If false the parameter is fetched.
     * @throws TFormerException
     */
    protected DataSourceParameter(DataSource dataSource, String name, boolean create) throws TFormerException {
        m_dataSource = dataSource;
        // The native object is bound to the parent data source's handle. New or FetchByName then
        // selects which parameter it refers to.
        m_jni = new JNITFormerDSParameter(dataSource.getJNIReference());
        this.name = name;
        // Cleanup runs only on a caught TFormerException. success starts true, so a failed New or
        // FetchByName disposes the native handle before the exception propagates. Any other
        // throwable leaves m_jni set.
        boolean success = true;
        try {
            if (create) {
                m_jni.TFormerRep_DSParameter_New(name);
            } else {
                m_jni.TFormerRep_DSParameter_FetchByName(name);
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
     * Internal constructor
     *
     * @param jni the JNI object.
     * @throws TFormerException
     *
     */
    protected DataSourceParameter(DataSource dataSource, JNITFormerDSParameter jni) throws TFormerException {
        m_dataSource = dataSource;
        m_jni = jni;
        // m_jni must be assigned before this line, because getName reads the name through it. A
        // disposed jni makes construction throw. From here on this instance owns jni and frees it
        // in dispose().
        name = getName();
    }

    /**
     * Fetch the first parameter of the data source.
     *
     * @param dataSource the parent data source.
     * @return the first parameter (NULL if no parameter found)
     * @throws TFormerException
     */
    protected static DataSourceParameter firstDSParameter(DataSource dataSource) throws TFormerException {
        DataSourceParameter result = null;
        JNITFormerDSParameter jni = new JNITFormerDSParameter(dataSource.getJNIReference());
        // success starts false, so both a real failure and the tolerated not-found case dispose
        // the handle. Clearing jni then makes the method return null instead of throwing when the
        // data source has no parameters.
        boolean success = false;
        try {
            jni.TFormerRep_DSParameter_FetchFirst();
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
            result = new DataSourceParameter(dataSource, jni);
        }
        return result;
    }

    /** Destructor.
     * @throws TFormerException
     * */
    public void dispose() throws TFormerException {
        // Idempotent. After the first call m_jni is null, so repeated calls do nothing and every
        // accessor throws "DataSourceParameter disposed".
        if (m_jni != null) {
            m_jni.dispose();
            m_jni = null;
        }
    }

    /**
     * Fetch next parameter.
     *
     * @return the parameter, or NULL if NO next parameter exists.
     * @throws TFormerException
     */
    public DataSourceParameter getNext() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }

        DataSourceParameter result = null;
        // The returned object wraps the handle from next() and frees it in its own dispose(). The
        // caller must dispose it separately, and this instance stays usable.
        JNITFormerDSParameter next = m_jni.next();
        if (next != null) {
            result = new DataSourceParameter(m_dataSource, next);
        }
        return result;
    }

    /**
     * Remove the parameter from the repository.
     *
     * @see #dispose()
     * @throws TFormerException
     */
    protected void remove() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        // Deletes the entry from the repository only. m_jni stays set, so the caller still has to
        // call dispose() to free the native handle.
        m_jni.TFormerRep_DSParameter_Remove();
    }

    /**
     * Name of the parameter.
     *
     * @throws TFormerException
     */
    public String getName() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetName();
    }

    /**
     * Set the name of the parameter.
     *
     * @param name of the parameter.
     * @throws TFormerException
     */
    public void setName(String name) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetName(name);
        this.name = name;
    }

    /**
     * Get a comment.
     *
     * @throws TFormerException
     */
    public String getComment() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetComment();
    }

    /**
     * Set the comment.
     *
     * @param comment
     * @throws TFormerException
     */
    public void setComment(String comment) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetComment(comment);
    }

    /**
     * Get a description.
     *
     * @throws TFormerException
     */
    public String getDescription() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetDescription();
    }

    /**
     *  Set the description.
     *
     * @param description.
     * @throws TFormerException
     */
    public void setDescription(String description) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetDescription(description);
    }


    /**
     * Get the default value.
     *
     * @return the default value
     * @throws TFormerException
     */
    public String getDefaultValue() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetDefValue();
    }

    /**
     * Set the default value.
     *
     * @param Defvalue
     * @throws TFormerException
     */
    public void setDefaultValue(String Defvalue) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetDefValue(Defvalue);
    }

    /**
     * Get the Display order.
     *
     * @return the display order.
     * @throws TFormerException
     */
    public String getDisplayOrder() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetDisplayOrder();
    }

    /**
     * Set the Display order.
     *
     * @param displayOrder.
     * @throws TFormerException
     */
    public void setDisplayOrder(String displayOrder) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetDisplayOrder(displayOrder);
    }

    /**
     * Get the Caption value.
     *
     * @return the caption.
     * @throws TFormerException
     */
    public String getCaption() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        return m_jni.TFormerRep_DSParameter_GetCaption();
    }

    /**
     * Set the Caption.
     *
     * @param caption.
     * @throws TFormerException
     */
    public void setCaption(String caption) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("DataSourceParameter disposed");
        }
        m_jni.TFormerRep_DSParameter_SetCaption(caption);
    }

    /**
     * Dump the parameter. For debugging purpose.
     *
     * @param out
     * @throws IOException
     * @throws TFormerException
     */
    public void dump(PrintStream out) throws IOException, TFormerException {
        out.append("DataSource\n");
        out.append("--------------\n");
        // A disposed parameter prints only the header and "disposed". Otherwise the getters below
        // would throw.
        if (m_jni == null) {
            out.append("disposed");
        } else {
            out.append("\nName: " + getName());
            out.append("\nComment: " + getComment());
            out.append("\nDescription: " + getDescription());
            out.append("\nDefValue: " + getDefaultValue());
            out.append("\nCaption: " + getCaption());
            out.append("\nDisplayOrder: " + getDisplayOrder());
            out.append("\n");
        }
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("{");
        result.append(this.getClass().getName());
        result.append(" \"" + name + "\"");
        // Makes no native call, so toString works on a disposed instance.
        if (m_jni == null) {
            result.append(" disposed");
        }
        result.append("}");
        return result.toString();
    }
}
