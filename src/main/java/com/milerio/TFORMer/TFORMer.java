package com.milerio.TFORMer;

import java.io.File;

/**
 * Static entry points that share one lazily created JNITFormer.
 */
public class TFORMer {

	// MEMBER VARIABLES
	private static JNITFormer m_Instance;

	// PUBLIC METHODS

	/**
	 * Applies the license
	 * 
	 * @param user
	 *            User name
	 * @param company
	 *            Company name
	 * @param kind
	 *            Kind of license
	 * @param license
	 *            License to be applied
	 * @throws TFormerException
	 */
	public static void license(String user, String company, Enumerations.ELicenseKind kind, int number_seats, String validLicensePackage,
			String license, String licenseID) throws TFormerException {
		// Every static method creates the shared instance on first use, so any of them may be the
		// first call.
		if (m_Instance == null) {
			m_Instance = new JNITFormer();
		}
		// A null kind is sent as ordinal 0. Ordinals go to native code, so the enum declaration
		// order must not change.
		int intLicenseKind = 0;
		if (kind != null) {
			intLicenseKind = kind.ordinal();
		}
		m_Instance.TFormer_License(user, company, intLicenseKind, number_seats, validLicensePackage, license, licenseID);

	}

	/**
	 * Applies the license file
	 * 
	 * @param fileName
	 *            License file
	 * @throws TFormerException
	 */
	public static void licenseFile(String fileName) throws TFormerException {
		if (m_Instance == null) {
			m_Instance = new JNITFormer();
		}
		m_Instance.TFormer_LicenseFile(fileName);
	}

	/**
	 * Applies a license given as base64 string
	 * 
	 * @param base64 The license content as base64 string
	 * @throws TFormerException
	 */
	public static void licenseBase64(String base64) throws TFormerException {
		if (m_Instance == null) {
			m_Instance = new JNITFormer();
		}
		m_Instance.TFormer_LicenseBase64(base64);
	}

	/** Checks whether the designer is available. */
	public static boolean isDesignerAvailable() throws TFormerException
	{
		if ( m_Instance == null )
		{
			m_Instance = new JNITFormer();
		}
		return m_Instance.TFormer_IsDesignerAvailable();
	}

	/** Gets the filename of a TFORMer Example file 
	 *  @return File containing the path of the specific file */
	public static File getExampleFile(String strProjectName, String strFilename) {
		StringBuffer strExampleFilename = new StringBuffer();

		String strVersion = TFORMer.class.getPackage().getSpecificationVersion();
		// Classes loaded without a manifest have no specification version: this release's is used.
		if (strVersion == null) {
			strVersion = "9.0";
		}

		// TFORMERSAMPLES, when set and non-empty, replaces the platform default path.
		String strExamplePath = System.getenv("TFORMERSAMPLES");

		if (strExamplePath != null && strExamplePath.length() > 0) {
			strExampleFilename.append(strExamplePath);
		} else {
			String strOs = System.getProperty("os.name").toLowerCase();

			if (strOs.contains("win")) {
				// This keeps the first three characters of the spec version, for example "9.0.1"
				// becomes "9.0". It requires a spec version at least three characters long.
				strExampleFilename.append("C:\\ProgramData\\TEC-IT\\TFORMer\\"
						+ strVersion.substring(0, 3)
						+ "\\Examples");
			} else if (strOs.contains("mac")) {
				strExampleFilename.append("/Library/Frameworks/TFORMer.framework/Versions/" + strVersion + "/Resources/Examples");
			} else if (strOs.contains("linux") || File.separatorChar == '/') {
				strExampleFilename.append("/usr/local/share/TFORMer9/Examples");
			}
		}

		// Null or empty parts are skipped, so no doubled separator is added.
		if (strProjectName != null && strProjectName.length() > 0) {
			strExampleFilename.append(File.separator);
			strExampleFilename.append(strProjectName);
		}

		if (strFilename != null && strFilename.length() > 0) {
			strExampleFilename.append(File.separator);
			strExampleFilename.append(strFilename);
		}

		return new File(strExampleFilename.toString());
	}

	/** The shared instance is disposed; the next static call creates a new one. */
	@Override
	public void finalize() throws Throwable {
		if (m_Instance != null) {
			m_Instance.dispose();
			m_Instance = null;
		}
		super.finalize();
	}
}
