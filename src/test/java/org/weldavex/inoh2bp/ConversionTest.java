/*
 * Runs the bundled example INOH file through the command-line entry Main.subMain and through
 * Inoh2BpConverter directly, then checks substrings of the written BioPAX and extension output.
 * The convert helper puts caller options first and then fixed -inoh and -bp arguments, so every
 * command-line run writes out.owl in a temporary folder made fresh for each test. The tests expect
 * ext_out.owl to be written beside it and imported from it, and they read both files back with
 * read.
 */
package org.weldavex.inoh2bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Converting the example INOH file through Main.subMain and through the library call.
 */
public class ConversionTest {

	/**
	 * Relative path, resolved against the working directory; the other test classes also reuse it.
	 */
	static final String EXAMPLE = "example_inoh.xml";

	/**
	 * The rule gives each test its own empty folder. Within one test, repeated conversions
	 * overwrite the same out.owl.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Static and package-visible because ExtTransformerTest reuses it to load the example.
	 */
	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/**
	 * Converts the example into out.owl in the temporary folder with the given options.
	 */
	private boolean convert(String... options) throws IOException {
		// Four extra slots hold the fixed arguments. For example, convert("-dbVer", "42") builds:
		// -dbVer 42 -inoh example_inoh.xml -bp <tmp>/out.owl.
		String[] argv = new String[options.length + 4];
		System.arraycopy(options, 0, argv, 0, options.length);
		argv[options.length] = "-inoh";
		argv[options.length + 1] = EXAMPLE;
		argv[options.length + 2] = "-bp";
		argv[options.length + 3] = bp().getPath();
		// A new Main per call, so no option state carries over between runs; the result is
		// subMain's success flag.
		return new Main().subMain(argv);
	}

	private File bp() {
		return new File(m_tmp.getRoot(), "out.owl");
	}

	private File ext() {
		return new File(m_tmp.getRoot(), "ext_out.owl");
	}

	@Test
	public void convertsExample() throws IOException {
		assertTrue(convert());
		String bp = read(bp());
		assertTrue(bp.contains("<bp:Protein rdf:ID=\"IMR_0000001_IL_6__human__0\">"));
		assertTrue(bp.contains("<bp:BiochemicalPathwayStep rdf:ID=\"STAT3_activation_0\">"));
		// The expected text joins lines with "\n" and fixes indentation and property order, so any
		// change to output layout breaks this check.
		assertTrue(bp.contains("<bp:BiochemicalReaction rdf:ID=\"IEV_0000001_IL_6_binding_0_reaction\">\n"
				+ "      <bp:dataSource rdf:resource=\"#INOHDataSource\"/>\n"
				+ "      <bp:displayName rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">IL-6 binding</bp:displayName>\n"
				+ "      <bp:xref rdf:resource=\"#UnificationXref_IEV_0000001\"/>\n"
				+ "      <bp:left rdf:resource=\"#IMR_0000001_IL_6__human__0\"/>\n"
				+ "      <bp:right rdf:resource=\"#IMR_0000002_IL_6_IL_6R_0\"/>\n"));
		// The BioPAX output must not keep an xml:base attribute.
		assertFalse(bp.contains("xml:base"));
		// The extension import must follow the biopax-level3 import and use the bare file name,
		// not the temporary path.
		assertTrue(bp.contains("biopax-level3.owl\"/>\n      <owl:imports rdf:resource=\"ext_out.owl\"/>\n"));
		String ext = read(ext());
		assertTrue(ext.startsWith("<?xml"));
		// The extension file refers to events by absolute URI rather than by rdf:ID.
		assertTrue(ext.contains("<inoh-owl:molecularVariation rdf:resource=\"http://www.weldavex.org/biopax/#STAT3_activation_0\"/>"));
		assertTrue(ext.endsWith("</rdf:RDF>" + System.lineSeparator()));
	}

	@Test
	public void dbVersionOptions() throws IOException {
		assertTrue(convert("-dbVer", "42"));
		String bp = read(bp());
		// Pieces minus one gives the number of occurrences: nine dbVersion elements, and each must
		// carry 42.
		assertEquals(9, bp.split("<bp:dbVersion ").length - 1);
		assertEquals(9, bp.split(">42</bp:dbVersion>").length - 1);
		// The second run overwrites out.owl, so the check covers -noDbVer alone.
		assertTrue(convert("-noDbVer"));
		assertFalse(read(bp()).contains("dbVersion"));
	}

	/**
	 * Copies a stylesheet or prologue stored beside Inoh2BpConverter on the classpath into the
	 * temporary folder, so options can point at a real file.
	 */
	private File copyResource(String name) throws IOException {
		File f = new File(m_tmp.getRoot(), "own_" + name);
		try (InputStream is = Inoh2BpConverter.class.getResourceAsStream(name)) {
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	@Test
	public void ownStyleSheetsAndPrologue() throws IOException {
		String inoh2ib = copyResource("inoh2ib_level3.xsl").getPath();
		String ib2bp = copyResource("ib2biopax_level3_080908.xsl").getPath();
		File prologue = copyResource("INOH.OWL_level3.txt");
		// Appends a marker, so the check below proves the given prologue was used and not the
		// built-in one.
		Files.write(prologue.toPath(), (read(prologue) + "<!-- own prologue -->\n").getBytes("UTF-8"));
		assertTrue(convert("-ssinoh2ib", inoh2ib, "-ssib2biopax", ib2bp, "-prologue", prologue.getPath()));
		// The prologue text ends up in the extension file, directly before its first bp:Evidence.
		assertTrue(read(ext()).contains("<!-- own prologue -->\n   <bp:Evidence"));
		// This path never exists. Passing it to any one of the three file options must make
		// subMain return false.
		String missing = new File(m_tmp.getRoot(), "missing").getPath();
		assertFalse(convert("-ssinoh2ib", missing));
		assertFalse(convert("-ssib2biopax", missing));
		assertFalse(convert("-prologue", missing));
	}

	@Test
	public void verbosePrintsPhases() throws IOException {
		// Captures standard error; the finally block restores it even if the conversion throws.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			assertTrue(convert("-verbose"));
		} finally {
			System.setErr(err);
		}
		// \R splits on any line break. The expected lines are Phase1 to Phase5 at indexes 0 to 4,
		// then Finished., then an HH:MM:SS elapsed time.
		String[] lines = buf.toString().split("\\R");
		assertTrue(lines[0].startsWith("Phase1: "));
		assertTrue(lines[4].startsWith("Phase5: "));
		assertEquals("Finished.", lines[5]);
		assertTrue(lines[6].matches("Elapsed time: \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void libraryCall() throws Exception {
		Inoh2BpConverter converter = new Inoh2BpConverter();
		// init is called before convert.
		converter.init();
		ByteArrayOutputStream bp = new ByteArrayOutputStream();
		StringWriter ext = new StringWriter();
		converter.convert(new StreamSource(new File(EXAMPLE)), new StreamResult(bp), new PrintWriter(ext));
		assertTrue(bp.toString("UTF-8").contains("<bp:Dna rdf:ID=\"IMR_0000003_SOCS3_gene_0\">"));
		// No extension file name is given here, so the BioPAX output must contain no ext_ import.
		assertFalse(bp.toString("UTF-8").contains("ext_"));
		assertTrue(ext.toString().contains("<inoh-owl:controllerEvent rdf:resource=\"http://www.weldavex.org/biopax/#STAT3_activation_0\"/>"));
	}
}
