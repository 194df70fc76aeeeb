/*
 * Defines the fixed value sets that the wrapper classes pass to and read from the native engine.
 * The constant order matters wherever code uses `ordinal()`, as the data source and computed field
 * wrappers do. Printer types also carry an optional output file extension.
 */
package com.milerio.TFORMer;

public class Enumerations
{
	/**
	 * `JNITFormerDSComputedField` sends `ordinal()` to the native side and decodes 0, 1 and 2 back
	 * by position, so reordering these constants changes what is stored.
	 */
	public enum Aggregation
	{
		None, RunningSum, RunningAvg, Invalid
	}

	/**
	 * `JNITFormerDS` builds its int-to-type map from `ordinal()`, so TFDataFile is 0, ODBC 1, CSV
	 * 2, XML 3 and Invalid 4. Inserting a constant shifts every later one.
	 */
	public enum DataSourceType
	{
		TFDataFile, ODBC, CSV, XML, Invalid
	}
	
	public enum DataFieldUsage
	{
		NotUsed, Normal, Calculated, Parameter, Invalid
	}
	
	public enum DataFieldType
	{
		Text, Long, Float, Invalid
	}

	public enum EPrinterType
	{
		Default, Win32, Repository, Cups,

		PSFile("ps"), HTML("html"), PDFFile("pdf"),

		PSPrinter, TxtPrinter,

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

		SVG("svg"),
		SVGZ("svgz"),

		Invalid;

		private EPrinterType()
		{
		}

		private EPrinterType(String extension)
		{
			m_extension = extension;
		}

		/**
		 * True only for constants built with an extension. PDFFile, PDFA and ZUGFeRD all report
		 * "pdf", so the extension alone does not identify the type.
		 */
		public boolean isFile()
		{
			return m_extension != null;
		}

		public String getFileExtension()
		{
			return m_extension;
		}

		private String m_extension;
	}

	public enum ELicenseKind
	{
		Invalid, Workstation, Site, Developer, Office, Workgroup, Server
	}

	public enum PrintResultType {
		None, Basic, Medium, Full
	}

	public enum DataFormat {
		XML
	}
	
}
