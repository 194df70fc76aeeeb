/*
 * Declares the enumerations that serve as option values for the TFORMer classes. They cover
 * printer and output types, license kinds, print-result levels, data formats, field types and
 * usages, data-source types and aggregation modes.
 */
package com.milerio.TFORMer;

public class Enumerations
{
    /**
     * Members built with an extension are file outputs. Several members share one extension:
     * PDFFile, PDFA and ZUGFeRD all give "pdf", while ImageTifMultiPage gives "tiff".
     */
    public enum EPrinterType
    {
        Default,
        Win32,
        Repository,
        Cups,
        PSFile("ps"),
        HTML("html"),
        PDFFile("pdf"),
        PSPrinter,
        TxtPrinter,
        TxtFile("txt"),
        ImageBmp("bmp"),
        ImageGif("gif"),
        ImageJpg("jpg"),
        ImagePcx("pcx"),
        ImagePng("png"),
        ImageTga("tga"),
        ImageTifSingle("tif"),
        ImageTifMultiPage("tiff"),
        ZPLPrinter,
        ZPLFile("zpl"),
        PDFA("pdf"),
        ZUGFeRD("pdf"),
        Invalid;
        
        /**
         * Stays null for members declared without an argument, and isFile tests exactly that.
         */
        private String extension;

        private EPrinterType()
        {
        }

        private EPrinterType(String extension)
        {
            this.extension = extension;
        }

        public boolean isFile()
        {
            return (extension != null);
        }
        
        public String getFileExtension()
        {
            return extension;
        }
    };
    
    /**
     * TFORMer.license sends ordinal() of this enum to native code, mapping null to Invalid (0), so
     * reordering members changes the numbers sent.
     */
    public enum ELicenseKind
    {
        Invalid,
        Workstation,
        Site,
        Developer,
        Office,
        Workgroup,
        Server,
    };
    
    public enum PrintResultType
    {   
        None    ,    
        Basic   ,    
        Medium  ,    
        Full    ,    
    };
    
    public enum DataFormat
    {
        XML,
    };
    
    public enum DataFieldType
    {
        Text,
        Long,
        Float,
        Invalid,
    };

    public enum DataFieldUsage
    {
        NotUsed,
        Normal,
        Calculated,
        Parameter,
        Invalid,
    };

    public enum DataSourceType
    {
        TFDataFile,
        ODBC,
        CSV,
        XML,
        Invalid,
    }
    
    public enum Aggregation
    {
        None,
        RunningSum,
        RunningAvg,
        Invalid,
    }
}
