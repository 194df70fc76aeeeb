package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JNITFormerDSComputedField;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A computed field of a data source in repository
 */
public class ComputedField {

  /**	JNI dll computed field	*/
  private JNITFormerDSComputedField m_jni;
  private DataSource dataSource;
  private String name;

  /**
   * Creates a new DS computed field or fetches an existing one by name
   * @param dataSource Data source the computed field belongs to
   * @param name Name of the computed field
   * @param create Create new if true, otherwise fetch it by name
   * @throws TFormerException in case of error
   */
  protected ComputedField(
      DataSource dataSource,
      String name, boolean create) throws TFormerException 
  {
  	// The native handle is created before the create or fetch call. If that call fails, the
  	// finally block disposes it, so a failed construction leaves no native object behind.
  	this.dataSource=dataSource;
  	this.m_jni = new JNITFormerDSComputedField(dataSource.getJNIReference());
    this.name = name;
    // This starts true, and only a TFormerException from create or fetch clears it. The finally
    // block then disposes the handle before the exception reaches the caller.
    boolean success = true;
  	try {
     	if (create) {
      	this.m_jni.TFormerRep_DSComputedField_New(name);    		
    	}
      else {
      	this.m_jni.TFormerRep_DSComputedField_FetchByName(name);   		
    	}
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
   * This takes ownership of a native object that is already positioned on an entry. The name is
   * read back from it rather than passed in, so a null object makes this constructor throw
   * "ComputedField disposed".
   */
  protected ComputedField(
      DataSource dataSource,
      JNITFormerDSComputedField computedField) throws TFormerException 
  {
  	this.dataSource = dataSource;
    this.m_jni = computedField;
    this.name = getName();
  }

  /**
   * fetches the first computed field for this data source
   * @return the first computed field object, or null if there is none
   * @throws TFormerException 
   */
  protected static ComputedField firstComputedField(
      DataSource dataSource)
    throws TFormerException
  {
  	// This handle is a fresh one, separate from any existing ComputedField, and is only kept if
  	// FetchFirst succeeds.
  	JNITFormerDSComputedField jni = 
      new JNITFormerDSComputedField(dataSource.getJNIReference());
  	// This starts false, so every failure path disposes the handle, including the swallowed "no
  	// entries" code. Any other error code is rethrown after the dispose.
  	boolean success = false;
  	try {
      jni.TFormerRep_DSComputedField_FetchFirst();
      success = true;
    }
    catch (TFormerException e) {
      // 2147647531 signals that there are no entries
      if (e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND) {
      	throw(e);
      }
    }
    finally {
      if (!success) {
        jni.dispose();
        jni = null;
      }
    }
  	
  	// This stays null only when the data source has no computed fields. Otherwise the new wrapper
  	// owns the fetched handle.
  	ComputedField computedField = null;
  	if (jni!=null) 
      computedField = new ComputedField(dataSource, jni);
  	return computedField;
  }

  /** moves to the next computed field for this data source
   * if there is no next one, NULL will be returned
   * @return the next computed field , if any
   * @throws TFormerException 
   */
  public ComputedField getNext()
      throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    ComputedField computedField=null;
    // next() yields null past the last entry. A non-null result is wrapped in its own
    // ComputedField, which is disposed independently of this one.
    JNITFormerDSComputedField jni=m_jni.next();
    if (jni!=null) {
      computedField=new ComputedField(this.dataSource, jni);
    }
  	return(computedField);
  }

  /**
   * dispose the native computed field
   * @throws TFormerException 
   */
  public void dispose()
    throws TFormerException
  {  	
    // Dispose can be called more than once. After it, every accessor throws "ComputedField
    // disposed", while dump and toString still work.
    if(m_jni!=null){
      m_jni.dispose(); 
      m_jni=null;
    }
  }
    
  /**
   * removes the currently loaded computed field from repository
   * @throws TFormerException
   */
  protected void remove()
    throws TFormerException
  {
  	if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    // This removes the entry from the repository but keeps the native handle, so the wrapper still
    // counts as live until dispose.
    this.m_jni.TFormerRep_DSComputedField_Remove();
  }

  /**
   * gets the currently loaded computed field name
   * @return name
   * @throws TFormerException 
   */
  public String getName() throws TFormerException {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
  	return(this.m_jni.TFormerRep_DSComputedField_GetName());
  }
  
  /**
   * sets the name of the computed field
   * @param name
   * @throws TFormerException
   */
  public void setName(String name)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    this.m_jni.TFormerRep_DSComputedField_SetName(name);
    // The cached name is updated only after the native rename succeeds, so a failed rename leaves
    // toString showing the old name.
    this.name = name;
  }

  /**
   * gets the descriptive comment of a computed field
   * @return comment
   * @throws TFormerException
   */
  public String getComment()
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    return m_jni.TFormerRep_DSComputedField_GetComment();
  }
  
  /**
   * sets a descriptive comment of the computed field
   * @param strComment
   * @throws TFormerException
   */
  public void setComment(String strComment)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    this.m_jni.TFormerRep_DSComputedField_SetComment(strComment);
  }

  /**
   * gets the filter expression of a computed field
   * @return filter expression
   * @throws TFormerException
   */
  public String getFilter()
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    return m_jni.TFormerRep_DSComputedField_GetFilter();
  }

  /**
   * sets a filter expression for a computed field
   * @param strFilter
   * @throws TFormerException
   */
  public void setFilter(String strFilter)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    m_jni.TFormerRep_DSComputedField_SetFilter(strFilter);
  }

  /**
   * gets the expression of a computed field
   * @return expression
   * @throws TFormerException
   */
  public String getExpression()
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    return m_jni.TFormerRep_DSComputedField_GetExpression();
  }

  /**
   * Sets the expression of a computed field
   * @param strExpression
   * @throws TFormerException
   */
  public void setExpression(String strExpression)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    this.m_jni.TFormerRep_DSComputedField_SetExpression(strExpression);
  }

  /**
   * gets the aggregation of a computed field
   * @return Aggregation
   * @throws TFormerException
   */
  public Enumerations.Aggregation getAggregation()
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    return m_jni.getAggregation();
  }
  
  /**
   * sets the aggregation of a computed field
   * @param aggregation
   * @throws TFormerException
   */
  public void setAggregation(Enumerations.Aggregation aggregation)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    m_jni.setAggregation(aggregation);
  }

  /**
   * gets the order oft he computed field within all computed fields in repository
   * @return order
   * @throws TFormerException 
   */
  public long getOrder()
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    return m_jni.TFormerRep_DSComputedField_GetOrder();
  }
  
  /**
   * sets the order oft he computed field within all computed fields in repository
   * @param order
   * @throws TFormerException
   */
  public void setOrder(long order)
    throws TFormerException
  {
    if (this.m_jni == null) {
      throw new TFormerException("ComputedField disposed");
    }
    m_jni.TFormerRep_DSComputedField_SetOrder(order);
  }

  public void dump(PrintStream s)
      throws IOException, TFormerException
  {
    s.append("ComputedField");
    s.append("\n--------------");
    // A disposed field prints a marker instead of being queried, because the getters would throw.
    if (this.m_jni==null) {
      s.append("\ndisposed");
    }
    else {
      s.append("\n       Name: "+getName());
      s.append("\n    Comment: "+getComment());
      s.append("\n Expression: "+getExpression());
      s.append("\nAggregation: "+getAggregation());
      s.append("\n     Filter: "+getFilter());
      s.append("\n      Order: "+getOrder());
    }
    s.append("\n");
  }
  
  public String toString()
  {
  	StringBuffer b=new StringBuffer();
    b.append("{");
    b.append(this.getClass().getName());
    // This uses the cached name rather than getName(), so toString never throws and still works
    // after dispose.
    b.append(" \""+this.name+'"');
    if (this.m_jni==null)
      b.append(" disposed");
    b.append("}");
    return(b.toString());
  }
}
