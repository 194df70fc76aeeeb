/*
 * Loads the TFORMer JNI native library and reports the package's manifest version. The constructor
 * tries library names in a fixed order and throws TFormerException when none loads. getInstance
 * keeps the first instance that is built successfully and returns it on later calls.
 */
package com.milerio.TFORMer;

public class JTFormerLibrary 
{
    /**
     * The 32-bit names are the same string, as are the 64-bit names, so the four load attempts
     * cover only two distinct names.
     */
    private static final String TFORMER_RELEASE_DLL_32 = "TFORMer8JNI";
    private static final String TFORMER_DEBUG_DLL_32 = 	"TFORMer8JNI";
    private static final String TFORMER_RELEASE_DLL_64 = "TFORMer8JNIx64";
    private static final String TFORMER_DEBUG_DLL_64 = 	"TFORMer8JNIx64";

	private static JTFormerLibrary instance = null;
	
	/**
	 * If the constructor throws, instance stays null, so the next call tries to load the library
	 * again.
	 */
	public static JTFormerLibrary getInstance() throws TFormerException
	{
		if(instance == null) {
			instance = new JTFormerLibrary();
		}
		return instance;
	}
	
	private JTFormerLibrary() throws TFormerException
	{
		try {
			System.loadLibrary(TFORMER_RELEASE_DLL_32);
			}
		catch(UnsatisfiedLinkError x) 
		{
			try {
				System.loadLibrary(TFORMER_DEBUG_DLL_32);
			}
			catch (UnsatisfiedLinkError y) 
			{
				try {
					System.loadLibrary(TFORMER_RELEASE_DLL_64);
				}
				catch(UnsatisfiedLinkError z) 
				{
					try 
					{
						System.loadLibrary(TFORMER_DEBUG_DLL_64);
					}
					catch (UnsatisfiedLinkError v) 
					{
						// Thrown inside a catch clause, so the trailing catch (Throwable) does not
						// rewrap it; the message includes the searched java.library.path.
						throw new TFormerException("No JNITFORMer library found in java.library.path (" + System.getProperty("java.library.path") +")", v);
					}
				}
			}
		}
        catch (Throwable t)
        {
            // Catches failures of the first loadLibrary call other than UnsatisfiedLinkError, such
            // as SecurityException.
            throw new TFormerException("Unexpected error in reading JNITFORMer library", t);
        }
	}
	
    /**
     * Joins the specification and implementation versions with a hyphen: for example "8.0" and
     * "12" give "8.0-12". A missing implementation version appends "null".
     */
    public String getVersion() 
    {
        // Gets TFORMer build version via the package manifest.
        String version = JTFormerLibrary.class.getPackage().getSpecificationVersion();
        if(version == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(version).append('-');
        sb.append(JTFormerLibrary.class.getPackage().getImplementationVersion());

        return sb.toString();
    }
}
