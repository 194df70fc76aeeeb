/*
 * Loads the native engine library through a lazily created singleton. The private constructor
 * tries four library names with System.loadLibrary in a fixed order and stops at the first one
 * that loads. The first getInstance call creates the instance, and later calls return it.
 * getVersion reads only the package manifest versions and uses no native code.
 */
package com.milerio.TFORMer;

public class JTFormerLibrary {

	// CONSTANTS
	private static final String TFORMER_RELEASE_DLL_32 = "TFORMer9JNI";
	private static final String TFORMER_DEBUG_DLL_32 = "TFORMer9JNI";
	private static final String TFORMER_RELEASE_DLL_64 = "TFORMer9JNIx64";
	private static final String TFORMER_DEBUG_DLL_64 = "TFORMer9JNIx64";

	// PRIVATE MEMBER VARIABLES
	private static JTFormerLibrary instance = null;

	// PUBLIC METHODS
	public static JTFormerLibrary getInstance() throws TFormerException {
		// A constructor that throws leaves instance null, so the next call runs the whole load
		// sequence again.
		if (instance == null) {
			instance = new JTFormerLibrary();
		}
		return instance;
	}

	private JTFormerLibrary() throws TFormerException {
		try {
			// Each failed name falls through to the next nested attempt. The not-found exception,
			// which reports java.library.path, is thrown only after the fourth name also fails.
			System.loadLibrary(TFORMER_RELEASE_DLL_32);
		} catch (UnsatisfiedLinkError e) {

			try {
				System.loadLibrary(TFORMER_DEBUG_DLL_32);
			} catch (UnsatisfiedLinkError ex) {

				try {
					System.loadLibrary(TFORMER_RELEASE_DLL_64);
				} catch (UnsatisfiedLinkError be) {

					try {
						System.loadLibrary(TFORMER_DEBUG_DLL_64);
					} catch (UnsatisfiedLinkError be64) {
						throw new TFormerException("No JNITFORMer library found in java.library.path ("
								+ System.getProperty("java.library.path") + ")", be64);
					}

				}

			}

		} catch (Throwable t) {
			// This handler covers errors other than UnsatisfiedLinkError from the first attempt.
			// Exceptions thrown inside the nested handlers above leave the constructor unchanged.
			throw new TFormerException("Unexpected error in reading JNITFORMer library", t);
		}
	}

	/**
	 * Returns the package specification version followed by '-' and the
	 * package implementation version, or null if no specification version is
	 * available.
	 */
	public String getVersion() {
		String specVersion = JTFormerLibrary.class.getPackage().getSpecificationVersion();
		if (specVersion == null) {
			return null;
		}

		StringBuffer version = new StringBuffer();
		version.append(specVersion);
		version.append('-');
		// A missing implementation version is appended as the text null. For example,
		// specification 9.0 and implementation 12 give 9.0-12.
		version.append(JTFormerLibrary.class.getPackage().getImplementationVersion());
		return version.toString();
	}

}
