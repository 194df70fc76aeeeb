/*
 * Prints a one-line form to a text file and checks the output of each print by reading it back and
 * counting page markers and field lines. Each test gets a Job from job(), which writes form.tff
 * and aims the job at out.txt in a per-test temporary folder. The test then attaches data from
 * records, CSV, XML, a SQLite database or a repository data source, and prints it through print().
 * The other tests cover repository setup, print results, printer and stream outputs, licence
 * calls, example paths and error paths. print() disposes the job, so that call must be the last
 * use of it.
 */
package com.milerio.TFORMer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milerio.TFORMer.Enumerations.DataFieldUsage;
import com.milerio.TFORMer.Enumerations.DataSourceType;
import com.milerio.TFORMer.Enumerations.EPrinterType;
import com.milerio.TFORMer.Printing.Job;
import com.milerio.TFORMer.Printing.JobDataCsv;
import com.milerio.TFORMer.Printing.JobDataDataSource;
import com.milerio.TFORMer.Printing.JobDataOdbc;
import com.milerio.TFORMer.Printing.JobDataRecordSet;
import com.milerio.TFORMer.Printing.JobDataXml;
import com.milerio.TFORMer.Repository.DataSourceOdbc;
import com.milerio.TFORMer.Repository.FormLayout;
import com.milerio.TFORMer.Repository.Project;
import com.milerio.TFORMer.Repository.Repository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobTest {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards, so out.txt and the
	 * input files never carry over from one test to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The limit of -1 keeps trailing empty pieces, so a match at the very end is still counted:
	 * "a,b," split on "," gives three pieces, which is two matches. Pattern.quote makes "--- Page"
	 * a literal text rather than a regex.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	/** A job that prints the stand-alone form form.tff into the text file out.txt. */
	private Job job() throws Exception {
		// Every job from here writes to the same out.txt, so print() reads whatever the most
		// recent job produced.
		Job job = new Job();
		job.setRepositoryName(write("form.tff", "Name: <<Name>>\n").getPath());
		job.setPrinterType(EPrinterType.TxtFile);
		job.setOutputName(new File(tmp.getRoot(), "out.txt").getPath());
		return job;
	}

	/**
	 * Disposing before the read means the job cannot be printed again; jobErrorPaths shows that a
	 * disposed job fails to print.
	 */
	private String print(Job job) throws Exception {
		job.print();
		job.dispose();
		return read(new File(tmp.getRoot(), "out.txt"));
	}

	/**
	 * The arguments are read as name/value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException at nameValues[i + 1].
	 */
	private static JobDataRecordSet.Record record(int copies, String... nameValues) {
		JobDataRecordSet.Record r = new JobDataRecordSet.Record();
		r.setNumberOfCopies(copies);
		for (int i = 0; i < nameValues.length; i += 2)
			r.setData(nameValues[i], nameValues[i + 1]);
		return r;
	}

	/**
	 * The SQLite JDBC driver only creates and fills the file. The connection string returned is
	 * the one the ODBC data sources are given.
	 */
	private String database() throws Exception {
		String db = new File(tmp.getRoot(), "people.db").getPath();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE people (name TEXT, city TEXT, copies INTEGER)");
			s.executeUpdate("INSERT INTO people VALUES ('Ann', 'Graz', 2), ('Bob', 'Vienna', 1)");
		}
		return "Driver=SQLite3;Database=" + db;
	}

	@Test
	public void recordsPrintOnePageForEachCopyInThePageRange() throws Exception {
		JobDataRecordSet data = new JobDataRecordSet();
		data.add(record(2, "Name", "Ann"));
		data.add(record(1, "Name", "Bob"));
		Job job = job();
		job.setJobData(data);
		job.setNumberOfCopies(2);
		job.setFromPage(2);
		job.setToPage(5);
		job.setStartRow(3);
		job.setStartColumn(4);
		String out = print(job);
		assertTrue(out.startsWith("Stand-in engine output, made without a licence."));
		assertTrue(out.contains("Start row: 3\nStart column: 4\nCopies: 2\n"));
		// pages: Ann, Ann, Bob, Ann, Ann, Bob; 2 to 5 are kept
		assertFalse(out.contains("--- Page 1\n"));
		assertTrue(out.contains("--- Page 2\nName=Ann\n--- Page 3\nName=Bob\n--- Page 4\nName=Ann\n--- Page 5\nName=Ann\n"));
		assertFalse(out.contains("--- Page 6"));
	}

	@Test
	public void csvDataWithRecordCopyField() throws Exception {
		// The field separator is ';' and the quote character is '\'', so 'Doe; Jane' stays one
		// value despite its semicolon. With the Copies column that makes 2 + 1 = 3 pages.
		JobDataCsv data = new JobDataCsv(write("in.csv", "Name;Copies\n'Doe; Jane';2\nBob;1\n").getPath(), ';', '\'');
		data.setRecordCopyDataField("Copies");
		Job job = job();
		job.setJobData(data);
		String out = print(job);
		assertEquals(2, count(out, "Name=Doe; Jane\n"));
		assertEquals(1, count(out, "Name=Bob\n"));
		assertEquals(3, count(out, "--- Page"));
	}

	@Test
	public void xmlDataWithAndWithoutXslt() throws Exception {
		JobDataXml data = new JobDataXml(write("in.xml", "<records><record n='2'><field name='Name'>Ann</field></record>"
				+ "<record><field name='Name'>Bob</field></record></records>").getPath());
		data.setRecordCopyDataField("n");
		// The copy count comes from the n attribute of <record>, so Ann prints twice. Bob's record
		// has no n and prints once.
		data.setRecordCopyDataFieldIsXMLAttribute(true);
		Job job = job();
		job.setJobData(data);
		String out = print(job);
		assertEquals(2, count(out, "Name=Ann\n"));
		assertEquals(1, count(out, "Name=Bob\n"));

		data = new JobDataXml(write("people.xml", "<people><person name='Cy'/></people>").getPath());
		// The stylesheet turns <people><person> into the records/record/field shape that the plain
		// XML case reads, so Cy gives exactly one page.
		data.setXsltFilename(write("people.xsl", "<xsl:stylesheet version='1.0' "
				+ "xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/people'><records>"
				+ "<xsl:for-each select='person'><record><field name='Name'><xsl:value-of select='@name'/></field>"
				+ "</record></xsl:for-each></records></xsl:template></xsl:stylesheet>").getPath());
		job = job();
		job.setJobData(data);
		assertTrue(print(job).endsWith("--- Page 1\nName=Cy\n"));
	}

	@Test
	public void odbcDataFromSqlite() throws Exception {
		// The user and password are null. ORDER BY puts Ann first, and the selected columns print
		// under their own lower-case names.
		JobDataOdbc data = new JobDataOdbc(database(), null, null, "SELECT name, copies FROM people ORDER BY name");
		data.setRecordCopyDataField("copies");
		Job job = job();
		job.setJobData(data);
		String out = print(job);
		assertEquals(2, count(out, "name=Ann\ncopies=2\n"));
		assertEquals(1, count(out, "name=Bob\n"));
	}

	@Test
	public void repositoryDataSourceBindsItsParameters() throws Exception {
		String repFile = new File(tmp.getRoot(), "people.tfr").getPath();
		Repository rep = new Repository(repFile, true, false);
		Project project = rep.addProject("P");
		project.addFormLayout("Card");
		DataSourceOdbc source = (DataSourceOdbc) project.addDataSource(DataSourceType.ODBC, "People");
		source.setDsn(database());
		source.setSqlSelect("SELECT name, city FROM people WHERE city = ?");
		// This default is used when a job sets no value for the parameter.
		source.addParameter("city").setDefaultValue("Graz");
		source.addFieldMapping("Name").setSourceField("name");
		rep.save();
		// The repository was already saved explicitly, so it closes without storing before the
		// jobs open the same file.
		rep.close(false);

		// With no value the default Graz selects Ann, and Vienna selects Bob. The third value is
		// bound as one literal city string, so it matches no row and no Name= line may appear.
		String[][] cases = { { null, "Name=Ann\n" }, { "Vienna", "Name=Bob\n" }, { "Graz' OR '1'='1", null } };
		for (String[] c : cases) {
			JobDataDataSource data = new JobDataDataSource("People");
			if (c[0] != null)
				data.setParameterValue("city", c[0]);
			Job job = job();
			job.setRepositoryName(repFile);
			job.setProjectName("P");
			job.setFormName("Card");
			job.setJobData(data);
			String out = print(job);
			// c[0] serves as the assertion message, so a failure names the case.
			assertEquals(c[0], c[1] == null ? 0 : 1, count(out, "Name="));
			if (c[1] != null)
				assertTrue(out.contains(c[1]));
		}
	}

	@Test
	public void reuseValuesAndEscapeSequences() throws Exception {
		// The loop runs once with both options off and once with both on.
		for (boolean on : new boolean[] { false, true }) {
			JobDataRecordSet data = new JobDataRecordSet();
			data.add(record(1, "Name", "Ann", "City", "\\x41ix"));
			data.add(record(1, "Name", "Bob"));
			data.setReuseValues(on);
			data.setHandleEscapeSequences(on);
			Job job = job();
			job.setJobData(data);
			String out = print(job);
			// With escape handling on, the \x41 sequence in the value is printed as A, which gives
			// City=Aix.
			assertEquals(on, out.contains("City=Aix\n"));
			assertEquals(!on, out.contains("City=\\x41ix\n"));
			// Bob's record has no City. Only with reuse on does his page 2 carry Ann's City value.
			assertEquals(on, out.substring(out.indexOf("--- Page 2\n")).contains("City="));
		}
	}

	@Test
	public void printerAndStreamOutputs() throws Exception {
		// The TFORMERSPOOL environment variable must be set. Deleting the spool file first makes
		// the count of two reflect only the two prints below.
		File spool = new File(System.getenv("TFORMERSPOOL"), "Office");
		spool.getParentFile().mkdirs();
		spool.delete();
		for (int i = 0; i < 2; i++) {
			Job job = job();
			job.setPrinterType(EPrinterType.TxtPrinter);
			job.setPrinterName("Office");
			job.print();
			job.dispose();
		}
		String spooled = read(spool);
		assertEquals(2, count(spooled, "Printer: Office\n"));
		assertTrue(spooled.contains("Printer type: TxtPrinter\n"));

		JobDataRecordSet data = new JobDataRecordSet();
		data.add(record(2, "Name", "Ann"));
		Job job = job();
		job.setJobData(data);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Output goes only to the stream, which the check that out.txt was never created confirms.
		job.printToStream(stream);
		assertEquals(2, count(stream.toString("UTF-8"), "Name=Ann\n"));
		assertFalse(new File(tmp.getRoot(), "out.txt").exists());

		File pages = tmp.newFolder("pages");
		job.setPrinterType(EPrinterType.ImagePng);
		// The ## in the name becomes a two-digit page number, so the two copies of Ann give
		// exactly page01.png and page02.png.
		job.setOutputName("page##.png");
		job.printToStreams(new FilesOutputStreamFactory(pages));
		job.dispose();
		assertTrue(read(new File(pages, "page01.png")).endsWith("--- Page 1\nName=Ann\n"));
		assertTrue(read(new File(pages, "page02.png")).endsWith("--- Page 2\nName=Ann\n"));
		assertEquals(2, pages.list().length);
	}

	@Test
	public void savedXmlReadsBackAndPrintResult() throws Exception {
		JobDataRecordSet records = new JobDataRecordSet();
		records.add(record(3, "Name", "Ann & Co"));
		records.add(record(1, "Name", "Bob"));
		Job job = job();
		job.setJobData(records);
		File xml = new File(tmp.getRoot(), "saved.xml");
		// The saved XML must escape "Ann & Co" and keep the copy counts, because the second job
		// reads it back as its only data.
		job.saveXml(xml.getPath());
		job.dispose();

		job = job();
		job.setJobData(new JobDataXml(xml.getPath()));
		// The first two pages are both copies of Ann, so the Medium result reports pages="2" and
		// records="1".
		job.setToPage(2);
		job.setPrintResultType(Enumerations.PrintResultType.Medium);
		job.print();
		String result = job.getPrintResult(Enumerations.DataFormat.XML);
		assertTrue(result, result.startsWith("<PrintResult pages=\"2\" records=\"1\"><Output name=\""));
		assertTrue(result.endsWith("out.txt\"/></PrintResult>"));
		job.setPrintResultType(Enumerations.PrintResultType.None);
		job.print();
		// After a print with result type None, the result text is empty even when the format is
		// null.
		assertEquals("", job.getPrintResult(null));
		assertEquals(2, count(print(job), "Name=Ann & Co\n"));
	}

	@Test
	public void dataFieldUsageAndDesigner() throws Exception {
		write("card.tff", "Name: <<Name>>\n");
		Repository rep = new Repository(new File(tmp.getRoot(), "card.tfr").getPath(), true, false);
		Project project = rep.addProject("P");
		FormLayout form = project.addFormLayout("Card");
		form.setFileName("card.tff");
		project.addDataField("Name");
		project.addDataField("Unused");
		rep.save();

		// A field the form never references reports NotUsed, while an unknown name throws with
		// ERR_OBJECT_NOT_FOUND (4312).
		assertEquals(DataFieldUsage.Normal, form.getDataFieldUsage("Name"));
		assertEquals(DataFieldUsage.NotUsed, form.getDataFieldUsage("Unused"));
		try {
			form.getDataFieldUsage("Unknown");
			fail();
		} catch (TFormerException e) {
			assertEquals(TFormerException.ERR_OBJECT_NOT_FOUND, e.getErrorCode());
		}
		// The failed lookup leaves the form usable, so the same query still answers Normal.
		assertEquals(DataFieldUsage.Normal, form.getDataFieldUsage("Name"));
		form.design("options", true, false, false, null);
		assertTrue(TFORMer.isDesignerAvailable());
		rep.close(false);
	}

	@Test
	public void licencesAreRefused() throws Exception {
		// All three licensing calls must throw a TFormerException whose message contains
		// "licence".
		String[] calls = { "license", "licenseFile", "licenseBase64" };
		for (String call : calls) {
			try {
				if (call.equals("license"))
					TFORMer.license("user", "company", Enumerations.ELicenseKind.Site, 1, "package", "key", "id");
				else if (call.equals("licenseFile"))
					TFORMer.licenseFile(write("licence.txt", "key").getPath());
				else
					TFORMer.licenseBase64("a2V5");
				fail(call);
			} catch (TFormerException e) {
				assertTrue(e.getMessage().contains("licence"));
			}
		}
	}

	@Test
	public void exampleFileOnWindowsWithoutManifest() {
		String os = System.getProperty("os.name");
		// System properties are shared by the whole JVM, so the real os.name is restored in
		// finally for the other tests.
		System.setProperty("os.name", "Windows 10");
		try {
			String path = TFORMer.getExampleFile("P", "f.tff").getPath();
			assertTrue(path, path.startsWith("C:\\") && path.endsWith("\\9.0\\Examples/P/f.tff"));
		} finally {
			System.setProperty("os.name", os);
		}
	}

	@Test
	public void jobErrorPaths() throws Exception {
		// The cast to int goes negative because the value exceeds Integer.MAX_VALUE. The hex
		// string keeps all 32 bits, so getErrorCode still returns the original long.
		assertEquals(TFormerException.ERR_ELEMENT_NOT_FOUND,
				new TFormerException("No such item", (int) TFormerException.ERR_ELEMENT_NOT_FOUND).getErrorCode());
		Job job = job();
		String[] messages = { "The number of copy must be positive", "The row must be positive",
				"The column must be positive" };
		// These three setters reject -1 at once with IllegalArgumentException, not
		// TFormerException.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0)
					job.setNumberOfCopies(-1);
				else if (i == 1)
					job.setStartRow(-1);
				else
					job.setStartColumn(-1);
				fail(messages[i]);
			} catch (IllegalArgumentException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
		// Each failing setting is undone or replaced before the next one is checked, so each print
		// fails for its own reason.
		job.setConfigurationFile(new File(tmp.getRoot(), "missing.cfg").getPath());
		failsToPrint(job);
		job.setConfigurationFile(null);
		job.setRepositoryName(new File(tmp.getRoot(), "missing.tff").getPath());
		failsToPrint(job);
		job.setFormName("Card");
		failsToPrint(job);
		JobDataRecordSet data = new JobDataRecordSet();
		// A negative copy count on a record is accepted when set and only fails at print time.
		data.add(record(-1, "Name", "Ann"));
		job = job();
		job.setJobData(data);
		failsToPrint(job);
		job = job();
		job.setOutputName("");
		failsToPrint(job);
		job.dispose();
		failsToPrint(job);
	}

	/**
	 * Only a TFormerException counts as the expected failure; any other exception escapes and
	 * errors the test.
	 */
	private static void failsToPrint(Job job) {
		try {
			job.print();
			fail();
		} catch (TFormerException e) {
			// expected
		}
	}
}
