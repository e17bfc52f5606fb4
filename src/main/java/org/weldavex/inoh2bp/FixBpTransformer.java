package org.weldavex.inoh2bp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * BioPAX v3 xml:base, imports & version string transformer.
 */
public class FixBpTransformer {

	// Patterns for this transformation.
	private static final Pattern m_patXmlBase = Pattern.compile("(.*)xml:base=\"http://www.inoh.org/biopax/\"(.*)");
	private static final Pattern m_patDbVer = Pattern.compile("(.*<bp:dbVersion rdf:datatype=\"http://www.w3.org/2001/XMLSchema#string\">).*(</bp:dbVersion>)");
	private static final Pattern m_patImportsBioPAX3 = Pattern.compile(".*<owl:imports rdf:resource=\"http://www.biopax.org/release/biopax-level3.owl\"/>");
	
	// -1, if version not given by user.
	private int m_dbVer = -1;
	private boolean m_bNoDbVer;
	private String m_extFname;
	
	private static final String REPLACE_MARK = "###REPLACE_HERE###";
	private static final String IMPORTS_EXT = "      <owl:imports rdf:resource=\"" + REPLACE_MARK + "\"/>";
	
	/**
	 * Constructor.
	 */
	public FixBpTransformer() {
	}
	
	/**
	 * Set INOH DB version.
	 * @param dbVer DB version
	 */
	public void setDbVersion(final int dbVer) {
		// Passing -1 is the same as never setting a version.
		m_dbVer = dbVer;
	}

	/**
	 * Set if the INOH DB version line is omitted from the output.
	 * @param bNoVer
	 */
	public void setNoDbVersion(final boolean bNoVer) {
		m_bNoDbVer = bNoVer;
	}
	
	/**
	 * Set extended ontology file name.
	 * @param fname Extended ontology file name
	 */
	public void setExtFname(final String fname) {
		m_extFname = fname;
	}
	
	/**
	 * Transform BioPAX v3 RDF.
	 * @param  in               BufferedReader given for input BioPAX RDF
	 * @param  out              PrintWriter given for transformed BioPAX RDF
	 * @throws Inoh2BpException read/write or execution error
	 */
	public void transform(final BufferedReader in, final PrintWriter out) throws Inoh2BpException {
		try {
			// Read input line by line.
			String line;
			while((line = in.readLine()) != null) {
				// Checks apply in the order xml:base, imports, dbVersion; a line is changed by at
				// most one of them.
				final Matcher matXmlBase  = m_patXmlBase.matcher(line);
				final Matcher matDbVer = m_patDbVer.matcher(line);
				final Matcher matImportsBioPAX3 = m_patImportsBioPAX3.matcher(line);
				
				// matches() needs the whole line. The attribute text is removed and the text
				// before and after it is kept, spacing included.
				if (matXmlBase.matches()) {
					out.print(matXmlBase.group(1));
					out.println(matXmlBase.group(2));
					continue;
				}
				
				// The extension import goes directly after the BioPAX level 3 import, and only
				// when an extension file name is set.
				if (matImportsBioPAX3.matches()) {
					out.println(line);
					if (!Util.isEmpty(m_extFname))
						out.println(IMPORTS_EXT.replace(REPLACE_MARK, m_extFname));
					continue;
				}
				
				if (matDbVer.matches()) {
					// Omitting the line wins over a set version; with neither set, the line passes
					// through unchanged. Example: version 42 gives "...>42</bp:dbVersion>".
					if (m_bNoDbVer)
						continue;
					else if (m_dbVer != -1) {
						out.print  (matDbVer.group(1));
						out.print  (m_dbVer);
						out.println(matDbVer.group(2));
						continue;
					}
				}
				
				out.println(line);
			}
			out.flush();
		}
		catch(final IOException e) {
			throw new Inoh2BpException(e.getMessage());
		}
	}
}
