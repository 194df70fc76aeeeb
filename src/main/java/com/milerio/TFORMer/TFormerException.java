package com.milerio.TFORMer;

/**
 * Exception as all internal exceptions of TFormer
 */
public class TFormerException extends Exception {
	
	/**
	 * Codes are kept as hex strings. getErrorCode expects a two-character prefix before the
	 * digits.
	 */
	private static final long serialVersionUID = 6335284283383919180L;
	public static final long ERR_OK = 0L;
	public static final long ERR_OBJECT_NOT_FOUND = 4312L;
	/**
	 * This value is above Integer.MAX_VALUE, which is why the codes are long.
	 */
	public static final long ERR_ELEMENT_NOT_FOUND = 2147647531L;
	private String code;
	private String information;
	private String sourceReference;

	/**
	 * Constructor
	 * 
	 * @param strMessage the error message 
	 */			
	public TFormerException(String strMessage) {
		super(strMessage);
	}

	/**
	 * Constructor, ErrorCode set
	 * 
	 * @param strMessage the error message
	 * @param ulErrorCode the code for the error 
	 */		
	public TFormerException(String strMessage, int ulErrorCode) {
		super(strMessage);
		// The int is read as unsigned 32 bits and written with the "0x" prefix that getErrorCode
		// skips, so (int) 0x8002802B reads back as 2147647531.
		code = "0x" + Integer.toHexString(ulErrorCode);
	}

	/**
	 * Constructor with cause
	 * 
	 * @param message the error message
	 * @param cause error to produce current error 
	 */		
	public TFormerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor
	 * 
	 * @param strErrorCode the Errorcode as String (found on a lower level); necessary for a correct hex transform
	 * @param strMessage the error message 
	 * @param strInformation further Information about error
	 * @param strSourceReference details about source of error 
	 */		
	public TFormerException(String strErrorCode, String strMessage, String strInformation, String strSourceReference) {
		// A null or empty message gives "Occurred error <code>". Otherwise the result is "msg
		// (code <code>)". Information and source are appended with a space when they are non-null.
		super(
				((strMessage != null) && (!strMessage.equals("")) ? strMessage + " (code " + strErrorCode + ")" : "Occurred error " + strErrorCode)
						+ (strInformation == null ? "" : " " + strInformation)
						+ (strSourceReference == null ? "" : " " + strSourceReference));
		code = strErrorCode;
		information = strInformation;
		sourceReference = strSourceReference;
	}

	/**
	 * Get a further information of an error.
	 */
	public String getInformation() {
		return information;
	}

	/**
	 * Get the source reference of an error.
	 */
	public String getSourceReference() {
		return sourceReference;
	}

	/**
	 * Returns the Win32 error code as number.
	 */
	public long getErrorCode() {
		// The first two characters of the code are skipped, the rest is parsed as hex
		if ((this.code == null) || (this.code.length() < 3)) {
			return 0;
		} 
		// Example: "0x10D8" parses as 4312. Codes shorter than three characters give 0.
		return Long.parseLong(this.code.substring(2), 16);
	}

	public String getWin32ErrorCode() {
		return code;
	}
	
	/**
	 * Checks whether the Win32 error code has been set.
	 * 
	 * @return whether the Win32 error code has been set
	 */
	public boolean isErrorCodeSet() {
		return code != null;
	}
	
}
