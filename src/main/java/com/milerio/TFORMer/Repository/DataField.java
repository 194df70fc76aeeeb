package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerVar;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A data field as part of the value description of a project
 */
public class DataField {
  
  /**	project to which the variable belongs to	*/
  private Project m_project;
  
  /**	JNI variable	*/
  private JNITFormerVar m_jni;

  private String name;
  
  /**
   * Creates data field on top of a native one
   * @param p_pProject Project this data field is a part of
   * @param strName Name of the data field
   * @param bNew Create new if true, otherwise fetch it from respository
   * @throws TFormerException in case of error
   */
  protected DataField(
      Project p_pProject, String strName, boolean bNew) throws TFormerException
  {
    // The native variable is created against the project before New or FetchByName runs. If either
    // call throws, the finally block disposes it.
    this.m_project = p_pProject;
    this.m_jni=new JNITFormerVar(m_project.getJNIReference());
    this.name = strName;
    // Only a TFormerException from New or FetchByName clears this flag, so only that failure
    // triggers cleanup before rethrowing.
    boolean success = true;
    try {
      if (bNew)
        this.m_jni.TFormerRep_Variable_New(strName);
      else
        this.m_jni.TFormerRep_Variable_FetchByName(strName);
    }
    catch (TFormerException e) {
      success=false;
      throw(e);
    }
    finally {
      if (!success)
        dispose();
    }
  }

  /**
   * This takes ownership of a positioned native variable. The name is fetched from it, so passing
   * null throws "DataField disposed".
   */
  protected DataField(Project project, JNITFormerVar variable)
      throws TFormerException 
  {
    this.m_project = project;
    this.m_jni = variable;
    this.name = getName();
  }

  /**
   * gets the first data field of the project
   * @param project
   * @return Data Field, or null if there is none
   * @throws TFormerException 
   */
  protected static DataField firstDataField(Project project) 
      throws TFormerException 
  {
    // This fresh handle is kept only when FetchFirst succeeds. On any failure it is disposed in
    // the finally block.
    JNITFormerVar variable = new JNITFormerVar(
        project.getJNIReference());
    // This starts false, so the handle is released on both the swallowed "no entries" code and any
    // rethrown error.
    boolean success=false;
    try {
      variable.TFormerRep_Variable_FetchFirst();
      success = true;
    }
    catch (TFormerException e) {
      // 2147647531 signals that there are no entries
      if (e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
        throw(e);
    }
    finally {
      if (!success) {
        variable.dispose();
        variable=null;
      }
    }
    
    // The result is null only when the project has no data fields.
    DataField dataField=null;
    if (variable!=null)
      dataField = new DataField(project, variable);
    return dataField;      
  }

  /**
   * Dispose the native data field
   * @throws TFormerException
   */
  public void dispose()
      throws TFormerException
  {
    // Dispose can be repeated safely. Afterwards all getters and setters throw "DataField
    // disposed", while dump and toString still report the state.
    if(m_jni!=null) {
      m_jni.dispose(); 
      m_jni=null;
    }
  }

  /** moves to the next data field of this project
   * if there is no next one, NULL will be returned
   * @return the next one , if any
   * @throws TFormerException 
   */
  public DataField getNext()
      throws TFormerException
  {
    if (this.m_jni==null)
      throw new TFormerException("DataField disposed");
    
    DataField dataField=null;
    // A null from next() marks the end of the list. A non-null handle becomes a new DataField with
    // its own lifetime.
    JNITFormerVar jniField=m_jni.next();
    if (jniField!=null)
      dataField = new DataField(this.m_project, jniField);
    return dataField;
  }

  /**
   * removes the currently loaded data field from the project
   * @throws TFormerException
   */
  protected void remove() throws TFormerException {
    if (this.m_jni==null) 
      throw new TFormerException("DataField disposed");
    // Removal leaves this wrapper's handle alive, so dispose is still needed.
    m_jni.TFormerRep_Variable_Remove();
  }

  /**
   * gets the name of the data field
   * @return Name
   * @throws TFormerException
   */
  public String getName() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetName();
  }
  
  /**
   * sets the name of the data field
   * @param strName
   * @throws TFormerException 
   */
  public void setName(String strName) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetName(strName);
    // The cached name changes only after the native rename succeeds, so toString stays consistent
    // with the repository.
    this.name = strName;
  }
  
  /**
   * gets the description of the data field
   * @return Description
   * @throws TFormerException 
   */
  public String getDescription() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetDescription();
  }
  
  /**
   * sets the description of the data field
   * @param strDescription
   * @throws TFormerException
   */
  public void setDescription(String strDescription) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetDescription(strDescription);
  }
  
  /**
   * gets the caption of the data field
   * @return Caption
   * @throws TFormerException
   */
  public String getCaption() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetCaption();
  }
  
  /**
   * sets the caption of the data field
   * @param strCaption
   * @throws TFormerException
   */
  public void setCaption(String strCaption) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetCaption(strCaption);
  }
  
  /**
   * gets the display order of the data field
   * @return display order
   * @throws TFormerException 
   */
  public String getDisplayOrder() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetDisplayOrder();
  }
  
  /**
   * sets the display order of the data field
   * @param strDisplayOrder
   * @throws TFormerException 
   */
  public void setDisplayOrder(String strDisplayOrder) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetDisplayOrder(strDisplayOrder);
  }

  /**
   * gets the type of the data field
   * @return Type
   * @throws TFormerException
   */
  public Enumerations.DataFieldType getType() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    // The native integer is used directly as an index into the enum's declaration order. A value
    // outside that range throws ArrayIndexOutOfBoundsException.
    int nType = m_jni.TFormerRep_Variable_GetDataFieldType();
    // Reordering or inserting DataFieldType constants changes which native type each value maps
    // to.
    return Enumerations.DataFieldType.values()[nType];
  }
  
  /**
   * sets the type of the data field
   * @param type Data field type
   * @throws TFormerException 
   */
  public void setType(Enumerations.DataFieldType type) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    // The ordinal is written here and read back as an index in getType, so the enum order must
    // match the native numbering in both directions.
    m_jni.TFormerRep_Variable_SetDataFieldType(type.ordinal());
  }
  
  /**
   * gets the criteria flag for the data field
   * @return criteria field
   * @throws TFormerException
   */
  public boolean getCriteria() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetCriteria();
  }
  
  /**
   * sets the criteria flag for the data field
   * @param criteria 
   * @throws TFormerException
   */
  public void setCriteria(boolean criteria) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetCriteria(criteria);
  }

  /**
   * gets the default value of the data field
   * @return default value
   * @throws TFormerException 
   */
  public String getDefaultValue() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetDefaultValue();
  }
  
  /**
   * sets the default value of the data field
   * @param strDefaultValue Default value
   * @throws TFormerException 
   */
  public void setDefaultValue(String strDefaultValue) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetDefaultValue(strDefaultValue);
  }

  /**
   * gets position within criteria
   * @return criteria column
   * @throws TFormerException
   */
  public int getCriteriaColumn() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return this.m_jni.TFormerRep_Variable_GetCriteriaColumn();
  }
  
  /**
   * sets the position within criteria
   * @param nColumn
   * @throws TFormerException
   */
  public void setCriteriaColumn(int nColumn) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    this.m_jni.TFormerRep_Variable_SetCriteriaColumn(nColumn);
  }

  /**
   * gets the criteria format of the data field
   * @return criteria format
   * @throws TFormerException
   */
  public String getCriteriaFormat() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return this.m_jni.TFormerRep_Variable_GetCriteriaFormat();
  }
  
  /**
   * sets the criteria format of the data field
   * @param strCriteriaFormat
   * @throws TFormerException
   */
  public void setCriteriaFormat(String strCriteriaFormat) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    this.m_jni.TFormerRep_Variable_SetCriteriaFormat(strCriteriaFormat);
  }

  /**
   * gets a field validation rule
   * @return Validation Rule
   * @throws TFormerException
   */
  public String getValidationRule() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetValidationRule();
  }
  
  /**
   * sets a field validation rule
   * @param strValidationRule
   * @throws TFormerException
   */
  public void setValidationRule(String strValidationRule) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    this.m_jni.TFormerRep_Variable_SetValidationRule(strValidationRule);
  }

  /**
   * gets the message associated with an invalid field validation
   * @return validation message
   * @throws TFormerException
   */
  public String getValidationMessage() throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetValidationMsg();
  }
  
  /**
   * sets the message associated with an invalid field validation
   * @param strValidationMessage
   * @throws TFormerException
   */
  public void setValidationMessage(String strValidationMessage) throws TFormerException {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetValidationMsg(strValidationMessage);
  }

  /**
   * Descriptive comment to the data field
   * @return comment
   * @throws TFormerException 
   */
  public String getComment()
    throws TFormerException
  {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    return m_jni.TFormerRep_Variable_GetComment();
  }
  
  /**
   * sets a descriptive comment for the data field
   * @param strComment
   * @throws TFormerException
   */
  public void setComment(String strComment)
    throws TFormerException
  {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    m_jni.TFormerRep_Variable_SetComment(strComment);
  }
   
  /**
   * returns the data field details in the given format (xml if null)
   * @param outputFormat
   * @return details string
   * @throws TFormerException
   */
  public String getDetails(Enumerations.DataFormat outputFormat)
    throws TFormerException
  {
    if (this.m_jni == null)
      throw new TFormerException("DataField disposed");
    // A null format falls back to the XML ordinal. Like every other format, it is passed to the
    // native call by ordinal, so DataFormat order must match the native codes.
    if (outputFormat==null)
      return m_jni.TFormerRep_Variable_GetDetails(Enumerations.DataFormat.XML.ordinal());
    else
      return m_jni.TFormerRep_Variable_GetDetails(outputFormat.ordinal());
  }
 
  public void dump(PrintStream s)
      throws IOException, TFormerException
  {
    s.append("DataField");
    s.append("\n--------------");
    // A disposed field prints a marker instead of calling the getters, which would throw.
    if (this.m_jni==null) {
      s.append("\ndisposed");
    }
    else {
      // Each getter is a native call. If one fails partway through, the lines already appended
      // stay in the stream and the exception propagates.
      s.append("\n             Name: "+getName());
      s.append("\n      Description: "+getDescription());
      s.append("\n          Comment: "+getComment());
      s.append("\n             Type: "+getType().toString());
      s.append("\n     DefaultValue: "+getDefaultValue());
      s.append("\n         Criteria: "+getCriteria());
      s.append("\n   CriteriaColumn: "+getCriteriaColumn());
      s.append("\n   CriteriaFormat: "+getCriteriaFormat());
      s.append("\n   ValidationRule: "+getValidationRule());
      s.append("\nValidationMessage: "+getValidationMessage());
    }
    s.append("\n");
  }
  
  public String toString()
  {
    StringBuffer b=new StringBuffer();
    b.append("{");
    b.append(this.getClass().getName());
    // The cached name avoids a native call, so toString cannot throw and still reports the name
    // after dispose.
    b.append(" \""+this.name+'"');
    if (this.m_jni==null)
      b.append(" disposed");
    b.append("}");
    return(b.toString());
  }
}
