package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Class that encapsulates the information for the XML data source type.
 * <br>See {@link DataSource} for general data source handling.
 */
public class DataSourceXml extends DataSource {

    /**
     * Constructor.
     *
     * @see DataSource#DataSource(com.milerio.TFORMer.Enumerations.DataSourceType, Project, String)
     */
    protected DataSourceXml(Project project, String name) throws TFormerException {
        // This subclass only fixes the type to XML and adds the file and XSLT file accessors. They
        // use the m_jni handle inherited from DataSource.
        super(Enumerations.DataSourceType.XML, project, name);
    }

    /**
     * Constructor.
     *
     * @see DataSource#DataSource(com.milerio.TFORMer.Enumerations.DataSourceType, Project, com.milerio.TFORMer.JNITFormerDS)
     */
    protected DataSourceXml(Project project, JNITFormerDS jni) throws TFormerException {
        super(Enumerations.DataSourceType.XML, project, jni);
    }

    /**
     * Constructor.
     *
     * @see DataSource#DataSource(com.milerio.TFORMer.Enumerations.DataSourceType, Repository, com.milerio.TFORMer.JNITFormerDS)
     */
    protected DataSourceXml(Repository r, JNITFormerDS jni) {
        // Unlike the two Project overloads, this constructor declares no TFormerException.
        super(Enumerations.DataSourceType.XML, r, jni);
    }

    /**
     * Get the filename.
     *
     * @return The file of the data source.
     * @throws TFormerException
     */
    public String getFilename() throws TFormerException {
        // The same disposed guard as in every other accessor: once m_jni is null, reading or
        // writing the file names throws.
        if (m_jni == null) {
            throw new TFormerException("Datasource disposed");
        }
        return m_jni.TFormerRep_DataSource_GetFile();
    }

    /**
     * Set the filename.
     *
     * @param filename - the file of the data source.
     * @throws TFormerException
     */
    public void setFilename(String filename) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("Datasource disposed");
        }
        m_jni.TFormerRep_DataSource_SetFile(filename);
    }

    /**
     * Get the XSLT filename.
     *
     * @return The xslt file of the data source.
     * @throws TFormerException
     */
    public String getXsltFilename() throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("Datasource disposed");
        }
        return m_jni.TFormerRep_DataSource_GetXsltFile();
    }

    /**
     * Set the XSLT filename.
     *
     * @param xsltFilename - XSLT filename.
     * @throws TFormerException
     */
    public void setXsltFilename(String xsltFilename) throws TFormerException {
        if (m_jni == null) {
            throw new TFormerException("Datasource disposed");
        }
        m_jni.TFormerRep_DataSource_SetXsltFile(xsltFilename);
    }

    @Override
    public void dump(PrintStream out) throws IOException, TFormerException {
        super.dump(out);
        // The XML fields are appended after the base dump, and only while the handle is live. A
        // disposed data source shows only the base output.
        if (m_jni != null) {
            out.append("   FileName: " + getFilename());
            out.append("\n  XSLT File: " + getXsltFilename());
            out.append("\n");
        }
    }
}
