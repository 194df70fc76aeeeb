/*
 * Holds the program's command-line usage text as two string constants on an interface, with no
 * methods and no logic deciding when either is shown. The short synopsis in sStartText is reused
 * verbatim as the opening of sHelpText, which then appends a description of each option grouped by
 * purpose. Fields of an interface are implicitly public, static and final, so both can be read as
 * TFPrintText.sStartText or inherited by any class that implements the interface. Because both
 * values are built only from literals and other constants, they are compile-time constants, and
 * Java inlines them into every class that reads them, so editing this text requires recompiling
 * those classes too.
 */
package com.milerio.TFPrint;

/**
 * contains the tfprint Help text.
 *
 */
public interface TFPrintText
{  
    /**
     * One line per option, where square brackets mark an optional part, parentheses with pipes
     * mark a choice between alternatives, and a leading tab marks a continuation of the previous
     * option's line. Every fragment ends in a newline, including the last one, so a caller can
     * print the whole string without adding a line break of its own.
     */
    public static final String sStartText =
"JTFPrint - Command-Line TFORMer Reporting Engine\n"+
"(c) 2002-2008 Sample Vendor Corp\n"+
"http://www.vendor.example\n"+
"\n"+
"tfprint -F (Repo Project Form) | FormFile\n"+
"[ -D DataFile ]\n"+
"[ -DT (XML|TEXT|TFORMER|TFS|ODBC) ]\n"+
"[ -DO [CL[yes|no]] [ESC[yes|no]] [SCc] [QCc] [RCFname|RCAname]\n"+
"\t[DSN:name] [USER:user] [PWD:password] [SQL:statement] [XSLT:file] ]\n"+
"[ -O DevOrFile ]\n"+
"[ -OT (WIN32|CUPS|REPO|PS|PSPRINTER|PDF|HTML|\n"+
"\tTXT|TXTPRINTER|IMGBMP|IMGGIF|IMGJPG|\n"+
"\tIMGPCX|IMGPNG|IMGTGA|IMGTIF|\n"+
"\tIMGMULTITIF|ZPL|ZPLPRINTER) ]\n"+
"[ -OO [CPn] [TCname] [SRn] [SCn] [DXN] [DXH] [DXV] [JTtitle]\n"+
"[ -L LicenseeName LicenseKey NumberOfLicenses LicenseKind ]\n"+
"[ -Q ]\n"+
"[ -C CommandFileASCII ]\n"+
"[ -LCUPS ]\n"+
"[ -SYSTEMID ]\n"+
"[ -H | -?] show detailed help\n";

    /**
     * Starts with the full synopsis, so the detailed help always repeats it first. sStartText
     * already ends in a newline, so the two extra newlines here leave two empty lines before the
     * first section heading. Option names are padded with spaces to a shared column so the
     * descriptions line up, and wrapped description lines continue with tabs instead. An edit
     * should keep that padding, or the help output will print out of alignment. The doubled
     * backslash in the escape-sequence example is a Java escape, so the printed help shows a
     * single backslash followed by x30.
     */
    public static final String sHelpText =
sStartText +
"\n" + "\n" +
"Form specification:\n"+
"-F (Repo Project Form) | FormFile\n"+
"\tRepository        Filename of Repository (*.tfr)\n"+
"\tProject           Name of Project within Repository\n"+
"\tForm              Name of Form within Project\n"+
"\tFormFile          Filename of Stand-Alone Form (*.tff)\n"+
"Data File:\n"+
"-D DataFile\n"+
"-DT [XML|TEXT|TFORMER|TFS|ODBC]\n"+
"\tType of Data File specified by -D\n"+
"\tXML               -D specifies a XML input file\n"+
"\tTEXT              -D specifies an ASCII input file\n"+
"\tTFORMER           Internal TFORMer format\n"+
"\tTFS               TFORMer Server compatible data file\n"+
"\tODBC              ODBC Data Source (no -D required)\n"+
"-DO [CL] [ESC] [SCc] [QCc] [RCFname|RCAname] [XSLT:file]\n"+
"\tInput Data Options\n"+
"\tCL[yes|no]        Clear data fields between records (default CLyes)\n"+
"\tESC[yes|no]       Handle escape-sequences (e.g.\\x30) in input data \n"+
"\t\t\t  (default ESCno)\n"+
"\tSCc               Separator character c (-DT TEXT only)\n"+
"\tQCc               Text qualifier character c (-DT TEXT only)\n"+
"\tRCFname           Fieldname specifying record copy counter\n"+
"\tXSLT:file         Specifies XSLT file, used for transforming given XML \n"+
"\t\t\t\tinput file, before importing the result. \n"+
"\t\t\t\t(-DT XML only)\n"+
"\tDSN:name          Name of the data source (connection string) \n"+
"\t\t\t\t(-DT ODBC only)\n"+
"\tUSER:user         User name for ODBC connection (-DT ODBC only)\n"+
"\tPWD:password      Password for ODBC connection (-DT ODBC only)\n"+
"\tSQL:statement     SQL statement (-DT ODBC only)\n"+
"Output Device:\n"+
"-O DevOrFile\n"+
"\tDevOrFile         Name of device (e.g. a printer) or a filename\n"+
"-OT [WIN32|CUPS|REPO|PS|PSPRINTER|PDF|HTML|TXT|TXTPRINTER|\n"+
"\tIMGBMP|IMGGIF|IMGJPG|IMGPCX|IMGPNG|IMGTGA|IMGTIF|\n"+
"\tIMGMULTITIF|ZPL|ZPLPRINTER]\n"+
"\tType of Output specified by -O\n"+
"\tWIN32             Name of a Printer under Microsoft Windows\n"+
"\tPSPRINTER         Printer to which generated PostScriptcode will be sent\n"+
"\tREPO              Name of the device as specified in the Repository\n"+
"\tPS                Filename of PostScript output file\n"+
"\tPDF               Filename of PDF output file\n"+
"\tHTML              Filename of HTML output file\n"+
"\tTXT               Filename of Text output file\n"+
"\tTXTPRINTER        Printer to which generated Text will be sent\n"+
"\tIMGBMP            Filename of a BMP output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGGIF            Filename of a GIF output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGJPG            Filename of a JPG output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGPCX            Filename of a PCX output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGPNG            Filename of a PNG output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGTGA            Filename of a TGA output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGTIF            Filename of a TIF output image\n"+
"\t\t\t  Filename may contain a series of # characters\n"+
"\t\t\t  which will be replaced by the page number.\n"+
"\tIMGMULTITIF       Filename of a multipage TIF output image\n"+
"\tZPL               Filename of ZPL-II (ZEBRA) output file\n"+
"\tZPLPRINTER        Printer to which generated ZPL-II code will be sent\n"+
"-OO [CPn] [TCname] [SRn] [SCn] [DXN|DXH|DXV] [JTtitle]\n"+
"\tOutput Options\n"+
"\tCPn               Number of copies for print-job [1..n]\n"+
"\tTCname            Name of traycontrol\n"+
"\tSRn               Row-number of 1st label [0..n]\n"+
"\tSCn               Column-number of 1st label [0..n]\n"+
"\tJTtitle           Job title for output\n"+
"\t\t\t  (spool job name under Microsoft Windows)\n"+
"\n"+
"License Key:\n"+
"-L LicenseeName LicenseKey NumberOfLicenses LicenseKind\n"+
"\tLicenseeName      Name of licensee\n"+
"\tLicenseKey        License key\n"+
"\tNumberOfLicenses  Number of purchased licenses\n"+
"\tLicenseKind       Kind of purchased license\n"+
"\t\t\t  (Single, Workgroup, Office, Site, Developer, Server)\n"+
"\n"+
"Miscellaneous Options:\n"+
"-Q                      Quiet. Do not write messages to stdout\n"+
"-C CommandFileASCII     Use ASCII file in addition to command line parameters\n"+
"-LCUPS                  List CUPS printers (LINUX/UNIX only)\n"+ 
"-SYSTEMID               Get your SystemID\n"+ 
"-CONFIG File            Path to a TFORMer config file\n"+ 
"-H | -?                 Detailed help text\n"+
"\n";
}
