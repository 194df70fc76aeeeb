package com.milerio.TFORMer.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.milerio.TFORMer.Enumerations.Aggregation;
import com.milerio.TFORMer.Enumerations.DataFieldType;
import com.milerio.TFORMer.Enumerations.DataSourceType;
import com.milerio.TFORMer.JNITFormerDS;
import com.milerio.TFORMer.TFormerException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RepositoryTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so the tests never
	 * see each other's files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only builds a path inside the temporary folder; the file itself need not exist, which lets
	 * tests create repositories there.
	 */
	private String file(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/**
	 * A throwing variant of Runnable, so lambdas passed to fails() may call methods that declare
	 * checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only if the call throws TFormerException. Any other exception propagates and fails
	 * the test, and a normal return reaches fail(), whose AssertionError is outside the try and so
	 * not swallowed.
	 */
	private static void fails(Call call) throws Exception {
		try {
			call.run();
		} catch (TFormerException e) {
			return;
		}
		fail("TFormerException expected");
	}

	/** The names of an item and the items after it, through getNext and the given name getter. */
	private static List<String> walk(Object item, String nameGetter) throws Exception {
		// Reflection lets one loop serve projects, layouts, fields, sources, mappings, computed
		// fields, parameters, printers and tray controls alike; a null first item yields an empty
		// list.
		List<String> names = new ArrayList<String>();
		// The walk ends when getNext returns null after the last item.
		for (; item != null; item = item.getClass().getMethod("getNext").invoke(item))
			names.add((String) item.getClass().getMethod(nameGetter).invoke(item));
		return names;
	}

	@Test
	public void savedRepositoryReopensWithAllItems() throws Exception {
		String path = file("items.tfr");
		// Created read-write; all settings below stay in memory until save().
		Repository rep = new Repository(path, true, false);
		rep.setDescription("Labels");
		rep.setComment("for the office");
		Project project = rep.addProject("Shipping");
		project.setDescription("shipping labels");
		project.addFormLayout("Label").setFileName("label.tff");
		DataField field = project.addDataField("Weight");
		field.setType(DataFieldType.Float);
		field.setCriteria(true);
		field.setDefaultValue("0.5");
		DataSourceCsv csv = (DataSourceCsv) project.addDataSource(DataSourceType.CSV, "Orders");
		csv.setFilename("orders.csv");
		csv.setSeparator(";");
		DataSourceOdbc odbc = (DataSourceOdbc) project.addDataSource(DataSourceType.ODBC, "Stock");
		odbc.setDsn("warehouse");
		odbc.setSqlSelect("SELECT * FROM stock");
		odbc.setComment("nightly copy");
		odbc.addComputedField("Total").setAggregation(Aggregation.RunningSum);
		DataSourceXml xml = (DataSourceXml) project.addDataSource(DataSourceType.XML, "Feed");
		xml.setXsltFilename("feed.xsl");
		Printer printer = rep.addPrinter("Front desk");
		printer.setDeviceName("lp0");
		printer.setPrinterDeviceType(3);
		rep.addJobTrayControl("Letters").setDescription("letter paper");
		// save() writes the file before close(false), so the loop below reads everything from
		// disk.
		rep.save();
		rep.close(false);

		// The same file is opened once read-write and once read-only; both modes must return
		// identical values.
		for (boolean readOnly : new boolean[] { false, true }) {
			rep = new Repository(path, false, readOnly);
			assertEquals(readOnly, rep.isReadOnly());
			assertEquals("Labels", rep.getDescription());
			assertEquals("for the office", rep.getComment());
			assertEquals(new File(path).getAbsolutePath(), rep.getFullPath());
			assertEquals(9, rep.getVersionMajor());
			project = rep.getProject("Shipping");
			assertEquals("shipping labels", project.getDescription());
			// The default directory is the folder holding the repository file, not the process
			// working directory.
			assertEquals(tmp.getRoot().getAbsolutePath(), project.getDefaultDirectory());
			assertEquals("label.tff", project.getFormLayout("Label").getFileName());
			field = project.getDataField("Weight");
			assertEquals(DataFieldType.Float, field.getType());
			assertTrue(field.getCriteria());
			// The default value is checked through the getDetails text, called with a null
			// argument.
			assertTrue(field.getDetails(null).contains("0.5"));
			csv = (DataSourceCsv) project.getDataSource("Orders");
			assertEquals("orders.csv", csv.getFilename());
			assertEquals(";", csv.getSeparator());
			// The qualifier was never set, so a double quote is the CSV default that survives the
			// round trip.
			assertEquals("\"", csv.getQualifier());
			odbc = (DataSourceOdbc) project.getDataSource("Stock");
			assertEquals("SELECT * FROM stock", odbc.getSqlSelect());
			assertEquals(Aggregation.RunningSum, odbc.getComputedField("Total").getAggregation());
			xml = (DataSourceXml) project.getDataSource("Feed");
			assertEquals(DataSourceType.XML, xml.getType());
			assertEquals("feed.xsl", xml.getXsltFilename());
			assertEquals("lp0", rep.getPrinter("Front desk").getDeviceName());
			assertEquals(3, rep.getPrinter("Front desk").getPrinterDeviceType());
			assertEquals("letter paper", rep.getJobTrayControl("Letters").getDescription());

			// Every dump goes into one auto-flushed buffer, and each expected line only has to
			// appear somewhere in it; the failing line is the assertion message.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(bytes, true);
			rep.dump(out);
			project.dump(out);
			project.getFormLayout("Label").dump(out);
			field.dump(out);
			odbc.dump(out);
			csv.dump(out);
			xml.dump(out);
			rep.getPrinter("Front desk").dump(out);
			rep.getJobTrayControl("Letters").dump(out);
			String dump = bytes.toString();
			// Numbering in dumps starts at 1, as "Field 1" and "Form 1" show.
			for (String line : new String[] { "Description: Labels", "Name: Shipping", "Field 1: Weight",
					"Form 1: Label", "SQL Select: SELECT * FROM stock", "FileName: orders.csv",
					"XSLT File: feed.xsl", "DeviceName: lp0", "Description: letter paper" })
				assertTrue(line, dump.contains(line));
			// Closed inside the loop so the next pass can reopen the same file.
			rep.close(false);
		}
	}

	@Test
	public void itemsAreWalkedInOrderOfCreation() throws Exception {
		Repository rep = new Repository(file("walk.tfr"), true, false);
		Project project = rep.addProject("A");
		rep.addProject("B");
		project.addFormLayout("F1");
		project.addFormLayout("F2");
		project.addDataField("D1");
		project.addDataField("D2");
		DataSource source = project.addDataSource(DataSourceType.CSV, "S1");
		project.addDataSource(DataSourceType.XML, "S2");
		// Mappings have no getName; their chain is walked by getDataField, which holds the name
		// they were added under.
		source.addFieldMapping("M1");
		source.addFieldMapping("M2");
		source.addComputedField("C1");
		source.addComputedField("C2");
		source.addParameter("P1");
		source.addParameter("P2");
		rep.addPrinter("R1");
		rep.addPrinter("R2");
		rep.addJobTrayControl("J1");
		rep.addJobTrayControl("J2");

		assertEquals(Arrays.asList("A", "B"), walk(rep.getFirstProject(), "getName"));
		assertEquals(Arrays.asList("F1", "F2"), walk(project.getFirstFormLayout(), "getName"));
		assertEquals(Arrays.asList("D1", "D2"), walk(project.getFirstDataField(), "getName"));
		assertEquals(Arrays.asList("S1", "S2"), walk(project.getFirstDataSource(), "getName"));
		assertEquals(Arrays.asList("M1", "M2"), walk(source.getFirstDSFieldMapping(), "getDataField"));
		assertEquals(Arrays.asList("C1", "C2"), walk(source.getFirstComputedField(), "getName"));
		assertEquals(Arrays.asList("P1", "P2"), walk(source.getFirstParameter(), "getName"));
		assertEquals(Arrays.asList("R1", "R2"), walk(rep.getFirstPrinter(), "getName"));
		assertEquals(Arrays.asList("J1", "J2"), walk(rep.getFirstJobTrayControl(), "getName"));
		assertEquals(2, rep.getNumberOfProjects());
		assertEquals(2, rep.getNumberofPrinters());
		assertEquals(2, rep.getNumberOfJobTrayControls());
		assertEquals(2, project.getNumberOfDataSources());
		assertEquals(2, source.getNumberOfParameters());
		rep.close(false);
	}

	/**
	 * Covers removal both by name and by object for each item type, and checks that renaming
	 * changes the lookup key.
	 */
	@Test
	public void itemsAreRenamedAndRemoved() throws Exception {
		Repository rep = new Repository(file("edit.tfr"), true, false);
		Project project = rep.addProject("Old");
		project.setName("New");
		// After setName the old name no longer resolves.
		assertNull(rep.getProject("Old"));

		project.addFormLayout("F1");
		FormLayout form = project.addFormLayout("F2");
		form.setName("F3");
		project.removeFormLayout("F1");
		project.removeFormLayout(form);
		assertEquals(0, project.getNumberOfFormLayouts());

		project.addDataField("D1");
		DataField field = project.addDataField("D2");
		project.removeDataField("D1");
		project.removeDataField(field);
		assertEquals(0, project.getNumberOfDataFields());

		DataSource source = project.addDataSource(DataSourceType.ODBC, "S1");
		// The mapping is added as "Name", but setDataField changes its key to "FullName", which
		// lookup and removal then use.
		DSFieldMapping mapping = source.addFieldMapping("Name");
		mapping.setSourceField("name_col");
		mapping.setDataField("FullName");
		assertEquals("name_col", source.getFieldMapping("FullName").getSourceField());
		source.removeFieldMapping("FullName");
		source.removeComputedField(source.addComputedField("C"));
		// Removal must use the new name Q, not P.
		source.addParameter("P").setName("Q");
		source.removeParameter("Q");
		// A zero sum shows all three lists of the source are empty.
		assertEquals(0, source.getNumberOfFieldMappings() + source.getNumberOfComputedFields()
				+ source.getNumberOfParameters());
		project.removeDataSource("S1");
		project.removeDataSource(project.addDataSource(DataSourceType.XML, "S2"));
		assertNull(project.getFirstDataSource());

		rep.removeProject("New");
		rep.removeProject(rep.addProject("Other"));
		assertNull(rep.getFirstProject());
		rep.close(false);
	}

	@Test
	public void globalProjectAndDefaults() throws Exception {
		Repository rep = new Repository(file("defaults.tfr"), true, false);
		// A new repository has neither a default printer nor a default data source.
		assertNull(rep.getDefaultPrinter());
		assertNull(rep.getDefaultDataSource());

		Project global = rep.getGlobalProject();
		global.addDataSource(DataSourceType.XML, "G1");
		global.addDataSource(DataSourceType.CSV, "G2");
		// Data sources of the global project do not count as a project.
		assertEquals(0, rep.getNumberOfProjects());
		// The first data source added to the global project, G1, becomes the repository default;
		// G2 does not.
		DataSource def = rep.getDefaultDataSource();
		assertEquals("G1", def.getName());
		assertTrue(def.isDefault());
		assertEquals("G2", def.getNext().getName());
		// next() on the native handle yields a JNITFormerDS that can fetch G1 by name and read its
		// name back.
		JNITFormerDS next = def.getJNIReference().next();
		next.TFormerRep_DataSource_FetchByName("G1");
		assertEquals("G1", next.TFormerRep_DataSource_GetName());
		assertFalse(global.getDataSource("G2").isDefault());
		// A source named G1 in an ordinary project is allowed and is not the default, so only
		// global sources can be.
		assertFalse(rep.addProject("P").addDataSource(DataSourceType.CSV, "G1").isDefault());

		rep.addPrinter("A");
		Printer b = rep.addPrinter("B");
		// The first printer added is the default; removing it passes the default to B, the only
		// one left.
		assertEquals("A", rep.getDefaultPrinter().getName());
		assertFalse(b.isDefault());
		rep.removePrinter("A");
		assertTrue(b.isDefault());
		rep.removePrinter(b);
		assertNull(rep.getFirstPrinter());

		rep.addJobTrayControl("Letters");
		JobTrayControl labels = rep.addJobTrayControl("Labels");
		// Job tray controls follow the same rule: removing the default Letters makes Labels the
		// default.
		assertEquals("Letters", rep.getDefaultJobTrayControl().getName());
		rep.removeJobTrayControl("Letters");
		assertTrue(labels.isDefault());
		// Trays 1 and 3 are set, so the maximum is the highest set index, 3. The unset tray 2
		// reads as an empty string, and tray 4 is out of range and throws IllegalArgumentException
		// naming the range 1,3.
		labels.setTray(1, "Upper");
		labels.setTray(3, "Manual");
		assertEquals(3, labels.getMaxNumberOfTrays());
		assertEquals("Manual", labels.getTray(3));
		assertEquals("", labels.getTray(2));
		try {
			labels.getTray(4);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Logical trays in 1,3", e.getMessage());
		}
		rep.removeJobTrayControl(labels);
		assertEquals(0, rep.getNumberOfJobTrayControls());
		rep.close(false);
	}

	@Test
	public void autoSaveWritesOnlyWhenOn() throws Exception {
		// Autosave is on by default for a new writable repository: dispose writes the file, and a
		// fresh open finds P.
		Repository rep = new Repository(file("on.tfr"), true, false);
		rep.addProject("P");
		assertTrue(rep.isModified());
		rep.dispose();
		assertNotNull(new Repository(file("on.tfr"), false, false).getProject("P"));

		// With autosave off, dispose writes nothing, so the file is never created.
		rep = new Repository(file("off.tfr"), true, false);
		rep.setAutoSave(false);
		rep.addProject("P");
		rep.dispose();
		assertFalse(new File(file("off.tfr")).exists());

		// Opening read-only starts with autosave off. Switching it on still does not make dispose
		// write, so Q is absent on reopen.
		rep = new Repository(file("on.tfr"), false, true);
		assertFalse(rep.isAutoSave());
		rep.addProject("Q");
		rep.setAutoSave(true);
		rep.dispose();
		assertNull(new Repository(file("on.tfr"), false, false).getProject("Q"));
	}

	@Test
	public void errorPaths() throws Exception {
		final Repository rep = new Repository(file("errors.tfr"), true, false);
		final Project project = rep.addProject("P");
		final DataSource source = project.addDataSource(DataSourceType.CSV, "S");
		// Lookups by an absent name return null instead of throwing.
		assertNull(rep.getProject("missing"));
		assertNull(rep.getPrinter("missing"));
		assertNull(rep.getJobTrayControl("missing"));
		assertNull(project.getFormLayout("missing"));
		assertNull(project.getDataField("missing"));
		assertNull(project.getDataSource("missing"));
		assertNull(source.getFieldMapping("missing"));
		assertNull(source.getComputedField("missing"));
		assertNull(source.getParameter("missing"));

		project.addFormLayout("F");
		// Adding a duplicate name, renaming onto a taken name, removing an absent item, and
		// removing the global project all throw.
		fails(() -> rep.addProject("P"));
		fails(() -> project.addFormLayout("F"));
		fails(() -> project.addDataSource(DataSourceType.XML, "S"));
		fails(() -> project.addFormLayout("G").setName("F"));
		fails(() -> rep.removeProject("missing"));
		fails(() -> rep.removePrinter("missing"));
		fails(() -> project.removeDataField("missing"));
		fails(() -> source.removeParameter("missing"));
		fails(() -> rep.getGlobalProject().remove());

		// Once removed, the form object throws on use and on a second removal. dispose() on it
		// does not throw, and the object stays unusable afterwards.
		final FormLayout form = project.getFormLayout("F");
		project.removeFormLayout(form);
		fails(() -> form.getName());
		fails(() -> project.removeFormLayout(form));
		form.dispose();
		fails(() -> form.getName());
		project.removeDataField(project.addDataField("D"));
		// getDataField returns null here, so removeDataField(null) must throw.
		fails(() -> project.removeDataField(project.getDataField("missing")));

		// After close, the repository and the project and source taken from it all throw, and a
		// second close throws too.
		rep.close(false);
		fails(() -> rep.getDescription());
		fails(() -> rep.close(false));
		fails(() -> project.getName());
		fails(() -> source.getName());

		// Opening with the create flag false fails both for a file not in repository format and
		// for a missing file.
		File foreign = tmp.newFile("foreign.tfr");
		Files.write(foreign.toPath(), "<repository/>".getBytes());
		fails(() -> new Repository(foreign.getPath(), false, false));
		fails(() -> new Repository(file("missing.tfr"), false, false));
	}
}
