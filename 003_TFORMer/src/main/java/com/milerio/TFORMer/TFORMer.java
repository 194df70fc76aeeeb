package com.milerio.TFORMer;

import java.io.File;

public class TFORMer
{
    /**
     * A single native session shared by all static calls, created by whichever call needs it
     * first.
     */
    private static JNITFormer m_Instance;
    
    public static void license(String licensee, Enumerations.ELicenseKind nKind, int nNetVersionCount, String licenseString) throws TFormerException
    {
        if (m_Instance == null)
        {
            m_Instance = new JNITFormer();
        }
        // A null kind is sent as the Invalid ordinal.
        int kind = nKind == null ? Enumerations.ELicenseKind.Invalid.ordinal() : nKind.ordinal();
        m_Instance.TFormer_License(licensee, kind, nNetVersionCount, licenseString);
    }
    
    public static boolean isDesignerAvailable() throws TFormerException
    {
        if (m_Instance == null)
        {
            m_Instance = new JNITFormer();
        }
        return m_Instance.TFormer_IsDesignerAvailable();
    }
    
    public static File getExampleFile(String dir, String name)
    {
        StringBuffer buf = new StringBuffer();
        
        String version = TFORMer.class.getPackage().getSpecificationVersion();
        // Classes loaded without a manifest have no specification version: this release's is used.
        if (version == null)
        {
            version = "8.0";
        }
        // The TFORMERSAMPLES system property takes precedence over the platform default folder.
        String langPath = System.getProperty("TFORMERSAMPLES");
        if (langPath != null && langPath.length() > 0)
        {
            buf.append(langPath);
        }
        else
        {
            String osname = System.getProperty("os.name");
            // Mac OS X is checked first because it also uses '/' as the separator and would
            // otherwise take the generic path.
            if (osname.equals("Mac OS X"))
            {
                buf.append("/Library/Frameworks/TFORMer.framework/Versions/" + version + "/Resources/Examples");
            }
            else if (File.separatorChar == '/')
            {
                buf.append("/usr/local/share/TFORMer8/Examples");
            }
            else if (osname.equals("Windows Vista"))
            {
                // Uses the first three characters of the specification version, e.g. "8.0.1" gives
                // "8.0". This throws when the version is shorter than three characters.
                buf.append("C:\\ProgramData\\TEC-IT\\TFORMer\\" + version.substring(0, 3) + "\\Examples");
            }
            else
            {
                buf.append(System.getProperty("user.home") + "\\..\\All Users\\Application Data\\TEC-IT\\TFORMER\\" + version.substring(0, 3) + "\\Examples");
            }
        }
        // dir and name are appended only when non-empty, each after a separator.
        if (dir != null && dir.length() > 0)
        {
            buf.append(File.separator);
            buf.append(dir);
        }
        if (name != null && name.length() > 0)
        {
            buf.append(File.separator);
            buf.append(name);
        }
        return new File(buf.toString());
    }
    
    /**
     * Runs for each TFORMer object, yet disposes the static session shared by all of them; the next
     * static call creates a new one.
     */
    @Override
    public void finalize() throws Throwable
    {
        if (m_Instance != null)
        {
            m_Instance.dispose();
            m_Instance = null;
        }
        super.finalize();
    }
}
