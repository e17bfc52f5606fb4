package org.weldavex.inoh2bp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * INOH RDF to Extended BioPAX v3 RDF transformer. 
 */
public class ExtTransformer {

	// Patterns for INOH RDF for this transformation.
	private static final Pattern m_patStartOfRelXrefMolVar = Pattern.compile("\\s*<bp:RelationshipXref rdf:ID=\"MolecularVariation");
	private static final Pattern m_patStartOfRelXrefHomoEv = Pattern.compile("\\s*<bp:RelationshipXref rdf:ID=\"HomologousEvent");
	private static final Pattern m_patStartOfRelXrefEvRel  = Pattern.compile("\\s*<bp:RelationshipXref rdf:ID=\"EventRelation");
	private static final Pattern m_patEndOfRelXref = Pattern.compile("\\s*</bp:RelationshipXref");
	/**
	 * The greedy group runs to the last double quote on the line. The captured ID is the rdf:ID
	 * value alone only when that attribute is the last quoted one there.
	 */
	private static final Pattern m_patStartOfProtein = Pattern.compile("\\s*<bp:Protein rdf:ID=\"(.*)\"");
	private static final Pattern m_patStartOfComplex = Pattern.compile("\\s*<bp:Complex rdf:ID=\"(.*)\"");
	private static final Pattern m_patStartOfDna = Pattern.compile("\\s*<bp:Dna rdf:ID=\"(.*)\"");
	private static final Pattern m_patStartOfRna = Pattern.compile("\\s*<bp:Rna rdf:ID=\"(.*)\"");
	private static final Pattern m_patStartOfSmallMol = Pattern.compile("\\s*<bp:SmallMolecule rdf:ID=\"(.*)\"");
	private static final Pattern m_patEndOfProtein = Pattern.compile("\\s*</bp:Protein");
	private static final Pattern m_patEndOfComplex = Pattern.compile("\\s*</bp:Complex");
	private static final Pattern m_patEndOfDna = Pattern.compile("\\s*</bp:Dna");
	private static final Pattern m_patEndOfRna = Pattern.compile("\\s*</bp:Rna");
	/**
	 * This matches by prefix, so it also closes "</bp:SmallMolecule".
	 */
	private static final Pattern m_patEndOfSmallMol = Pattern.compile("\\s*</bp:SmallMol");
	private static final Pattern m_patDb = Pattern.compile("\\s*<bp:db rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">(.*)</bp:db>");
	/**
	 * Group 1 is greedy and ends at the last "to:" on the line. Callers trim both groups.
	 */
	private static final Pattern m_patFromTo = Pattern.compile("\\s*<bp:comment.*from:\\s*(.*)\\s*to:\\s*(.*)</bp:comment>");
	private static final Pattern m_patDisplayName = Pattern.compile("\\s*<bp:comment.*DisplayName:\\s*(.*)</bp:comment>");
	private static final Pattern m_patComment = Pattern.compile("\\s*<bp:comment.*Comment:\\s*(.*)</bp:comment>");
	/**
	 * Any comment with "Type:" followed later by a comma counts as an evidence line.
	 */
	private static final Pattern m_patType = Pattern.compile("\\s*<bp:comment.*Type:.*,\\s*.*</bp:comment>");
	private static final Pattern m_patTypeForGetType = Pattern.compile("\\s*<bp:comment\\s.*Type:(.*),\\s*Target:.*,\\s*Evidence_Code:.*</bp:comment>");
	/**
	 * Used with lookingAt, so only IDs that start with "P", digits and "_" (such as "P12_x") are
	 * treated as pathways.
	 */
	private static final Pattern m_patPathway = Pattern.compile("P[0-9]{1,}_");
	private static final Pattern m_patEvidenceCode = Pattern.compile("\\s*<bp:comment.*Type:.*,\\s*.*Evidence_Code:(.*)</bp:comment>");
	/**
	 * Group 1 is greedy and ends at the last ", Citation:" on the line.
	 */
	private static final Pattern m_patEvidenceCodeWithCitation = Pattern.compile("\\s*<bp:comment.*Type:.*,\\s*.*Evidence_Code:(.*),\\s*Citation:(.*)</bp:comment>");
	private static final Pattern m_patConnected = Pattern.compile("\\s*<bp:comment.*Connected.*</bp:comment>");
	
	// Class for match result to be returned. 
	private class MatchResult {
		/**
		 * One instance is reused for every input line. Each isStart method resets type before
		 * matching, but only isStartOfProteinEtc resets rdfId.
		 */
		int    type;
		String rdfId;
	}
	
	// Constants.
	private static final int NO_MATCH = 0;
	/**
	 * These codes must stay distinct from NO_MATCH and from each other, because the switches
	 * dispatch on them.
	 */
	private static final int REL_XREF_MOL_VAR = 1;
	private static final int REL_XREF_HOMO_EV = 2;
	private static final int REL_XREF_EV_REL  = 3;
	private static final int PROTEIN   = 4;
	private static final int COMPLEX   = 5;
	private static final int DNA       = 6;
	private static final int RNA       = 7;
	private static final int SMALL_MOL = 8;
	private static final String EXT_ONTO_PROLOGUE_FILENAME = "INOH.OWL_level3.txt";
	private String m_strExtOntoProlog;
	private static final String m_strExtOntoEpilog = "</rdf:RDF>";
	private static final String clsNameProtein   = "Protein";
	private static final String clsNameComplex   = "Complex";
	private static final String clsNameDna       = "Dna";
	private static final String clsNameRna       = "Rna";
	private static final String clsNameSmallMol  = "SmallMolecule";
	
	// Current input line number.
	private int m_lineNum;
	
	/**
	 * Initialize this transformer.
	 * @param  extPrologFilename prologue of extended ontology
	 * @return                   true when this transformer is ready to exec.
	 * @throws Inoh2BpException  file error or execution error
	 */
	public boolean init(String extPrologFilename) throws Inoh2BpException {
		
		try {
			// Read prologue text for extended information.
			InputStream inExtProlog;
			// With no file name, the bundled resource next to this class is used.
			// getResourceAsStream returns null if that resource is absent, which the check below
			// turns into an exception.
			if (Util.isEmpty(extPrologFilename))
				inExtProlog = getClass().getResourceAsStream(EXT_ONTO_PROLOGUE_FILENAME);
			else {
				final InputStream inExtOnto = new FileInputStream(extPrologFilename);
				inExtProlog = new BufferedInputStream(inExtOnto);
			}
			if (inExtProlog == null)
				throw new Inoh2BpException("ExtTransformer failed to initialize.");
			try {
				m_strExtOntoProlog = readAsString(inExtProlog);
			} finally {
				inExtProlog.close();
			}
			if (m_strExtOntoProlog == null) {
				throw new Inoh2BpException("ExtTransformer failed to initialize.");
			}
			// init either returns true or throws; it never returns false.
			return true;
		}
		catch (final IOException e) {
			throw new Inoh2BpException(e.getMessage());
		}
	}
	
	/**
	 * Read an InputStream as a string.
	 * @param  is         InputStream given.
	 * @return            a string with lines read. 
	 * @throws IOException
	 */
	private String readAsString(final InputStream is) throws IOException {
		// This uses the platform default charset. Every line, the last included, is re-terminated
		// with "\n", so CR LF input comes out as LF.
		final BufferedReader br = new BufferedReader(new InputStreamReader(is));
		final StringBuffer strBuf = new StringBuffer(65536);
		String line = null;
		while((line = br.readLine()) != null) {
			strBuf.append(line + "\n");
		}
		return strBuf.toString();
	}
	
	/**
	 * Transform INOH RDF to Extended BioPAX v3 RDF.
	 * @param  in               BufferedReader given for INOH RDF input
	 * @param  out              PrintWriter given for extended BioPAX v3 RDF
	 * @throws Inoh2BpException file error or execution error
	 */
	public void transform(final BufferedReader in, final PrintWriter out) throws Inoh2BpException {
		// Output prologue for extended ontology.
		out.print(m_strExtOntoProlog);
		// init must have succeeded first. Otherwise the prologue field is null and PrintWriter
		// prints "null".
		out.flush();
		
		try {
			// This counts every line read, including lines consumed by the helper methods, and
			// restarts at zero on each call.
			m_lineNum = 0;
			
			// RDF ID holder for evidence and its comment.
			final HashSet<String> setEvidenceRdfId = new HashSet<String>();
		
			// Read input line by line.
			String line;
			MatchResult result = new MatchResult();
			while((line = in.readLine()) != null) {
				++m_lineNum;
				
				// Check match.
				isStartOfRelXref(line, result);
				// Relationship xrefs are checked before entity starts. Helpers read up to their
				// own end tag, so start tags inside a block are never dispatched from here. Lines
				// outside both kinds of block produce no output.
				if (result.type != NO_MATCH) {
					
					switch(result.type) {
					case REL_XREF_MOL_VAR: doMolVarOrHomoEv(in, out, true); break;
					case REL_XREF_HOMO_EV: doMolVarOrHomoEv(in, out, false); break;
					case REL_XREF_EV_REL : doEvRel(in, setEvidenceRdfId, out); break;
					default: break;
					}
					continue;
				}
				
				isStartOfProteinEtc(line, result);
				if (result.type != NO_MATCH) {
					doProteinEtc(in, result.type, result.rdfId, setEvidenceRdfId, out);
					continue;
				}
			}
			out.flush();
		}
		catch (final IOException e) {
			// An IOException, or a data error from a helper, ends the transform before the
			// epilogue is written.
			throw new Inoh2BpException(e.getMessage());
		}
		
		// Output epilogue.
		out.println(m_strExtOntoEpilog);
		out.flush();
	}
	
	/**
	 * Do MolecularVariation or HomologousEvent in INOH RDF,
	 * then output transformed RDF.
	 * @param  in               input reader
	 * @param  out              output writer
	 * @param  bIsMolVar        if true, this is MolecularVariation, Otherwise, HomologousEvent.
	 * @throws IOException      file error
	 */
	private void doMolVarOrHomoEv(final BufferedReader in, final PrintWriter out, final boolean bIsMolVar) throws IOException {
		String line;
		while((line = in.readLine()) != null) {
			++m_lineNum;
			final Matcher matFrom = m_patFromTo.matcher(line);
			// The end tag is tested before from and to, so the closing line is never parsed. If
			// the input ends first, the method returns without error.
			if (isEndOfRelXref(line)) {
				return;
			}
			// Each from/to comment line in the block yields its own element.
			if (matFrom.lookingAt()) {
				final String from = matFrom.group(1).trim();
				final String to   = matFrom.group(2).trim();
				final Matcher matPathway = m_patPathway.matcher(from);
				boolean bIsPathway = false;
				if (matPathway.lookingAt()) {
					bIsPathway = true;
					out.print("   <bp:Pathway rdf:about=\"http://www.weldavex.org/biopax/#");
				}
				else
					out.print("   <bp:BiochemicalPathwayStep rdf:about=\"http://www.weldavex.org/biopax/#");
				out.print(from);
				out.println("\">");
				out.print("      <inoh-owl:");
				out.print(bIsMolVar ? "molecularVariation" : "homologousEvent");
				out.print(" rdf:resource=\"http://www.weldavex.org/biopax/#");
				out.print(to);
				out.println("\"/>");
				if (bIsPathway)
					out.println("   </bp:Pathway>");
				else
					out.println("   </bp:BiochemicalPathwayStep>");
			}
		}
	}
	
	/**
	 * Do EventRelation in INOH RDF, then output transformed RDF.
	 * @param  in                   input reader
	 * @param  setEvidenceRdfId     set of evidence RDF ID
	 * @param  out                  output writer
	 * @throws Inoh2BpException     data error
	 * @throws IOException          file error
	 */
	private void doEvRel(final BufferedReader in, final HashSet<String> setEvidenceRdfId, final PrintWriter out) throws Inoh2BpException, IOException {
		
		// Local variables.
		String db = "", from = "", to = "", displayName = "", comment = "";
		final ArrayList<String> evidenceList = new ArrayList<String>();
		// Read EventRelation line by line.
		String line;
		// Later lines overwrite earlier values of db, from, to, displayName and comment; only
		// evidence accumulates.
		while((line = in.readLine()) != null) {
			++m_lineNum;
			final Matcher matDb = m_patDb.matcher(line);
			final Matcher matFrom = m_patFromTo.matcher(line);
			final Matcher matDisplayName = m_patDisplayName.matcher(line);
			final Matcher matComment = m_patComment.matcher(line);
			final Matcher matType = m_patType.matcher(line);
			// If the input ends before this end tag, no Control is written and no error is raised.
			if (isEndOfRelXref(line)) {
				doControllerControlledEvent(db, from, to, displayName, comment, evidenceList, out);
				return;
			}
			if (matDb.lookingAt()) {
				db = matDb.group(1).trim();
			}
			if (matFrom.lookingAt()) {
				from = matFrom.group(1).trim();
				to = matFrom.group(2).trim();
			}
			if (matDisplayName.lookingAt()) {
				displayName = matDisplayName.group(1).trim();
			}
			if (matComment.lookingAt()) {
				comment = matComment.group(1).trim();
			}
			if (matType.lookingAt()) {
				evidenceList.add(line);
				// Evidence instances are written as they are read, ahead of the Control element
				// that refers to them.
				makeEvidenceInstance(line, setEvidenceRdfId, out);
			}
		}
	}

	/**
	 * Do ProteinEtc in INOH RDF, then output transformed RDF.
	 * @param  classType         class type of PE
	 * @param  rdfId             RDF ID of PE
	 * @param  setEvidenceRdfId  set of evidence RDF ID
	 * @param  in                input reader
	 * @param  out               output writer
	 * @throws Inoh2BpException  execution error
	 * @throws IOException       file error
	 */
	private void doProteinEtc(final BufferedReader in, final int classType, final String rdfId, final HashSet<String> setEvidenceRdfId, final PrintWriter out) throws Inoh2BpException, IOException {
		final ArrayList<String> evidenceList = new ArrayList<String>();
		
		String line;
		while((line = in.readLine()) != null) {
			++m_lineNum;
			final Matcher matType = m_patType.matcher(line);
			// Any of the five end tags closes the block, whichever type opened it.
			if (isEndOfProteinEtc(line)) {
				final String clsNameOfProteinEtc = getClsNameOfProteinEtc(classType);
				// Only a type code outside PROTEIN..SMALL_MOL yields no class name.
				if (Util.isEmpty(clsNameOfProteinEtc))
					throw new Inoh2BpException("Protein etc. data error : No valid class name found.");
				doGLOSFBTE(clsNameOfProteinEtc, rdfId, evidenceList, out);
				return;
			}
			if (matType.lookingAt()) {
				evidenceList.add(line);
				makeEvidenceInstance(line, setEvidenceRdfId, out);
			}
		}
	}
	
	/**
	 * Get class name as string with given type.
	 * @param   type         type specified
	 * @return  class name with given type as string
	 */
	private String getClsNameOfProteinEtc(final int type) {
		switch(type) {
		case PROTEIN: return clsNameProtein;
		case COMPLEX: return clsNameComplex;
		case DNA: return clsNameDna;
		case RNA: return clsNameRna;
		case SMALL_MOL: return clsNameSmallMol;
		default: break;
		}
		return null;
	}
	
	/**
	 * Do ControllerControlledEvent instance.
	 * @param  db                  RDF ID for DB
	 * @param  controller          RDF ID for event controller
	 * @param  controlled          RDF ID for controlled event
	 * @param  displayName         display name
	 * @param  comment             comment
	 * @param  evidenceList        list of evidence line
	 * @param  out                 output writer
	 * @throws Inoh2BpException    data error
	 */
	private void doControllerControlledEvent(final String db, final String controller, final String controlled,
			                                 final String displayName, final String comment, final ArrayList<String> evidenceList, final PrintWriter out) throws Inoh2BpException {
		// db, from, to and displayName are required; comment is optional.
		if (Util.isEmpty(db) || Util.isEmpty(controller) || Util.isEmpty(controlled) || Util.isEmpty(displayName))
			throw new Inoh2BpException("EventRelation data error : db or from or to or displayName is empty.");
		
		// Example: from "E1" and to "E2" give "#Event_Relation_E1_E2".
		out.println("   <bp:Control rdf:about=\"http://www.weldavex.org/biopax/#Event_Relation_" + controller + "_" + controlled + "\">");
		out.println("      <bp:dataSource rdf:resource=\"#INOHDataSource\"/>");
		out.println("      <bp:xref rdf:resource=\"#" + db + "\"/>");
		out.println("      <inoh-owl:controllerEvent rdf:resource=\"http://www.weldavex.org/biopax/#" + controller + "\"/>");
		out.println("      <inoh-owl:controlledEvent rdf:resource=\"http://www.weldavex.org/biopax/#" + controlled + "\"/>");
		out.println("      <bp:displayName rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">" + displayName + "</bp:displayName>");		
		if (!Util.isEmpty(comment))
			out.println("      <bp:comment rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">" + comment + "</bp:comment>");
		for(final String oneEvidence : evidenceList) {
			final String evidenceCode = getEvidenceCode(oneEvidence);
			final String cit = getCitation(oneEvidence);
			// This is built the same way as the key in makeEvidenceInstance, so each reference
			// matches an emitted Evidence.
			final String strEvidence = evidenceCode + "_" + cit;
			out.println("      <bp:evidence rdf:resource=\"http://www.weldavex.org/biopax/#" + strEvidence + "\"/>");
		}
		out.println("   </bp:Control>");
	}
	
	/**
	 * Do GLOSFBTE instances.
	 * @param  clsName             name of class
	 * @param  rdfId               RDF ID of GLOSFBTE instances
	 * @param  evidenceList        list of evidence line
	 * @param  out                 output writer
	 * @throws Inoh2BpException    data error
	 */
	private void doGLOSFBTE(final String clsName, final String rdfId, final ArrayList<String> evidenceList, final PrintWriter out) throws Inoh2BpException {
		// Get connected or not.
		final ArrayList<String> notConnectedList = new ArrayList<String>();
		final LinkedHashSet<String> connectedSet = new LinkedHashSet<String>();
		boolean bOutputOK = false;
		final StringWriter sw = new StringWriter(1024);
		// A PrintWriter over a StringWriter writes straight through, so sw holds every line
		// without a flush. Buffering lets the opening tag wait until it is known that some
		// evidence will follow.
		final PrintWriter ps = new PrintWriter(sw);
		for(final String oneEvType : evidenceList) {
			// Removing the greedy "Connected(...)" text, up to the last ')' on the line, makes
			// lines that differ only there equal. The LinkedHashSet then keeps one of each, in
			// first-seen order.
			if (m_patConnected.matcher(oneEvType).lookingAt())
				connectedSet.add(oneEvType.replaceFirst("Connected\\(.*\\)", ""));
			else
				notConnectedList.add(oneEvType);
		}
		// Output connected Evidence.
		for(final String oneEvType : connectedSet) {
			final String evidenceCode = getEvidenceCode(oneEvType);
			final String cit = getCitation(oneEvType);
			final String strEvidence = evidenceCode + "_" + cit;
			ps.println("      <inoh-owl:bindsToEvidence rdf:resource=\"http://www.weldavex.org/biopax/#" + strEvidence + "\"/>");
			bOutputOK = true;
		}
		// Output non-connected Evidence.
		for(final String oneEvType : notConnectedList) {
			String type = getType(oneEvType);
			final String evidenceCode = getEvidenceCode(oneEvType);
			final String cit = getCitation(oneEvType);
			final String strEvidence = evidenceCode + "_" + cit;
			// SequenceFeature evidence is not listed on the entity and does not set bOutputOK. Its
			// Evidence instance was still written by makeEvidenceInstance.
			if ("SequenceFeature".equals(type)) {
				continue;
			}
			else if (!"locationOntology".equals(type))
				type = "generic";
			else if (!"Generic".equals(type))
				type = "locationOntology";
			ps.println("      <inoh-owl:" + type + "Evidence rdf:resource=\"http://www.weldavex.org/biopax/#" + strEvidence + "\"/>");
			bOutputOK = true;
		}
		// The entity element is written only if at least one evidence line was output; an entity
		// whose evidence was all skipped, or that had none, produces nothing.
		if (bOutputOK) {
			out.println("   <bp:" + clsName + " rdf:about=\"http://www.weldavex.org/biopax/#" + rdfId + "\">");
			// sw already ends with a line separator from ps.println, so the closing tag starts on
			// its own line.
			out.println(sw.toString() + "   </bp:" + clsName + ">");
		}
	}
	
	/**
	 * Make an Evidence instance.
	 * @param  evidenceTypeLine  line with Type attribute
	 * @param  setEviDbFound     set of already output records
	 * @param  out               output writer
	 */
	private void makeEvidenceInstance(final String evidenceTypeLine, final HashSet<String> setEviDbFound, final PrintWriter out) {
		final String evidenceCode = getEvidenceCode(evidenceTypeLine);
		final String cit = getCitation(evidenceTypeLine);
		// The key "code_cit" is built the same way by every caller that writes an rdf:resource, so
		// those references resolve to this rdf:about. Example: code "X_1" and citation
		// "PubMed_123" give "#X_1_PubMed_123" and xref "#px_PubMed_123".
		final String dbEvidencesCitation = evidenceCode + "_" + cit;
		
		// The set lives for one transform call, so each evidence and citation pair is written once
		// per run, even when many entities cite it.
		if (setEviDbFound.contains(dbEvidencesCitation))
			return;
		out.println("   <bp:Evidence rdf:about=\"http://www.weldavex.org/biopax/#" + evidenceCode + "_" + cit + "\">");
		out.println("      <bp:evidenceCode rdf:resource=\"http://www.weldavex.org/biopax/#" + evidenceCode + "\"/>");
		setEviDbFound.add(dbEvidencesCitation);

		// Output xref if a citation is given.
		if (!cit.equals("NO_XREF")) {
		    out.println("      <bp:xref rdf:resource=\"http://www.weldavex.org/biopax/#px_" + cit + "\"/>");
		}
		
		out.println("   </bp:Evidence>");
	}
	
	/**
	 * Get evidence code from type line.
	 * @param evidenceTypeLine
	 * @return
	 */
	private String getEvidenceCode(final String evidenceTypeLine) {
		final Matcher matEviType = m_patEvidenceCode.matcher(evidenceTypeLine);
		final Matcher matEviTypeWithCit = m_patEvidenceCodeWithCitation.matcher(evidenceTypeLine);
		// Returns "" when the line does not have the Type and Evidence_Code form.
		String eviCode = "";
		if (matEviType.lookingAt()) {
			eviCode = matEviType.group(1).trim();
			if (matEviTypeWithCit.lookingAt())
				eviCode = matEviTypeWithCit.group(1).trim().replaceFirst(",\\sComment:.*", "").replace(":", "_");
		}
		return eviCode;
	}
	
	/**
	 * Get citation from type line.
	 * @param evidenceTypeLine
	 * @return
	 */
	private String getCitation(final String evidenceTypeLine) {
		final Matcher matEviTypeWithCit = m_patEvidenceCodeWithCitation.matcher(evidenceTypeLine);
		String cit = "";
		if (matEviTypeWithCit.lookingAt())
			cit = matEviTypeWithCit.group(2).trim();
		// An empty or absent citation becomes "NO_XREF" before the cleanup below;
		// makeEvidenceInstance tests for that value.
		if (Util.isEmpty(cit)) {
			cit = "NO_XREF";
		}
		// Example: "Citation: PubMed:123, Comment: see text" captures "PubMed:123, Comment: see
		// text" and returns "PubMed_123".
		return cit.replaceFirst(",\\sComment:.*", "").replace(":", "_");
	}

	/**
	 * Get Type value in evidence line.
	 * @param evidenceTypeLine Comment line for evidence.
	 * @return
	 */
	private String getType(final String evidenceTypeLine) {
		// Only lines that also carry Target and Evidence_Code fields yield a type; other lines
		// give "".
		final Matcher matType = m_patTypeForGetType.matcher(evidenceTypeLine);
		String type = "";
		if (matType.lookingAt())
			type = matType.group(1).trim();
		return type;
	}
	
	/**
	 * Check if this line is a start line of RelationshipXref.
	 * @param line target line to check
	 * @param result to be filled out if the line given matched
	 */
	private void isStartOfRelXref(final String line, final MatchResult result) {
		final Matcher matMolVar = m_patStartOfRelXrefMolVar.matcher(line);
		final Matcher matHomoEv = m_patStartOfRelXrefHomoEv.matcher(line);
		final Matcher matEvRel = m_patStartOfRelXrefEvRel.matcher(line);
		
		result.type = NO_MATCH;
		if (matMolVar.lookingAt())
			result.type = REL_XREF_MOL_VAR;
		else if (matHomoEv.lookingAt())
			result.type = REL_XREF_HOMO_EV;
		else if (matEvRel.lookingAt())
			result.type = REL_XREF_EV_REL;
	}
	
	/**
	 * Check if this line is an end line of RelationshipXref.
	 * @param line line to check
	 * @return     true if this is an end line
	 */
	private boolean isEndOfRelXref(final String line) {
		final Matcher result = m_patEndOfRelXref.matcher(line);
		return result.lookingAt();
	}
	
	/**
	 * Check if this line is a start line of ProteinEtc.
	 * @param line   target line to check
	 * @param result to be filled out if the line given matched
	 */
	private void isStartOfProteinEtc(final String line, final MatchResult result) {
		final Matcher matProtein = m_patStartOfProtein.matcher(line);
		final Matcher matComplex = m_patStartOfComplex.matcher(line);
		final Matcher matDna = m_patStartOfDna.matcher(line);
		final Matcher matRna = m_patStartOfRna.matcher(line);
		final Matcher matSmallMol = m_patStartOfSmallMol.matcher(line);
		
		result.type = NO_MATCH;
		result.rdfId = "";
		if (matProtein.lookingAt()) {
			result.type = PROTEIN;
			result.rdfId = matProtein.group(1).trim();
		}
		else if (matComplex.lookingAt()) {
			result.type = COMPLEX;
			result.rdfId = matComplex.group(1).trim();
		}
		else if (matDna.lookingAt()) {
			result.type = DNA;
			result.rdfId = matDna.group(1).trim();
		}
		else if (matRna.lookingAt()) {
			result.type = RNA;
			result.rdfId = matRna.group(1).trim();
		}
		else if (matSmallMol.lookingAt()) {
			result.type = SMALL_MOL;
			result.rdfId = matSmallMol.group(1).trim();
		}
	}
	
	/**
	 * Check if this line is an end line of ProteinEtc.
	 * @param line
	 * @return
	 */
	private boolean isEndOfProteinEtc(final String line) {
		final Matcher matProtein = m_patEndOfProtein.matcher(line);
		final Matcher matComplex = m_patEndOfComplex.matcher(line);
		final Matcher matDna = m_patEndOfDna.matcher(line);
		final Matcher matRna = m_patEndOfRna.matcher(line);
		final Matcher matSmallMol = m_patEndOfSmallMol.matcher(line);
		return matProtein.lookingAt() || matComplex.lookingAt() ||
		       matDna.lookingAt() || matRna.lookingAt() || matSmallMol.lookingAt();
	}
}
