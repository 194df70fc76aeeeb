package com.milerio.TFORMer;

/**
 * Utility class binding the JNITFORMer_XXX native libraries
 *
 * NOTE: the native library to load is searched in java.library.path, as
 * java.lang.System.loadLibrary() is used.
 */
public class JTFormerLibrary {
    // Release version of the DLL
    private static final String TFORMER_RELEASE_DLL_32 = "TFORMer75JNI";
    // Debug version of the DLL
    private static final String TFORMER_DEBUG_DLL_32 = "TFORMer75JNID";
    // Release version of the x64 DLL
    private static final String TFORMER_RELEASE_DLL_64 = "TFORMer75JNIx64";
    // Debug version of the x64 DLL
    private static final String TFORMER_DEBUG_DLL_64 = "TFORMer75JNIx64D";

    // The unique instance of the utility class
    private static JTFormerLibrary instance = null;

    /**
     * Get the unique instance of the JTFormerLibrary, which binds the TFORMer
     * native library.
     *
     * @return The JTFormerLibrary instance
     * @throws TFormerException
     *             The TFORMer native library is not available in the
     *             java.library.path.
     */
    public static JTFormerLibrary getInstance() throws TFormerException {
        // The first successful call loads the native library and caches the instance. If loading
        // fails, instance stays null, so the next call tries to load again.
        if (instance == null) {
            instance = new JTFormerLibrary();
        }
        return instance;
    }

    /** Loads the native library */
    private JTFormerLibrary() throws TFormerException {
        try {
            // Names are tried in a fixed order: debug 32-bit, release 32-bit, debug x64, release
            // x64. The first one that loads wins, and an UnsatisfiedLinkError only moves on to the
            // next name.
            System.loadLibrary(TFORMER_DEBUG_DLL_32);
        } catch (UnsatisfiedLinkError e1) {
            try {
                System.loadLibrary(TFORMER_RELEASE_DLL_32);
            } catch (UnsatisfiedLinkError e2) {
                try {
                    System.loadLibrary(TFORMER_DEBUG_DLL_64);
                } catch (UnsatisfiedLinkError e3) {
                    try {
                        System.loadLibrary(TFORMER_RELEASE_DLL_64);
                    } catch (UnsatisfiedLinkError e4) {
                        // Reached only when all four names fail. The message includes the searched
                        // path.
                        throw new TFormerException("No JNITFORMer library found "
                                + "in java.library.path (" + System.getProperty("java.library.path") + ")", e4);
                    }
                }
            }
        } catch (Throwable t) {
            // Any other error raised while loading is wrapped in a TFormerException.
            throw new TFormerException("Unexpected error in reading JNITFORMer library", t);
        }
    }

    /** Return the version of this java library */
    public String getVersion() {
        String specVersion = getClass().getPackage().getSpecificationVersion();
        // Versions come from the package manifest. Without a specification version the result is
        // null.
        if (specVersion == null) {
            return null;
        }
        // For example, specification "1.0" and implementation "42" give "1.0-42".
        StringBuffer version = new StringBuffer();
        version.append(specVersion);
        version.append('-');
        version.append(getClass().getPackage().getImplementationVersion());
        return version.toString();
    }
}
