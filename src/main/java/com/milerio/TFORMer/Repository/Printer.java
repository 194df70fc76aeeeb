package com.milerio.TFORMer.Repository;

import com.milerio.TFORMer.JNITFormerPrinter;
import com.milerio.TFORMer.TFormerException;

import java.io.IOException;
import java.io.PrintStream;

/**
 * {@link Printer} represents a Printer saved in the repository 
 */
public class Printer {
	private Repository repository;
	private JNITFormerPrinter m_jni;
	private String name;
	
	/**
	 * Underlying constructor creating or fetching a Printer from the repository
	 */
	protected Printer(Repository rep, String cPrinterName, boolean newPrinter) throws TFormerException {
		repository = rep;
		m_jni = new JNITFormerPrinter(rep.getJNIReference());
		name = cPrinterName;
		// ok starts true and is cleared only in the catch, so the finally disposes the native
		// handle only when the create or fetch failed. The caller never receives an object to
		// dispose in that case.
		boolean ok = true;
		try {
			if(newPrinter)
	    		m_jni.TFormerRep_Printer_New(cPrinterName);
	    	else
	    		m_jni.TFormerRep_Printer_FetchByName(cPrinterName);
		} catch (TFormerException e) {
			ok = false;
			throw e;
		} finally {
			if(!ok) dispose();
		}
	}

	
	/**
	 * Underlying constructor creating a new instance given a JNI reference provided by e.g. method
	 * {@link com.milerio.TFORMer.JNITFormerPrinter#TFormerRep_Printer_FetchFirst()}
	 */
	protected Printer(Repository rep, JNITFormerPrinter p) throws TFormerException {
		repository = rep;
		m_jni = p;
		// The name is cached here so toString can still show it after dispose, without calling
		// into native code. If that fails, the handle is released before the exception leaves.
		try {
			name = getName();
		} catch (TFormerException e) {
			dispose();
			throw e;
		}
	}

	protected static Printer firstPrinter(final Repository rep) throws TFormerException {
		JNITFormerPrinter pp = new JNITFormerPrinter(rep.getJNIReference());
		// ok becomes true only after the fetch succeeds. Otherwise the finally disposes pp and
		// nulls it, and that null becomes the return value.
		boolean ok = false;
		try {
			pp.TFormerRep_Printer_FetchFirst();
			ok = true;
		} catch (TFormerException e) {
			// Any error other than "no printer found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		} finally {
			if(!ok) {
				pp.dispose();
				pp = null;
			}
		}
		
		// Build class object if given object is not null
		return (pp!=null) ? new Printer(rep, pp) : null;
	}
	
	protected static Printer getDefaultPrinter(final Repository rep) throws TFormerException {
		JNITFormerPrinter pp = new JNITFormerPrinter(rep.getJNIReference());
		// Same pattern as firstPrinter: a failed fetch always disposes pp, and only the error code
		// below turns into null.
		boolean ok = false;
		try {
			pp.TFormerRep_Printer_FetchDefault();
			ok = true;
		} catch (TFormerException e) {
			// Any error other than "no printer found" is passed on
			if(e.getErrorCode() != TFormerException.ERR_ELEMENT_NOT_FOUND)
				throw e;
		} finally {
			if(!ok) {
				pp.dispose();
				pp = null;
			}
		}
		
		// Build class object if given object is not null
		return (pp!=null) ? new Printer(rep, pp) : null;
	}

	public Printer getNext()throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		// A null from next() ends the walk. Otherwise a separate wrapper is returned, and this
		// Printer stays owned by the caller.
		JNITFormerPrinter nxtPrinter = m_jni.next();
		return nxtPrinter==null ? null : new Printer(repository, nxtPrinter);
	}
	
	public void dispose() throws TFormerException {
		if(m_jni != null) {
			m_jni.dispose();
			// Nulling makes dispose safe to call twice, and later accessors throw "Printer
			// disposed".
			m_jni = null;
		}
	}
	
	protected void remove() throws TFormerException {
		// On a disposed printer remove does nothing, while the accessors throw.
		if(m_jni == null) return;
		m_jni.TFormerRep_Printer_Remove();
	}

	
	/**
	 * Get the comment of this printer 
	 */
	public String getComment() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		return m_jni.TFormerRep_Printer_GetComment();
	}
	
	/**
	 * Set a comment on this printer
	 */
	public void setComment(final String cComment) throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		m_jni.TFormerRep_Printer_SetComment(cComment);
	}
	
	/**
	 * Get the device name of this printer
	 */
	public String getDeviceName() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		return m_jni.TFormerRep_Printer_GetDeviceName();
	}
	
	/**
	 * Set a device name for this printer
	 */
	public void setDeviceName(final String cDeviceName) throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		m_jni.TFormerRep_Printer_SetDeviceName(cDeviceName);
	}
	
	/**
	 * Get the name of this printer
	 */
	public String getName() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		return m_jni.TFormerRep_Printer_GetName();
	}
	
	/**
	 * Set a name for this printer.
	 */
	public void setName(final String cName) throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		m_jni.TFormerRep_Printer_SetName(cName);
		// The cached name changes only after the native rename returned without throwing.
		name = cName;
	}
	
	
	/** 
	 * Get the printer device type
	 */
	public int getPrinterDeviceType() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		return m_jni.TFormerRep_Printer_GetDeviceType();
	}
	
	/** 
	 * Set the printer device type
	 */
	public void setPrinterDeviceType(int iDeviceType) throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		m_jni.TFormerRep_Printer_SetDeviceType(iDeviceType);
	}
	
	/** 
	 * Returns TRUE if this printer is the default printer of the TFORMer printer management
	 */
	public boolean isDefault() throws TFormerException {
		if(m_jni == null) throw new TFormerException("Printer disposed");
		return m_jni.TFormerRep_Printer_IsDefaultPrinter();
	}
	
	public void dump(final PrintStream ps) throws IOException, TFormerException {
		ps.append("Printer").append("\n--------------");
		if(m_jni == null) {
			ps.append("\ndisposed");
		} else {
	        ps.append("\n      Name: " + getName());
	        ps.append("\n   Comment: " + getComment());
	        ps.append("\n IsDefault: " + isDefault());
	        ps.append("\nDeviceName: " + getDeviceName());
	        ps.append("\nDeviceType: " + getPrinterDeviceType());
		}
		ps.append("\n");
	}
	
	/** Returns the class name and the name of the Printer*/
    public String toString() {
        // toString reads only cached fields, so it works on a disposed Printer.
        StringBuffer sb = new StringBuffer();
	    sb.append("{").append(this.getClass().getName()+ " \"" + name + "\"");
	    if(m_jni == null) sb.append(" disposed");
        sb.append("}");
        return sb.toString();
    }

}
