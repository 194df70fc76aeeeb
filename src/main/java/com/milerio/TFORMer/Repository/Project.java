package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerProject;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * The {@link Project} represents a TFORMer project.
 * 
 * <p>A TFormer project contains all resources concerning a form definition:<br/>
 * form layout, data-sources and datafields.</p>
 */
public class Project {

    // fields
    private Repository repository;
    private JNITFormerProject m_jni;
    private String name;
    

	/**
	 * Underlying constructor creating or fetching a project from the repository
	 */
    protected Project(Repository rep, String cProjectName, boolean bCreate) throws TFormerException {
    	repository = rep;
    	m_jni = new JNITFormerProject(rep.getJNIReference());
    	name = cProjectName;
    	// ok is cleared only when New or FetchByName throws, so the finally disposes the native
    	// handle only on failure before rethrowing.
    	boolean ok = true;
    	try {
	    	if(bCreate)
	    		m_jni.TFormerRep_Project_New(cProjectName);
	    	else
	    		m_jni.TFormerRep_Project_FetchByName(cProjectName);
	    } catch (TFormerException e) {
	    	ok = false;
	    	throw e;
	    } finally {
	    	if(!ok)	dispose();  	
	    }
    }

    /**
     * Underlying constructor creating a new instance given a JNI reference provided by e.g. method
     * {@link com.milerio.TFORMer.JNITFormerProject#TFormerRep_Project_FetchFirst()} 
     */
    protected Project(Repository rep, JNITFormerProject p) throws TFormerException {
    	repository = rep;
    	m_jni = p;
    	// The name is cached for toString, which never calls into native code.
    	name = getName();
    }
    
    protected static Project firstProject(final Repository rep) throws TFormerException {
		JNITFormerProject pp = new JNITFormerProject(rep.getJNIReference());
		// pp is disposed and nulled unless FetchFirst succeeds, so the not-found case returns
		// null.
		boolean ok = false;
		try {
			pp.TFormerRep_Project_FetchFirst();
			ok = true;
		} catch (TFormerException e) {
			// Any error other than "no project found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		} finally {
			if(!ok) {
				pp.dispose();
				pp = null;
			}
		}
		// Build class object if given object is not null
		return (pp!=null) ? new Project(rep, pp) : null;
	}
    
    protected static Project getGlobalProject(final Repository rep) throws TFormerException {
		JNITFormerProject pp = new JNITFormerProject(rep.getJNIReference());
		// Same cleanup as firstProject: pp is always disposed when FetchGlobal throws, whether the
		// error is rethrown or yields null.
		boolean ok = false;
		try {
			pp.TFormerRep_Project_FetchGlobal();
			ok = true;
		} catch (TFormerException e) {
			// Any error other than "no project found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		} finally {
			if(!ok) {
				pp.dispose();
				pp = null;
			}
		}
		// Build class object if given object is not null
		return (pp != null) ? new Project(rep, pp) : null;
	}
    
    
    /**
     * Frees up underlying TFormer resources
     */
	public void dispose() throws TFormerException {
		if(m_jni != null) {
			m_jni.dispose();
			// Nulling makes dispose safe to repeat and makes every later accessor throw.
			m_jni = null;
		}
	}

    /**
     * Removes this project from the repository
     */
    protected void remove() throws TFormerException {
    	// Unlike Printer.remove, this throws when the project was disposed.
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	m_jni.TFormerRep_Project_Remove();  
    }
    
    /**
     * Get the first data source added to this project.
     */
    public DataSource getFirstDataSource() throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	
    	return DataSource.firstDataSource(this);
    }
    
    /**
     * Fetch the next project from the repository following this project
     * return new {@link Project} or={@code null} if there are no more projects
     */
    public Project getNext() throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	JNITFormerProject nxtProject = m_jni.next();
    	// The caller gets a separate Project and must dispose both it and this one.
    	return nxtProject==null ? null : new Project(repository, nxtProject);
    }

    
	/**
	 * Get underlying JNI reference
	 */
	protected JNITFormerProject getJNIReference() { return m_jni; }
    
	/**
	 * Get the repository this project belongs to
	 */
	public Repository getRepository() {return repository;}

	/**
	 * Get the name of this project
	 */
	public String getName() throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		return m_jni.TFormerRep_Project_GetName();
	}
	
	/**
	 * Set a new name for this Project.<br/>
	 */
	public void setName(String cName) throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		m_jni.TFormerRep_Project_SetName(cName); 
		// The cached name used by toString is updated only after the native rename succeeded.
		name = cName;
	}

	/**
	 * Get the description of this project
	 */
	public String getDescription() throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		return m_jni.TFormerRep_Project_GetDescription();
	}
	
	/**
	 * Set a new description for this project
	 */
	public void setDescription(String cDescription) throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		m_jni.TFormerRep_Project_SetDescription(cDescription);
	}
	
	/**
	 * Get the default directory of this project
	 */
	public String getDefaultDirectory() throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		return m_jni.TFormerRep_Project_GetDefaultDirectory();
	}
	
	/**
	 * Get the comment of this project
	 */
	public String getComment() throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		return m_jni.TFormerRep_Project_GetComment();
	}
	
	/**
	 * Set a comment for this project
	 */
	public void setComment(String cComment) throws TFormerException {
		if(m_jni == null) throw new TFormerException("disposed Project");
		m_jni.TFormerRep_Project_SetComment(cComment);
	}
    
    /**
     * Get a {@link FormLayout} given it's name
     */
    public FormLayout getFormLayout(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	
    	// Null pointers are not accepted
    	if(cName == null) return null; 
    	
    	// A FormLayout that is not found gives null. Every other error code is rethrown.
    	try {
    		return new FormLayout(this, cName, false);
		} catch (TFormerException e) {
			// Any error other than "not found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		}
		return null;
    }
    
	/**
     * Add a new {@link DataField} to this project
     */
    public DataField addDataField(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	return new DataField(this, cName, true);
    }
    
    /**
     * Add a new {@link DataSource} to this project
     */
    public DataSource addDataSource(com.milerio.TFORMer.Enumerations.DataSourceType dsType, String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
		// A null dsType throws NullPointerException from this switch, before any native call.
		switch(dsType) {
			case CSV: 	return new DataSourceCsv(this, cName);
			case ODBC: 	return new DataSourceOdbc(this, cName);
			case XML: 	return new DataSourceXml(this, cName);
			default:
				throw new TFormerException("Unsupported datasource type " + dsType);
		}
    }
      
    /**
     * Returns a copy of the {@link DataSource} by the given name or={@code null} if it doesn't exist
     */
    public DataSource getDataSource(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	return DataSourceFactory.createAsCopy(this, cName);
    }

    /**
     * Remove the given data source from the repository
     */
    public void removeDataSource(DataSource dataSource) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	dataSource.remove();
    }
    
    /**
     * Remove the data source with the given name from the repository
     */
    public void removeDataSource(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	// A missing data source is turned into an exception instead of a silent no-op.
    	DataSource ds = getDataSource(cName);
    	if(ds == null)
    		throw new TFormerException("Data source " + cName + " doesn't exist");
    	// The looked-up copy is owned here, so it is disposed whether remove succeeds or throws.
    	try {
    		ds.remove();
    	} finally {
    		ds.dispose();
    		ds = null;
    	}
    }
    
    /**
     * Returns a copy of the {@link DataField} by the given name or={@code null} if it doesn't exist
     */
    public DataField getDataField(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	
    	// A missing field gives null. Other error codes are rethrown.
    	try {
    		return new DataField(this, cName, false);
		} catch (TFormerException e) {
			// Any error other than "not found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		}
		return null;
    }
    
	/**
	 * Get total number of {@link DataField}s
	 */
    public int getNumberOfDataFields() throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
		return m_jni.TFormerRep_Variables_Count();
	}
	
	/**
	 * Get total number of {@link FormLayout}s
	 */
	public int getNumberOfFormLayouts() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Project disposed");
		return m_jni.TFormerRep_Forms_Count();
	}

	/**
	 * Get total number of {@link DataSource}s
	 */
	public int getNumberOfDataSources() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Project disposed");
		// The cast narrows the native count to int.
		return (int)m_jni.TFormerRep_DataSources_Count();
	}
    
	
   /**
    * Add a new {@link FormLayout} to the project 
    */
    public FormLayout addFormLayout(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	return new FormLayout(this, cName, true);
    }

    /**
     * Removes a {@link FormLayout} from the project
     */
    public void removeFormLayout(FormLayout formLayout)throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	formLayout.remove();
    }
    
    /**
     * Removes a {@link FormLayout} from the project
     */
    public void removeFormLayout(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	// A null name makes getFormLayout return null, which ends up as the "doesn't exist"
    	// exception below.
    	FormLayout fl = getFormLayout(cName);
    	if(fl == null)
    		throw new TFormerException("FormLayout " + cName + " doesn't exist");
    	// fl is disposed even when remove throws.
    	try {
    		fl.remove();
    	} finally {
    		fl.dispose();
    		fl = null;
    	}
    }

    /**
     * Removes the given {@link DataField} from this project
     */
    public void removeDataField(DataField dataField)throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	// Any failure, whatever its type or error code, is reported as this one TFormerException
    	// message.
    	try {
    		dataField.remove();
    	} catch (Exception e) {
    		throw new TFormerException("Cannot remove a Data-Field from the Project.");
    	} 
    }
    
    /**
     * Removes a {@link DataField} with the given name from this project
     */
    public void removeDataField(String cName) throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	// getDataField returns null when the field is absent, and that is reported as an exception
    	// here.
    	DataField df = getDataField(cName);
    	if(df == null)
    		throw new TFormerException("Data field " + cName + " doesn't exist");
    	// df is disposed even when remove throws.
    	try {
    		df.remove();
    	} finally {
    		df.dispose();
    		df = null;
    	}
    }
    
    /**
     * Returns a copy of the first {@link DataField} of this project
     */
    public DataField getFirstDataField() throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	return DataField.firstDataField(this);
    }
    
    /**
     * Returns a copy of the first {@link FormLayout} of this project
     */
    public FormLayout getFirstFormLayout() throws TFormerException {
    	if(m_jni == null) throw new TFormerException("Project disposed");
    	return FormLayout.firstForm(this); 
    }

    /**
     * Dumps a predefined set of information to print stream
     */
	public void dump(final PrintStream ps) throws IOException, TFormerException {
		ps.append("Project").append("\n-------------");
		if(m_jni == null) {
			ps.append("\ndisposed");
		} else {
	        ps.append("\n            Name: " + getName());
	        ps.append("\n     Description: " + getDescription());
	        ps.append("\n         Comment: " + getComment());
	        ps.append("\nDefaultDirectory: " + getDefaultDirectory());
	        DataField vs = null;
	        DataField df = DataField.firstDataField(this);
	        // The printed total comes from the native count, while the list below walks the field
	        // chain separately. The two are not checked against each other.
	        int iCount = getNumberOfDataFields();
	        ps.append("\n Tot. DataFields: " + iCount);
	        // Each step fetches the next field before the finally disposes the current one, then
	        // advances. If getNext throws, the current field is still disposed. Indices below 10
	        // get one extra space, so "Field 9" and "Field 10" line up.
	        for(int i = 1; df != null; i++) 
	        try { 
	        	ps.append((i < 10 ? "\n         " : "\n        ") + "Field " + i);
	        	ps.append(": " + df.getName());
				vs = df.getNext();
			} catch (TFormerException e) {
				throw e;
			} finally {
				if(df != null) df.dispose();
				df = vs;
			}
	        
	        FormLayout fs = null;
	        FormLayout ff = FormLayout.firstForm(this);
	        iCount = getNumberOfFormLayouts();
	        
	        ps.append("\n      Tot. Forms: " + iCount);
	        // Same walk as the fields: the next form is fetched first, then the current one is
	        // disposed in the finally, whether or not getNext succeeded.
	        for(int i = 1; ff != null; i++) 
	        try { 
	        	ps.append((i < 10 ? "\n          " : "\n         ") + "Form " + i);
	        	ps.append(": " + ff.getName());
	        	fs = ff.getNext();
			} catch (TFormerException e) {
				throw e;
			} finally {
				if(ff != null) ff.dispose();
				ff = fs;
			}
			ps.append("\n");
		}
	}
	

    /** Returns the class name and the name of the Project */
    public String toString() {
        StringBuffer sb = new StringBuffer();
	    // Only the cached name is used, so toString never throws and still works on a disposed
	    // Project.
	    sb.append("{").append(this.getClass().getName()+ " \"" + name + "\"");
	    if(m_jni == null) sb.append(" disposed");
        sb.append("}");
        return sb.toString();
    }
}
