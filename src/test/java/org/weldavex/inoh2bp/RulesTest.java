/*
 * Tests two steps on their own: Ib2IbNewTransformer, which adds rdfID elements to a parsed DOM
 * document in place, and FixBpTransformer, which rewrites BioPAX text line by line from its
 * dbVersion, noDbVersion and extension-file settings.
 */
package org.weldavex.inoh2bp;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Rules of phase 2 (rdfID numbering) and phase 4 (BioPAX line fixes).
 */
public class RulesTest {

	@Test
	public void ib2IbNewNumbersRdfIds() throws Exception {
		// The Diagram's own DisplayName gets no rdfID, so four are expected. Spaces and each
		// punctuation mark become underscores, and a counter follows.
		String ib = "<IB><Diagram><System><DisplayName>d</DisplayName></System>"
				+ "<child id=\"a\"><Protein inohid=\"X\"><System><DisplayName>a b,c.d;e:f(g)h-i/j~k+l[m]</DisplayName></System></Protein></child>"
				+ "<child id=\"b\"><Protein inohid=\"X\"><System><DisplayName>IL-6</DisplayName></System></Protein></child>"
				+ "<child id=\"c\"><Event><EventCompound><System><DisplayName>IL 6</DisplayName></System></EventCompound></Event></child>"
				+ "<child id=\"d\"><Event><EventCompound><System><DisplayName>IL-6</DisplayName></System></EventCompound></Event></child>"
				+ "<edge from=\"a\" to=\"c\"><Input/></edge></Diagram></IB>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(ib.getBytes("UTF-8")));
		new Ib2IbNewTransformer().transform(doc);
		NodeList ids = doc.getElementsByTagName("rdfID");
		assertEquals(4, ids.getLength());
		// The trailing "]" also becomes an underscore, hence the double underscore before the
		// counter. The two Proteins sharing inohid X get 0 and 1.
		assertEquals("X_a_b_c_d_e_f_g_h_i_j_k_l_m__0", ids.item(0).getTextContent());
		assertEquals("X_IL_6_1", ids.item(1).getTextContent());
		// "IL 6" and "IL-6" both reduce to IL_6, so the EventCompounds get 0 and 1.
		assertEquals("IL_6_0", ids.item(2).getTextContent());
		assertEquals("IL_6_1", ids.item(3).getTextContent());
		// The rdfID is placed two levels below the EventCompound.
		assertEquals("EventCompound", ids.item(3).getParentNode().getParentNode().getNodeName());
	}

	/**
	 * The input carries xml:base, the BioPAX import and dbVersion 4. Output line separators are
	 * normalized to "\n" for comparison.
	 */
	private static String fix(int dbVer, boolean noDbVer, String extFname) throws Inoh2BpException {
		String bp = "<rdf:RDF xmlns:bp=\"b\" xml:base=\"http://www.inoh.org/biopax/\">\n"
				+ "   <owl:imports rdf:resource=\"http://www.biopax.org/release/biopax-level3.owl\"/>\n"
				+ "   <bp:dbVersion rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">4</bp:dbVersion>\n";
		FixBpTransformer fixBp = new FixBpTransformer();
		fixBp.setDbVersion(dbVer);
		fixBp.setNoDbVersion(noDbVer);
		fixBp.setExtFname(extFname);
		StringWriter sw = new StringWriter();
		fixBp.transform(new BufferedReader(new StringReader(bp)), new PrintWriter(sw));
		return sw.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	public void fixBpLineRules() throws Exception {
		String base = "<rdf:RDF xmlns:bp=\"b\" >\n"
				+ "   <owl:imports rdf:resource=\"http://www.biopax.org/release/biopax-level3.owl\"/>\n";
		String dbVer4 = "   <bp:dbVersion rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">4</bp:dbVersion>\n";
		// With -1 and noDbVer false, dbVersion stays 4. With a null name, no import is added.
		// Removing xml:base leaves the space before ">".
		assertEquals(base + dbVer4, fix(-1, false, null));
		// The value 42 replaces 4, and the extension import is inserted after the BioPAX import
		// with a six-space indent.
		assertEquals(base + "      <owl:imports rdf:resource=\"ext_a.owl\"/>\n" + dbVer4.replace(">4<", ">42<"),
				fix(42, false, "ext_a.owl"));
		// noDbVer drops the dbVersion line even when a version is set, and an empty file name adds
		// no import.
		assertEquals(base, fix(42, true, ""));
	}
}
