/*
 * Feeds hand-written BioPAX lines, shaped like phase 3 output, into ExtTransformer and checks the
 * extension ontology text it writes. Evidence comments on entities must become inoh-owl evidence
 * properties and shared bp:Evidence individuals. RelationshipXref comments must become
 * molecularVariation links or Control event relations. The last test instead runs the full command
 * line on an edited copy of the example, to check that an event relation without a display name
 * fails the conversion.
 */
package org.weldavex.inoh2bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The INOH extended ontology that ExtTransformer writes from BioPAX shaped as phase 3 writes it.
 */
public class ExtTransformerTest {

	/**
	 * Attribute tail, ending in ">", that the transformer's string-typed elements carry.
	 */
	private static final String STR = " rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">";
	/**
	 * Starts with the opening quote, so concatenating an ID and \" yields a full attribute value.
	 */
	private static final String URI = "\"http://www.weldavex.org/biopax/#";

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Joins the lines with "\n" into one reader and uses a new transformer per call, so no state
	 * is shared between calls.
	 */
	private static String ext(String... bpLines) throws Inoh2BpException {
		ExtTransformer ext = new ExtTransformer();
		ext.init(null);
		StringWriter sw = new StringWriter();
		ext.transform(new BufferedReader(new StringReader(String.join("\n", bpLines))), new PrintWriter(sw));
		return sw.toString();
	}

	private static String comment(String text) {
		return "      <bp:comment" + STR + text + "</bp:comment>";
	}

	/**
	 * Pattern.quote matches the text literally, and limit -1 keeps trailing empty pieces, so a
	 * match at the very end still counts: "aXa" split on "a" gives three pieces, that is 2.
	 */
	private static int count(String s, String part) {
		return s.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void entityEvidence() throws Exception {
		// Expected results: IDA with PubMed:1234 becomes IDA_PubMed_1234; TAS with no citation
		// becomes TAS_NO_XREF; the two Connected comments with equal code and citation collapse to
		// a single bindsToEvidence. SequenceFeature gets no property, but one Evidence individual.
		String ext = ext("   <bp:Protein rdf:ID=\"IMR_1_A_0\">",
				comment("Type: locationOntology, Target: cytoplasm, Evidence_Code: IDA, Citation: PubMed:1234"),
				comment("Type: Generic, Target: kinase, Evidence_Code: TAS"),
				comment("Type: SequenceFeature, Target: site, Evidence_Code: IMP, Citation: PubMed:7"),
				comment("Type: Connected(B), Target: B, Evidence_Code: IPI, Citation: PubMed:5"),
				comment("Type: Connected(C), Target: B, Evidence_Code: IPI, Citation: PubMed:5"),
				"   </bp:Protein>",
				"   <bp:Dna rdf:ID=\"IMR_2_D_0\">",
				comment("Type: SequenceFeature, Target: site, Evidence_Code: IMP, Citation: PubMed:7"),
				"   </bp:Dna>");
		assertTrue(ext.contains("<bp:Protein rdf:about=" + URI + "IMR_1_A_0\">"));
		assertTrue(ext.contains("<inoh-owl:locationOntologyEvidence rdf:resource=" + URI + "IDA_PubMed_1234\"/>"));
		assertTrue(ext.contains("<inoh-owl:genericEvidence rdf:resource=" + URI + "TAS_NO_XREF\"/>"));
		assertEquals(1, count(ext, "<inoh-owl:bindsToEvidence rdf:resource=" + URI + "IPI_PubMed_5\"/>"));
		assertFalse(ext.contains("Evidence rdf:resource=" + URI + "IMP_PubMed_7"));
		// The Dna line carries only SequenceFeature evidence, and the Dna must not be written at
		// all.
		assertFalse(ext.contains("IMR_2_D_0"));
		// Four distinct individuals: IDA_PubMed_1234, TAS_NO_XREF, IPI_PubMed_5 and IMP_PubMed_7.
		// IMP_PubMed_7 is written once, although it appears on both entities.
		assertEquals(4, count(ext, "<bp:Evidence rdf:about="));
		assertEquals(1, count(ext, "<bp:Evidence rdf:about=" + URI + "IMP_PubMed_7\">"));
		assertTrue(ext.contains("<bp:Evidence rdf:about=" + URI + "TAS_NO_XREF\">\n"
				+ "      <bp:evidenceCode rdf:resource=" + URI + "TAS\"/>\n   </bp:Evidence>"));
		// The citation is also linked through an xref whose ID is prefixed px_.
		assertTrue(ext.contains("<bp:xref rdf:resource=" + URI + "px_PubMed_1234\"/>"));
	}

	@Test
	public void relations() throws Exception {
		// The source P00002_JAK_0 must be written as a bp:Pathway and E_0 as a
		// BiochemicalPathwayStep. The EventRelation becomes a Control named
		// Event_Relation_E_1_E_2, whose displayName comes from the DisplayName comment.
		String db = "      <bp:db" + STR + "INOH</bp:db>";
		String ext = ext("   <bp:RelationshipXref rdf:ID=\"MolecularVariation_1\">", db,
				comment("from: P00002_JAK_0 to: E_0"), "   </bp:RelationshipXref>",
				"   <bp:RelationshipXref rdf:ID=\"MolecularVariation_2\">", db,
				comment("from: E_0 to: E_1"), "   </bp:RelationshipXref>",
				"   <bp:RelationshipXref rdf:ID=\"EventRelation_3\">", db,
				comment("from: E_1 to: E_2"), comment("DisplayName: induces"), "   </bp:RelationshipXref>");
		assertTrue(ext.contains("   <bp:Pathway rdf:about=" + URI + "P00002_JAK_0\">\n"
				+ "      <inoh-owl:molecularVariation rdf:resource=" + URI + "E_0\"/>\n   </bp:Pathway>"));
		assertTrue(ext.contains("   <bp:BiochemicalPathwayStep rdf:about=" + URI + "E_0\">\n"
				+ "      <inoh-owl:molecularVariation rdf:resource=" + URI + "E_1\"/>\n   </bp:BiochemicalPathwayStep>"));
		assertTrue(ext.contains("<bp:Control rdf:about=" + URI + "Event_Relation_E_1_E_2\">"));
		assertTrue(ext.contains("<inoh-owl:controllerEvent rdf:resource=" + URI + "E_1\"/>\n"
				+ "      <inoh-owl:controlledEvent rdf:resource=" + URI + "E_2\"/>\n"
				+ "      <bp:displayName" + STR + "induces</bp:displayName>"));
	}

	@Test
	public void unnamedEventRelationFailsConversion() throws Exception {
		File inoh = m_tmp.newFile("unnamed.xml");
		// Removes the example's only "induces" display name, leaving an event relation without a
		// name.
		Files.write(inoh.toPath(), ConversionTest.read(new File(ConversionTest.EXAMPLE)).replace("<DisplayName>induces</DisplayName>", "").getBytes("UTF-8"));
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The error is expected on standard output, not standard error.
		System.setOut(new PrintStream(buf, true));
		try {
			assertFalse(new Main().subMain(new String[] {"-inoh", inoh.getPath(), "-bp", new File(m_tmp.getRoot(), "u.owl").getPath()}));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("EventRelation data error"));
	}
}
