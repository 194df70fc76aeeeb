package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerDSFieldMapping;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Specifies a mapping between the source structure and the data structure
 * of a data source
 */
public class DSFieldMapping {

  private JNITFormerDSFieldMapping m_jni;
  private DataSource m_pDataSource;  
  private String name;
  
  /**
   * Creates a new DS Field Mapping or fetches an existing one by name
   * @param dataSource Data source the mapping belongs to
   * @param name Name of the field mapping
   * @param create Create new if true, otherwise fetch it by name
   * @throws TFormerException in case of error
   */
  protected DSFieldMapping(DataSource dataSource, 
      String name, boolean create)
    throws TFormerException 
  {
    // The native handle is created first. If New or FetchByName throws, the finally block disposes
    // it before the exception propagates.
    this.m_pDataSource = dataSource;
    this.m_jni=new JNITFormerDSFieldMapping(m_pDataSource.getJNIReference());
    this.name = name;
    // Only a TFormerException in the try block clears this and triggers the dispose.
    boolean success=true;
    try {
      if (create)
        this.m_jni.TFormerRep_DSFieldMapping_New(name);
      else
        this.m_jni.TFormerRep_DSFieldMapping_FetchByName(name);
    }
    catch (TFormerException e) {
      success = false;
      throw(e);
    }
    finally {
      if (!success)
        dispose();
    }
  }
  
  /**
   * Creates a DS Field Mapping on top of an native one
   * @param dataSource Data source the mapping belongs to
   * @param mapping Native field mapping
   */
  protected DSFieldMapping(DataSource dataSource, 
      JNITFormerDSFieldMapping mapping) 
  {
    // This takes ownership of an already positioned native mapping. It makes no native call, so it
    // cannot throw.
    this.m_pDataSource = dataSource;
    this.m_jni=mapping;
  }

  /**
   * gets first one of field mappings in a data source
   * @param dataSource
   * @return FieldMapping, or null if there is none
   * @throws TFormerException
   */
  protected static DSFieldMapping firstFieldMapping(DataSource dataSource) 
      throws TFormerException 
  {
    // This handle is separate from every existing DSFieldMapping and survives only if FetchFirst
    // succeeds.
    JNITFormerDSFieldMapping mapping = new JNITFormerDSFieldMapping(
        dataSource.getJNIReference());
    // This starts false, so both the "no entries" case and real errors dispose the handle. Only
    // the "no entries" code is swallowed, turning into a null return.
    boolean success=false;
    try {
      mapping.TFormerRep_DSFieldMapping_FetchFirst();
      success = true;
    }
    catch (TFormerException e) {
      // 2147647531 signals that there are no entries
      if (e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
        throw(e);
    }
    finally {
      if (!success) {
        mapping.dispose();
        mapping=null;
      }
    }
    
    DSFieldMapping fieldMapping = null;
    if (mapping!=null)
      fieldMapping = new DSFieldMapping(dataSource, mapping);
    return fieldMapping;      
  }

  /**
   * moves to the next mapping for this data source
   * if there is no next one, NULL will be returned
   * @return the next one , if any
   * @throws TFormerException 
   */
  public DSFieldMapping getNext()
      throws TFormerException
  {
    if (this.m_jni==null)
      throw new TFormerException("Field mapping disposed");
    
    DSFieldMapping fieldMapping = null;
    JNITFormerDSFieldMapping mapping;
    // next() gives null after the last mapping. Otherwise the result gets its own wrapper, which
    // must be disposed separately.
    mapping = m_jni.next();
    if (mapping!=null)
      fieldMapping = new DSFieldMapping(this.m_pDataSource, mapping);
    return fieldMapping;
  }
  
  /**
   * Dispose the native field mapping
   * @throws TFormerException 
   */
  public void dispose()
    throws TFormerException
  {  	
    // A second dispose call does nothing. Later accessor calls throw "Field mapping disposed".
    if(m_jni!=null){
      m_jni.dispose(); 
      m_jni=null;
    }
  }
  
  /**
   * removes the currently loaded mapping from data source
   * @throws TFormerException
   */
  protected void remove() throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("Field mapping disposed");
    // The mapping is deleted from the data source, but this wrapper keeps its handle until
    // dispose.
    m_jni.TFormerRep_DSFieldMapping_Remove();
  }
  
  /**
   * sets the field name of the source structure for this mapping
   * @param source
   * @throws TFormerException
   */
  public void setSourceField(String source) throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("Field mapping disposed");
    m_jni.TFormerRep_DSFieldMapping_SetSourceFieldName(source);
  }
  
  /**
   * gets the field name of the source structure for this mapping
   * @return Source field name
   * @throws TFormerException
   */
  public String getSourceField() throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("Field mapping disposed");
    return m_jni.TFormerRep_DSFieldMapping_GetSourceFieldName();
  }
  
  /**
   * gets the field name of the data structure for this mapping
   * @return field name
   * @throws TFormerException
   */
  public String getDataField() throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("Field mapping disposed");
    return m_jni.TFormerRep_DSFieldMapping_GetDataFieldName();
  }

  /**
   * sets the field name of the data structure for this mapping
   * @param strDataField
   * @throws TFormerException
   */
  public void setDataField(String strDataField) throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("Field mapping disposed");
    m_jni.TFormerRep_DSFieldMapping_SetDataFieldName(strDataField);
  }

  public void dump(PrintStream s)
      throws IOException, TFormerException
  {
    s.append("FieldMapping");
    s.append("\n--------------");
    // Nothing native is queried once the mapping is disposed, so dump never throws "Field mapping
    // disposed".
    if (this.m_jni==null) {
      s.append("\ndisposed");
    }
    else {
      s.append("\n  Data field: "+getDataField());
      s.append("\nSource field: "+getSourceField());
    }
    s.append("\n");
  }

  public String toString()
  {
    StringBuffer b=new StringBuffer();
    b.append("{");
    b.append(this.getClass().getName());
    b.append(" \""+this.name+'"');
    if (this.m_jni==null)
      b.append(" disposed");
    b.append("}");
    return(b.toString());
  }

}
