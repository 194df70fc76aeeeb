/*
 * A command-line front end that turns program arguments into the settings of one Job and then
 * prints it. main builds a single instance; ParseArgs walks the arguments and hands each one to
 * parseParam. parseParam works as a small state machine: a dash argument records itself in the
 * static sPrevArg and resets uiArgCount, and each plain argument after it is read into an instance
 * field according to that last flag. executeTFPrint then reads only those fields to pick the form,
 * build a data source, choose file or device output, print and dispose of the job. Several bad
 * inputs end the JVM with System.exit instead of throwing.
 */
package com.milerio.TFPrint;

import com.milerio.TFORMer.Enumerations;
import com.milerio.TFORMer.JTFormerConstants;
import com.milerio.TFORMer.Printing.DataSource;
import com.milerio.TFORMer.Printing.DataSourceCsv;
import com.milerio.TFORMer.Printing.DataSourceOdbc;
import com.milerio.TFORMer.Printing.DataSourceXml;
import com.milerio.TFORMer.Printing.Job;
import com.milerio.TFORMer.TFormerException;

/**
 * Holds the parsed settings as instance state; fields start at null or the shown defaults and stay
 * so unless the matching flag is given, and executeTFPrint tests them for null to decide what to
 * configure.
 */
public class JTFPrint implements TFPrintText, JTFormerConstants {

    /**
     * Previous flag parameter (name without leading dash)
     */
    private static String sPrevArg;

    /**
     * Number of values already read for the previous flag parameter
     */
    private static int uiArgCount;

    /**
     * Repository String
     */
    private String Repository = null;

    /**
     * Project String
     */
    private String Project = null;

    /**
     * Form String
     */
    private String Form = null;

    /**
     * Output string (Device or File)
     */
    private String OutputDevOrFile = null;

    /**
     * Clear fields on each record
     */
    private boolean ClearFieldsOnEachRecord = true;

    /**
     * Translate escape sequences boolean
     */
    private boolean TranslateEscapeSequences = false;

    /**
     * Print Text when Executed boolean
     */
    private boolean PrintTextWhenExecuted = true;

    /**
     * Printer Type enumeration object
     */
    private Enumerations.EPrinterType OutputType;

    /**
     * XSLT String for filetransformation file.
     */
    private String XSLTFile = null;

    /**
     * Source data String file
     */
    private String DataFile = null;

    /**
     * Chosen by -DT. While it stays NONE, executeTFPrint exits if any data input was given (a -D
     * file, an XSLT file, or both DSN and SQL), and builds no data source otherwise.
     */
    private EDataType dataFileType = EDataType.NONE;

    /**
     * Field Separator for TEXT Files
     */
    private char Separator = ',';

    /**
     * Field Qualifier for TEXT Files
     */
    private char Qualifier = '\"';

    /**
     * Source data DSN String for ODBC
     */
    private String DSN = null;

    /**
     * Connect User String for ODBC
     */
    private String USER = null;

    /**
     * Connect Password String for ODBC
     */
    private String PWD = null;

    /**
     * Connect SQL String for ODBC
     */
    private String SQL = null;

    /**
     * Field name specifying the record copy counter
     */
    private String CopyField = null;

    /**
     * Print Count int for number of prints
     */
    private int PrintCount = 1;

    /**
     * Tray Control String
     */
    private String TrayControl = null;

    /**
     * Label Start Row int
     */
    private int StartRow = 0;

    /**
     * Label Start Column int
     */
    private int StartCol = 0;

    /**
     * Spool Job Name String
     */
    private String SpoolJobName = null;

    /**
     * Set from the value after -CONFIG, but the parser throws right after storing it, so in a run
     * started through main it is still null when executeTFPrint runs, and setConfigurationFile is
     * skipped.
     */
    private String ConfigFile;

    /*
     * External object declarations
     */

    /**
     * Data Source Object
     */
    private DataSource datasource = null;

    /**
     * Job Object
     */
    private Job job = null;

    /**
     * Main method
     * 
     * @param args
     *            application args
     */
    public static void main(String[] args) {
        // One instance carries all settings from parsing to printing, while the parse state itself
        // sits in the static fields.
        JTFPrint TFPrint = new JTFPrint();
        try {
            TFPrint.ParseArgs(args);
        } catch (TFormerException e) {
            System.out.println(e.toString());
            // The cast holds because every TFormerException thrown by ParseArgs wraps another
            // TFormerException; the outer message is generic and the cause carries the detail,
            // such as the invalid parameter name.
            TFormerException cause = (TFormerException) e.getCause();
            System.out.println(cause.toString());
            return;
        }
        // The banner comes only after parsing has finished, so a -Q anywhere on the line
        // suppresses it; -H exits during parsing and never shows it.
        if (TFPrint.PrintTextWhenExecuted) {
            TFPrint.PrintExecutionMessage();
        }

        try {
            // Print errors are reported as a stack trace, and main then returns without calling
            // System.exit.
            TFPrint.executeTFPrint();
        } catch (TFormerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * Type of the input data
     * 
     */
    private enum EDataType {
        /**
         * NONE is the default and means no -DT was given; TFSSCRIPT is reached by either TFS or
         * TFSSCRIPT and is refused later in executeTFPrint.
         */
        NONE, XML, TEXT, TFORMER, TFSSCRIPT, ODBC,
    }

    /**
     * Print tool execution message
     */
    public void PrintExecutionMessage() {

        // Version and OS name come from standard JVM system properties of the running process.
        System.out.println("\n----------------Java TFPrint-------------------\n");
        System.out.println("Using java version: " + System.getProperty("java.version"));
        System.out.println("Operating System: " + System.getProperty("os.name"));

    }

    /**
     * Parses the command line arguments.
     * 
     * @param args
     *            command line arguments
     * @return true
     */
    public boolean ParseArgs(String[] args) throws TFormerException {
        boolean bFlag = false;
        int i = 0;
        String sParam = null;

        // With no arguments at all the loop is skipped, the short usage text is printed, and the
        // JVM exits with status -1.
        if (args.length >= 1) {
            for (i = 0; i < args.length; i++) {
                // A flag is any argument whose first character is a dash, so a value such as -5 is
                // read as flag 5 and rejected as an invalid parameter.
                bFlag = args[i].substring(0, 1).equals("-");

                if (bFlag == true) {
                    // Only flags are upper-cased, so flag names match in any case. Values keep
                    // their case as typed, and value comparisons below are case-sensitive but for the
                    // yes/no of CL and ESC.
                    args[i] = args[i].toUpperCase();
                }

                // Start with Retrieving Parameter

                sParam = (bFlag == true) ? args[i].substring(1) : args[i];

                try {
                    // Arguments are consumed strictly left to right, because the meaning of a
                    // plain value depends on the static sPrevArg left behind by the most recent
                    // flag.
                    parseParam(sParam, bFlag, (i == args.length - 1));
                } catch (TFormerException e) {
                    // Wrapping gives main a two-level exception: a generic outer message and the
                    // specific cause it prints second.
                    throw new TFormerException("Passing programm arguments failed", e);
                } catch (RuntimeException e) {
                    // a value too short or not a number, such as "-OO C" or "-OO CPx"
                    throw new TFormerException("Passing programm arguments failed",
                            new TFormerException("Invalid argument '" + sParam + " 'for parameter '" + sPrevArg + "'", e));
                }
            }
            return true;
        }
        // Short usage text; the detailed text with every option explained is printed by -H.
        System.out.println("JTFPrint - Command-Line TFORMer Reporting Engine\n" + "(c) 2002-2008 Sample Vendor Inc.\n" + "http://www.sample-vendor.example\n" + "\ntfprint -F (Repo Project Form) | FormFile\n" + "[ -D DataFile ]\n" + "[ -DT (XML|TEXT|TFORMER|TFS|ODBC) ]\n" + "[ -DO [CL[yes|no]] [ESC[yes|no]] [SCc] [QCc] [RCFname|RCAname]\n" + "\t[DSN:name] [USER:user] [PWD:password] [SQL:statement] [XSLT:file] ]\n" + "[ -O DevOrFile ]\n" + "[ -OT (WIN32|CUPS|REPO|PS|PSPRINTER|PDF|HTML|\n" + "\tTXT|TXTPRINTER|IMGBMP|IMGGIF|IMGJPG|\n" + "\tIMGPCX|IMGPNG|IMGTGA|IMGTIF|\n" + "\tIMGMULTITIF|ZPL|ZPLPRINTER) ]\n" + "[ -OO [CPn] [TCname] [SRn] [SCn] [DXN] [DXH] [DXV] [JTtitle]\n" +

        "[ -L LicenseeName LicenseKey NumberOfLicenses LicenseKind ]\n" + "[ -Q ]\n" + "[ -C CommandFileASCII ]\n" + "[ -LCUPS ]\n"

        + "[ -SYSTEMID ]\n" + "[ -H | -?] show detailed help\n"

        );

        // Abort
        System.exit(-1);
        return true;
    }

    /**
     * @param param
     *            parameter name (without leading dash) or parameter value
     * @param bFlag
     *            true if param was given as a flag
     * @param bLast
     *            true if this is the last argument
     * @return true
     */
    public boolean parseParam(String param, boolean bFlag, boolean bLast) throws TFormerException {

        if (bFlag == true) {
            if (param == null) {
                throw new TFormerException("");
            }

            // Check if this is a valid Parameter
            if (param.equals("F") != true && param.equals("D") != true && param.equals("DT") != true && param.equals("DO") != true && param.equals("O") != true && param.equals("OT") != true && param.equals("OO") != true && param.equals("L") != true && param.equals("Q") != true && param.equals("C") != true && param.equals("N") != true && param.equals("LCUPS") != true &&

            param.equals("SYSTEMID") != true && param.equals("CONFIG") != true && param.equals("H") != true && param.equals("?") != true && param.equals("HELP") != true && param.equals("-HELP") != true) {
                // The test runs on the upper-cased flag, so -f and -F both pass; a doubled dash
                // such as --help arrives here as -HELP and is accepted.
                throw new TFormerException("Invalid parameter " + param + "\nPlease try 'JTFPrint -h' to display the commandline help of JTFPRint.");
            }

            // Account Previous Parameter
            uiArgCount = 0;
            // Every recognized flag replaces sPrevArg and resets uiArgCount, including flags that
            // take no values. Values after -Q, -N or -LCUPS therefore match none of the value
            // branches below and are silently ignored. A repeated -F starts again at the
            // repository slot.
            sPrevArg = param;

            // Quiet: neither the banner nor the summary is printed.
            if (param.equals("Q")) {
                // Only clears the flag; both the banner in main and the summary in executeTFPrint
                // test it.
                PrintTextWhenExecuted = false;
            }

            // Check if the user needs a help for this app.
            if (param.equals("H") || param.equals("?") || param.equals("HELP") || param.equals("-HELP")) {
                // Exits with status 0 right after printing, so arguments after -H are never read,
                // and earlier ones have been stored but are never used.
                System.out.println("JTFPrint - Command-Line TFORMer Reporting Engine\n" + "(c) 2002-2008 Sample Vendor Inc.\n" + "http://www.sample-vendor.example\n" + "\ntfprint -F (Repo Project Form) | FormFile\n" + "[ -D DataFile ]\n" + "[ -DT (XML|TEXT|TFORMER|TFS|ODBC) ]\n" + "[ -DO [CL[yes|no]] [ESC[yes|no]] [SCc] [QCc] [RCFname|RCAname]\n" + "\t[DSN:name] [USER:user] [PWD:password] [SQL:statement] [XSLT:file] ]\n" + "[ -O DevOrFile ]\n" + "[ -OT (WIN32|CUPS|REPO|PS|PSPRINTER|PDF|HTML|\n" + "\tTXT|TXTPRINTER|IMGBMP|IMGGIF|IMGJPG|\n" + "\tIMGPCX|IMGPNG|IMGTGA|IMGTIF|\n" + "\tIMGMULTITIF|ZPL|ZPLPRINTER) ]\n" + "[ -OO [CPn] [TCname] [SRn] [SCn] [DXN] [DXH] [DXV] [JTtitle]\n" +

                "[ -L LicenseeName LicenseKey NumberOfLicenses LicenseKind ]\n" + "[ -Q ]\n" + "[ -C CommandFileASCII ]\n" + "[ -LCUPS ]\n" + "[ -SYSTEMID ]\n" + "[ -H | -?] show detailed help\n" + "\n\n" + "\nForm specification:\n" + "-F (Repo Project Form) | FormFile\n" + "\tRepository        Filename of Repository (*.tfr)\n" + "\tProject           Name of Project within Repository\n" + "\tForm              Name of Form within Project\n" + "\tFormFile          Filename of Stand-Alone Form (*.tff)" + "\nData File:\n" + "-D DataFile\n" + "-DT [XML|TEXT|TFORMER|TFS|ODBC]\n" + "\tType of Data File specified by -D\n" + "\tXML               -D specifies a XML input file\n" + "\tTEXT              -D specifies an ASCII input file\n" + "\tTFORMER           Internal TFORMer format\n" + "\tTFS               TFORMer Server compatible data file\n" + "\tODBC              ODBC Data Source (no -D required)\n"

                + "-DO [CL] [ESC] [SCc] [QCc] [RCFname|RCAname] [XSLT:file]\n" + "\tInput Data Options\n" + "\tCL[yes|no]        Clear data fields between records (default CLyes)\n" + "\tESC[yes|no]       Handle escape-sequences (e.g.\\x30) in input data \n" + "\t\t\t  (default ESCno)\n" + "\tSCc               Separator character c (-DT TEXT only)\n" + "\tQCc               Text qualifier character c (-DT TEXT only)\n" + "\tRCFname           Fieldname specifying record copy counter\n" + "\tXSLT:file         Specifies XSLT file, used for transforming given XML \n" + "\t\t\t\tinput file, before importing the result. \n" + "\t\t\t\t(-DT XML only)\n" + "\tDSN:name          Name of the data source (connection string) \n" + "\t\t\t\t(-DT ODBC only)\n" + "\tUSER:user         User name for ODBC connection (-DT ODBC only)\n" + "\tPWD:password      Password for ODBC connection (-DT ODBC only)\n" + "\tSQL:statement     SQL statement (-DT ODBC only)\n" + "Output Device:\n" + "-O DevOrFile\n" + "\tDevOrFile         Name of device (e.g. a printer) or a filename\n"

                + "-OT [WIN32|CUPS|REPO|PS|PSPRINTER|PDF|HTML|TXT|TXTPRINTER|\n" + "\tIMGBMP|IMGGIF|IMGJPG|IMGPCX|IMGPNG|IMGTGA|IMGTIF|\n" + "\tIMGMULTITIF|ZPL|ZPLPRINTER]\n" + "\tType of Output specified by -O\n" + "\tWIN32             Name of a Printer under Microsoft Windows\n" + "\tPSPRINTER         Printer to which generated PostScriptcode will be sent\n" + "\tREPO              Name of the device as specified in the Repository\n" + "\tPS                Filename of PostScript output file\n" + "\tPDF               Filename of PDF output file\n" + "\tHTML              Filename of HTML output file\n" + "\tTXT               Filename of Text output file\n" + "\tTXTPRINTER        Printer to which generated Text will be sent\n" + "\tIMGBMP            Filename of a BMP output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGGIF            Filename of a GIF output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGJPG            Filename of a JPG output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGPCX            Filename of a PCX output image\n"

                + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGPNG            Filename of a PNG output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGTGA            Filename of a TGA output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGTIF            Filename of a TIF output image\n" + "\t\t\t  Filename may contain a series of # characters\n" + "\t\t\t  which will be replaced by the page number.\n" + "\tIMGMULTITIF       Filename of a multipage TIF output image\n" + "\tZPL               Filename of ZPL-II (ZEBRA) output file\n" + "\tZPLPRINTER        Printer to which generated ZPL-II code will be sent\n" + "-OO [CPn] [TCname] [SRn] [SCn] [DXN|DXH|DXV] [JTtitle]\n" + "\tOutput Options\n" + "\tCPn               Number of copies for print-job [1..n]\n" + "\tTCname            Name of traycontrol\n" + "\tSRn               Row-number of 1st label [0..n]\n" + "\tSCn               Column-number of 1st label [0..n]\n"

                + "\tJTtitle           Job title for output\n" + "\t\t\t  (spool job name under Microsoft Windows)\n" + "\nLicense Key:\n" + "-L LicenseeName LicenseKey NumberOfLicenses LicenseKind\n" + "\tLicenseeName      Name of licensee\n" + "\tLicenseKey        License key\n" + "\tNumberOfLicenses  Number of purchased licenses\n" + "\tLicenseKind       Kind of purchased license\n" + "\t\t\t  (Single, Workgroup, Office, Site, Developer, Server)\n" + "\nMiscellaneous Options:\n" +

                "-Q                      Quiet. Do not write messages to stdout\n" + "-C CommandFileASCII     Use ASCII file in addition to command line parameters\n"

                + "-LCUPS                  List CUPS printers (LINUX/UNIX only)\n" +
                "-SYSTEMID               Get your SystemID\n" +
                "-CONFIG File            Path to a TFORMer config file\n" +
                "-H | -?                 Detailed help text\n\n" );
                // Exit now
                System.exit(0);
            } // List CUPS printers
            if (param.equals("LCUPS")) {
                // On Linux this only prints a notice to stderr and parsing goes on; on Windows it
                // throws; on any other system it does nothing.
                if (System.getProperty("os.name").startsWith("Linux")) {
                    System.err.println("Cups is not yet implemented");
                } if (System.getProperty("os.name").startsWith("Windows")) {
                    throw new TFormerException("LCUPS not supported on this plattform!");
                }
            } // Print System ID
            if (param.equals("SYSTEMID")) {
                // Thrown on every use, so -SYSTEMID always ends the run through main's parse-error
                // path.
                throw new TFormerException("SystemID not supported");
            }
        } // Handle parameter value
        else {

            // A plain value before any flag has nothing to belong to, and this exits with status 1
            // instead of throwing, bypassing main's error output. Since sPrevArg is static, a
            // later ParseArgs call in the same JVM still sees the last flag of an earlier call.
            if (sPrevArg == null) {
                System.out.println("Invalid argumend " + param + "\nPlease try '-h' to display the commandline help of tfprint");
                System.exit(1);
            }

            /*
             * Parameter: -l
             */

            if (sPrevArg.equals("L"))
                throw new TFormerException("Licensing not supported");

            /*
             * Parameter: -f repository project form
             */
            if (sPrevArg.equals("F")) {
                // uiArgCount counts values since the last -F: the first is the repository or
                // stand-alone form file, the second the project, the third the form. Example: -F
                // rep.tfr Proj Form1 fills all three, and a fourth value exits with status 1.
                switch (uiArgCount) {
                case 0:
                    Repository = param;
                    uiArgCount++;
                    break;
                case 1:
                    Project = param;
                    uiArgCount++;
                    break;
                case 2:
                    Form = param;
                    uiArgCount++;
                    break;
                default:
                    System.out.println("invalid argumend " + param + " for parameter " + sPrevArg);
                    System.exit(1);
                }
            } // if parameter was CONFIG
            if (sPrevArg.equals("CONFIG")) {
                ConfigFile = param;
                throw new TFormerException("Config file not supported");
            }
            /*
             * Paramater: -c command file
             */
            if (sPrevArg.equals("C")) {
                // Only a value after -C throws; a bare -C with no following value passes parsing.
                throw new TFormerException("Commandfile not supported");
            }

            /*
             * Parameter: -d data file
             */
            if (sPrevArg.equals("D")) {
                // A repeated -D, or a second value after one -D, overwrites the file name, so the
                // last one wins.
                DataFile = param;
            }

            // This if starts an else-if chain over DT, DO, O, OT and OO; the F, CONFIG, C and D
            // checks above are separate ifs, which makes no difference because sPrevArg can equal
            // only one name.
            if (sPrevArg.equals("DT")) {
                // An unknown type exits with status 1 directly instead of throwing, unlike -OT;
                // for example -DT xml does not equal XML and ends there.
                if (param.equals("XML")) {
                    dataFileType = EDataType.XML;
                } else if (param.equals("TEXT")) {
                    dataFileType = EDataType.TEXT;
                } else if (param.equals("TFORMER")) {
                    dataFileType = EDataType.TFORMER;
                } else if (param.equals("TFSSCRIPT") || param.equals("TFS")) {
                    dataFileType = EDataType.TFSSCRIPT;
                } else if (param.equals("ODBC")) {
                    dataFileType = EDataType.ODBC;
                } else {
                    System.out.println("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                    System.exit(1);
                }
            } else if (sPrevArg.equals("DO")) {
                // Each -DO value is one option identified by its prefix, and several may follow a
                // single -DO, as in -DO CLno SC; ESCyes. Prefixes are tested in this order, and
                // the length guards keep substring from throwing on short values. A value matching
                // no prefix is ignored without an error.
                if (param.length() >= 2 && param.substring(0, 2).equals("CL")) {

                    // The value after CL must be YES, Y, 1, NO, N or 0, in any case; anything else
                    // throws.
                    if (param.substring(2).equalsIgnoreCase("YES") || param.substring(2).equalsIgnoreCase("Y") || param.substring(2).equalsIgnoreCase("1")) {
                        ClearFieldsOnEachRecord = true;
                    } else if (param.substring(2).equalsIgnoreCase("NO") || param.substring(2).equalsIgnoreCase("N") || param.substring(2).equalsIgnoreCase("0")) {
                        // CLno makes executeTFPrint pass setReuseValues(true), so field values
                        // carry over from one record to the next.
                        ClearFieldsOnEachRecord = false;
                    } else {
                        throw new TFormerException("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                    }
                } else if (param.length() >= 2 && param.substring(0, 2).equals("SC")) {

                    // Example: SC; sets the separator to a semicolon, while SC alone or SC;;
                    // throws. Separator and qualifier reach a data source only for -DT TEXT and
                    // TFORMER.
                    if (param.substring(2).length() == 1) { // exactly one
                                                            // character must
                                                            // follow
                        Separator = (param.charAt(2));
                    } else {
                        throw new TFormerException("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                    }
                } else if (param.length() >= 2 && param.substring(0, 2).equals("QC")) {

                    // Same rule as SC: for example QC' sets the qualifier to an apostrophe.
                    if (param.substring(2).length() == 1) { // exactly one
                                                            // character must
                                                            // follow
                        Qualifier = (param.charAt(2));
                    } else {
                        throw new TFormerException("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                    }
                } else if (param.length() >= 3 && param.substring(0, 3).equals("ESC")) {

                    // Accepts the same yes/no words as CL, but a bad value here exits with status
                    // 1 instead of throwing, so main's error output is bypassed.
                    if (param.substring(3).equalsIgnoreCase("YES") || param.substring(3).equalsIgnoreCase("Y") || param.substring(3).equalsIgnoreCase("1")) {
                        TranslateEscapeSequences = true;
                    } else if (param.substring(3).equalsIgnoreCase("NO") || param.substring(3).equalsIgnoreCase("N") || param.substring(3).equalsIgnoreCase("0")) {
                        TranslateEscapeSequences = false;
                    } else {
                        System.out.println("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                        System.exit(1);
                    }
                } else if (param.length() >= 3 && param.substring(0, 3).equals("RCF")) {
                    // Everything after RCF is taken as the field name, which may be empty when the
                    // value is just RCF; it is handed to ProcessData in executeTFPrint.
                    CopyField = (param.substring(3));
                } // SET DSN:

                else if (param.length() >= 4 && param.substring(0, 4).equals("DSN:")) {
                    // DSN, PWD and SQL keep the rest of the value verbatim, colons included; since
                    // the shell splits arguments on spaces, an SQL statement containing spaces
                    // must be quoted as one argument.
                    DSN = (param.substring(4));
                } // Set PWD:

                else if (param.length() >= 4 && param.substring(0, 4).equals("PWD:")) {
                    PWD = (param.substring(4));
                } // SET SQL:

                else if (param.length() >= 4 && param.substring(0, 4).equals("SQL:")) {
                    SQL = (param.substring(4));
                } // SET USER:

                else if (param.length() >= 5 && param.substring(0, 5).equals("USER:")) {
                    USER = (param.substring(5));
                } // SET XSLT:!

                else if (param.length() >= 5 && param.substring(0, 5).equals("XSLT:")) {
                    // An XSLT file alone is enough to make executeTFPrint build a data source,
                    // which then requires -DT.
                    XSLTFile = (param.substring(5));
                }

            }

            /*
             * ************************* Parameter: -o output (filename or
             * printer-name) *************************
             */

            else if (sPrevArg.equals("O")) {

                // Its meaning depends on -OT: a file name for file outputs, a printer or device
                // name for all others.
                OutputDevOrFile = param;

            }

            /*
             * Parameter: -ot outputType
             */
            else if (sPrevArg.equals("OT")) {
                // Get enumerated OutputType

                if (param.equals("WIN32")) {
                    // Each recognized name maps to one printer type; the value must be typed in
                    // upper case, and an unknown name throws and so reaches main's error output.
                    OutputType = Enumerations.EPrinterType.Win32;
                } else if (param.equals("CUPS")) {
                    OutputType = Enumerations.EPrinterType.Cups;
                } else if (param.equals("REPO")) {
                    OutputType = Enumerations.EPrinterType.Repository;
                } else if (param.equals("PS")) {
                    OutputType = Enumerations.EPrinterType.PSFile;
                } else if (param.equals("PSPRINTER")) {
                    OutputType = Enumerations.EPrinterType.PSPrinter;
                } else if (param.equals("PDF")) {
                    OutputType = Enumerations.EPrinterType.PDFFile;
                } else if (param.equals("HTML")) {
                    OutputType = Enumerations.EPrinterType.HTML;
                } else if (param.equals("TXT")) {
                    OutputType = Enumerations.EPrinterType.TxtFile;
                } else if (param.equals("TXTPRINTER")) {
                    OutputType = Enumerations.EPrinterType.TxtPrinter;
                } else if (param.equals("IMGBMP")) {
                    OutputType = Enumerations.EPrinterType.ImageBmp;
                } else if (param.equals("IMGGIF")) {
                    OutputType = Enumerations.EPrinterType.ImageGif;
                } else if (param.equals("IMGJPG")) {
                    OutputType = Enumerations.EPrinterType.ImageJpg;
                } else if (param.equals("IMGPCX")) {
                    OutputType = Enumerations.EPrinterType.ImagePcx;
                } else if (param.equals("IMGPNG")) {
                    OutputType = Enumerations.EPrinterType.ImagePng;
                } else if (param.equals("IMGTGA")) {
                    OutputType = Enumerations.EPrinterType.ImageTga;
                } else if (param.equals("IMGTIF")) {
                    OutputType = Enumerations.EPrinterType.ImageTifSingle;
                } else if (param.equals("IMGMULTITIF")) {
                    OutputType = Enumerations.EPrinterType.ImageTifMultiPage;
                } else if (param.equals("ZPL")) {
                    OutputType = Enumerations.EPrinterType.ZPLFile;
                } else if (param.equals("ZPLPRINTER")) {
                    OutputType = Enumerations.EPrinterType.ZPLPrinter;
                } else {
                    throw new TFormerException("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                }

            }

            /*
             * Parameter: -oo options
             */
            else if (sPrevArg.equals("OO")) {
                // Values are split by a two-character prefix; substring(0, 2) throws on shorter
                // values, which ParseArgs reports as an invalid argument. SC here sets the start
                // column, unlike SC under -DO. Example: CP3 sets three copies, while CPx makes
                // parseInt throw.
                if (param.substring(0, 2).equals("CP") && (param.substring(2) != null)) { // set
                                                                                        // CP
                                                                                        // (printcount)
                    PrintCount = Integer.parseInt(param.substring(2));
                } else if (param.substring(0, 2).equals("SR") && (param.substring(2) != null)) {
                    // parseInt accepts a leading sign, so SR-1 parses and stores -1.
                    StartRow = Integer.parseInt(param.substring(2));
                } // SET SC:

                else if (param.substring(0, 2).equals("SC") && (param.substring(2) != null)) {
                    StartCol = Integer.parseInt(param.substring(2));
                } // SET TC: (Traycontrol)

                else if (param.substring(0, 2).equals("TC") && (param.substring(2) != null)) {
                    // Only stored here; executeTFPrint applies it inside its data-source branch.
                    TrayControl = param.substring(2);
                } // if parameter is JT
                else if (param.substring(0, 2).equals("JT") && (param.substring(2) != null)) {
                    // The job title is used as the output name only for device outputs in
                    // executeTFPrint.
                    SpoolJobName = param.substring(2);
                } else {
                    // Options listed in the help but not matched by this chain, such as DXN, DXH
                    // and DXV, end up in this throw.
                    throw new TFormerException("Invalid argument '" + param + " 'for parameter '" + sPrevArg + "'");
                }

            }
        }
        return true;

    }

    /**
     * Builds the print job from the parsed arguments and prints it.
     * @return boolean True 
     */
    public boolean executeTFPrint() throws TFormerException {

        // Without -F there is no form, and the run exits with status 1 before any Job is created.
        if (Repository == null) {
            System.err.println("No form layout specified. Please specify form layout using parameter -F!");
            System.exit(1);
        }
        // The exit branches below call dispose on the job before System.exit, and the print path
        // disposes of it in a finally block.
        job = new Job();

        // Check if Repository is supported and which kind it is!
        if (Repository != null) {
            // A stand-alone .tff form needs only the file name; a .tfr repository also takes
            // project and form, which are set only when both were given. Example: -F rep.tfr Proj
            // sets just the repository name. The extension test is case-sensitive, so FORM.TFF is
            // rejected.
            if (Repository.endsWith(".tff")) {
                job.setRepositoryName(Repository);
            } else if (Repository.endsWith(".tfr")) {
                job.setRepositoryName(Repository);
                if (Repository != null && Project != null && Form != null) {
                    job.setRepositoryName(Repository);
                    job.setProjectName(Project);
                    job.setFormName(Form);
                }
            } else {
                job.dispose();
                System.err.println("Invalid file extension");
                System.exit(1);
            }
        }

        if (ConfigFile != null) {
            job.setConfigurationFile(ConfigFile);
        }

        // A data source is built only when some data input exists; a -DT with nothing to read is
        // ignored, and without data input the job is printed with no setDataSource call.
        if (DataFile != null || XSLTFile != null || (DSN != null && SQL != null)) {

            switch (dataFileType) {
            // A -D without any -DT stops here with status 1.
            case NONE:
                job.dispose(); // free resources!
                System.err.println("No data type specified. Please specify data type using parameter -DT!");
                System.exit(1);
                break;
            case XML:
                // The XSLT file name, which may be null, is set on the XML source after it has
                // been constructed.
                datasource = new DataSourceXml(DataFile);
                ((DataSourceXml) datasource).setXsltFilename(XSLTFile);
                break;
            case TEXT:
                datasource = new DataSourceCsv(DataFile, Separator, Qualifier);
                break;
            // TFORMER input is read with the same CSV reader, separator and qualifier as TEXT.
            case TFORMER:
                datasource = new DataSourceCsv(DataFile, Separator, Qualifier);
                break;
            case TFSSCRIPT:
                job.dispose();
                System.err.println("TFormerServerScript not supported in JTFPrint!");
                System.exit(1);
                break;
            case ODBC:
                // ODBC needs both DSN and SQL; USER and PWD may still be null and are passed on as
                // they are.
                if (DSN != null && SQL != null) {
                    datasource = new DataSourceOdbc(DSN, USER, PWD, SQL);
                } else {
                    job.dispose(); // free resources!
                    System.err.println("No DSN or SQL-statement specified. Please specify data type using parameter -DT!");
                    System.exit(1);
                }
                break;
            default:
                job.dispose(); // free resources!
                System.out.println("Invalid Datatype specified!");
                System.exit(1);
                break;
            }

            // Every case that reaches here has assigned datasource, since all others exit.
            // setReuseValues takes the inverse of CL, so the default CLyes passes false.
            datasource.setHandleEscapeSequences(TranslateEscapeSequences);
            datasource.setReuseValues(!ClearFieldsOnEachRecord);

            // Tray control and the label start position are applied only inside this data branch,
            // so without a data input -OO TC, SR and SC have no effect.
            if (TrayControl != null) {
                job.setJobTrayControlName(TrayControl);
            }

            job.setStartColumn(StartCol);
            job.setStartRow(StartRow);

            // ProcessData gets the copy-counter field name, null when no RCF was given, and runs
            // before the source is attached to the job.
            datasource.ProcessData(CopyField);
            job.setDataSource(datasource);
        }

        // The copy count is 1 when -OO CP is absent.
        job.setNumberOfCopies(PrintCount);

        // File-type outputs take the -O value as the output file name and clear the printer name.
        if (OutputType == Enumerations.EPrinterType.PSFile || OutputType == Enumerations.EPrinterType.PDFFile || OutputType == Enumerations.EPrinterType.HTML || OutputType == Enumerations.EPrinterType.TxtFile || OutputType == Enumerations.EPrinterType.ImageBmp || OutputType == Enumerations.EPrinterType.ImageGif || OutputType == Enumerations.EPrinterType.ImageJpg || OutputType == Enumerations.EPrinterType.ImagePcx || OutputType == Enumerations.EPrinterType.ImagePng || OutputType == Enumerations.EPrinterType.ImageTga || OutputType == Enumerations.EPrinterType.ImageTifSingle || OutputType == Enumerations.EPrinterType.ImageTifMultiPage || OutputType == Enumerations.EPrinterType.ZPLFile) {

            // For file outputs the job title from -OO JT is not used.
            job.setPrinterType(OutputType);
            job.setOutputName(OutputDevOrFile);
            job.setPrinterName(null);

        } else { // print to a device

            // This branch also covers a missing -OT: OutputType is then null and that null is
            // passed as the printer type. The -OO JT title becomes the output name here.
            job.setPrinterType(OutputType);
            job.setOutputName(SpoolJobName);
            job.setPrinterName(OutputDevOrFile);
        }

        try {
            // dispose runs in the finally block whether print succeeds or throws, and the rethrown
            // error reaches main, which prints its stack trace.
            job.print();
        } catch (TFormerException e) {
            throw new TFormerException("Printing failed", e);
        } finally {
            // free the resources of job
            job.dispose();
        }

        // Print feedback
        if (PrintTextWhenExecuted) {
            // The summary follows only a successful print, because a print failure is rethrown
            // before this point; for a .tff form Project and Form are printed as null.
            System.out.println("Repository: \t" + Repository);
            System.out.println("Project: \t" + Project);
            System.out.println("Form: \t\t" + Form);
            System.out.println("Output Name: \t" + OutputDevOrFile);
            System.out.println(" Job Done");

        }
        return true;
    }

}
