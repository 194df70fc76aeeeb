/*
 * Runs the JTFPrint command-line tool in a child JVM from a temporary folder and checks its
 * console text and its output file out.txt. Each test writes a form and input files, calls run()
 * with the tool's options, and compares the output file's last page. The child's classpath and
 * native library path come from the test.classes and test.native system properties, which the
 * build must set. The TFORMERSPOOL variable points spooled printer output into the same folder.
 */
package com.milerio.TFPrint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milerio.TFORMer.Repository.Project;
import com.milerio.TFORMer.Repository.Repository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs JTFPrint as a user does, in a java process of its own, since it calls System.exit. */
public class JTFPrintTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path of out.txt in the temporary folder, the name passed with -O; tests check whether a run
	 * created it.
	 */
	private File out;

	/**
	 * Before each test, writes form.tff with a single Name placeholder, used by every run that
	 * passes -F form.tff.
	 */
	@Before
	public void form() throws Exception {
		write("form.tff", "Name: <<Name>>\n");
		out = new File(tmp.getRoot(), "out.txt");
	}

	private File write(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Runs JTFPrint in the temporary folder, spooling there too; returns what it printed. */
	private String run(String... args) throws Exception {
		// The child uses the java binary of the running JRE. If test.classes or test.native is
		// unset, getProperty returns null: the null classpath element makes start() throw
		// NullPointerException, and the library path becomes the text "null".
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("test.classes"), "-Djava.library.path=" + System.getProperty("test.native"),
				"com.milerio.TFPrint.JTFPrint"));
		cmd.addAll(Arrays.asList(args));
		// The working directory is the temporary folder, so relative names like form.tff resolve
		// there; stderr is merged into the captured text.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true);
		pb.environment().put("TFORMERSPOOL", tmp.getRoot().getPath());
		Process p = pb.start();
		// All output is read before waitFor so the child cannot block on a full pipe. The exit
		// code is not checked; tests judge by text and files.
		String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return printed;
	}

	/**
	 * Throws if the run produced no out.txt.
	 */
	private String output() throws Exception {
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void standAloneFormWithTextXmlAndOdbcData() throws Exception {
		write("in.csv", "Name;City\nAnn;Graz\n");
		// The "SC;" option sets the semicolon separator used in in.csv; each record field comes
		// out as name=value on its page.
		String printed = run("-F", "form.tff", "-D", "in.csv", "-DT", "TEXT", "-DO", "SC;", "-O", "out.txt", "-OT", "TXT");
		assertTrue(printed, printed.contains("Java TFPrint") && printed.contains("Job Done"));
		assertTrue(output().endsWith("--- Page 1\nName=Ann\nCity=Graz\n"));

		write("in.xml", "<records><record><field name='Name'>Bob</field></record></records>");
		run("-F", "form.tff", "-D", "in.xml", "-DT", "XML", "-O", "out.txt", "-OT", "TXT");
		assertTrue(output().endsWith("--- Page 1\nName=Bob\n"));

		write("staff.xml", "<staff><person name='Dan'/></staff>");
		write("staff.xslt", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/staff'><records><xsl:for-each select='person'><record><field name='Name'>"
				+ "<xsl:value-of select='@name'/></field></record></xsl:for-each></records></xsl:template></xsl:stylesheet>");
		// The XSLT option reshapes staff.xml into the records/record/field layout the XML reader
		// takes.
		run("-F", "form.tff", "-D", "staff.xml", "-DT", "XML", "-DO", "XSLT:staff.xslt", "-O", "out.txt", "-OT", "TXT");
		assertTrue(output(), output().endsWith("--- Page 1\nName=Dan\n"));

		String db = new File(tmp.getRoot(), "people.db").getPath();
		// The SQLite table is created through JDBC in this JVM; the tool then reads it through an
		// ODBC connection string.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db); Statement s = c.createStatement()) {
			s.executeUpdate("CREATE TABLE people (name TEXT)");
			s.executeUpdate("INSERT INTO people VALUES ('Cy')");
		}
		run("-F", "form.tff", "-DT", "ODBC", "-DO", "DSN:Driver=SQLite3;Database=" + db, "SQL:SELECT name FROM people",
				"-O", "out.txt", "-OT", "TXT");
		assertTrue(output().endsWith("--- Page 1\nname=Cy\n"));
	}

	@Test
	public void repositoryForm() throws Exception {
		Repository rep = new Repository(new File(tmp.getRoot(), "forms.tfr").getPath(), true, false);
		Project project = rep.addProject("Shipping");
		project.addFormLayout("Label");
		rep.save();
		rep.close(false);
		write("in.csv", "Name\nAnn\n");
		// The form is chosen by repository file, project and layout name. With -OO CP2, the single
		// record ends on page 2 rather than page 1.
		run("-F", "forms.tfr", "Shipping", "Label", "-D", "in.csv", "-DT", "TEXT", "-O", "out.txt", "-OT", "TXT",
				"-OO", "CP2");
		String text = output();
		assertTrue(text.contains("Project: Shipping\nForm: Label\n"));
		assertTrue(text.endsWith("--- Page 2\nName=Ann\n"));
	}

	@Test
	public void deviceOutputKeepsItsPrinterType() throws Exception {
		// For TXTPRINTER the -O value is a printer name, and the spooled file named after it lands
		// in the TFORMERSPOOL folder.
		run("-F", "form.tff", "-O", "Office", "-OT", "TXTPRINTER");
		String spooled = new String(Files.readAllBytes(new File(tmp.getRoot(), "Office").toPath()), StandardCharsets.UTF_8);
		assertTrue(spooled, spooled.contains("Printer type: TxtPrinter\nPrinter: Office\n"));
	}

	@Test
	public void helpQuietAndBadParameters() throws Exception {
		// Unknown options and -D without -DT are reported on the console, and out.txt is never
		// created.
		assertTrue(run("-H").contains("Quiet. Do not write messages to stdout"));
		String printed = run("-X");
		assertTrue(printed, printed.contains("Invalid parameter X"));
		assertFalse(out.exists());
		printed = run("-F", "form.tff", "-D", "in.csv", "-O", "out.txt", "-OT", "TXT");
		assertTrue(printed, printed.contains("Please specify data type using parameter -DT"));
		assertFalse(out.exists());

		// With -Q the run still writes out.txt but prints nothing, even with no -D data.
		printed = run("-Q", "-F", "form.tff", "-O", "out.txt", "-OT", "TXT");
		assertTrue(out.exists());
		assertEquals("", printed);
	}

	@Test
	public void dataOptionsClearFieldsByDefault() throws Exception {
		write("in.xml", "<records><record><field name='Name'>Ann</field><field name='City'>\\x41ix</field></record>"
				+ "<record><field name='Name'>Bob</field></record></records>");
		// Ann has a City and Bob does not. By default and with CLyes, fields are cleared between
		// records, so Bob's page has no City; with CLno, Ann's City carries over unescaped.
		String[][] options = { {}, { "-DO", "CLno" }, { "-DO", "CLyes", "ESCyes" } };
		String[] lastPage = { "Name=Bob\n", "Name=Bob\nCity=\\x41ix\n", "Name=Bob\n" };
		for (int i = 0; i < options.length; i++) {
			List<String> args = new ArrayList<String>(Arrays.asList("-F", "form.tff", "-D", "in.xml", "-DT", "XML",
					"-O", "out.txt", "-OT", "TXT"));
			args.addAll(Arrays.asList(options[i]));
			String printed = run(args.toArray(new String[0]));
			// Two records give two pages, so the last one is page 2.
			assertTrue(printed, output().endsWith("--- Page 2\n" + lastPage[i]));
		}
		// out.txt now holds the ESCyes run, where the escaped city reads "Aix".
		assertTrue(output().contains("City=Aix\n"));
	}
}
