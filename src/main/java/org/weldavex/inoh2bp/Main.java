/*
 * Parses the command-line options into fields, then opens the INOH input stream, the BioPAX output
 * stream and an extended-ontology writer, builds an Inoh2BpConverter, runs it, and exits with 0 on
 * success or 1 on failure. The steps run in a fixed order because they share state.
 * createInohExtStream derives m_extFname, and createConverter then hands that name to the
 * converter, so the writer must be created before the converter. Whenever a step fails, subMain
 * closes every stream it has already opened before returning false.
 */
package org.weldavex.inoh2bp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * INOH to BioPAX level3 コンバーターのコマンドライン起動クラス。
 * INOHファイルをBioPAXファイルに変換し、同じディレクトリに
 * "ext_" + BioPAXファイル名 のINOH extended ontologyファイルを出力する。
 */
public class Main {
	
	/**
	 * INOH to BioPAXを実行する方法を出力する。
	 */
	private void usage() {
		System.err.println("INOH to BioPAX level3 converter 1.0(2010/07/28)");
		System.err.println("Copyright (C) 2008 - 2010 Sample Lab.");
		// Only prints help to standard error; every caller returns false afterwards, so asking for
		// help or giving bad options ends the run with exit code 1.
		System.err.println("java org.weldavex.inoh2bp.Main [-dbVer version_number] [-noDbVer] [-ssinoh2ib inoh2ib_style_sheet_file] [-ssib2biopax ib2biopax_style_sheet_file] [-prologue ext_ontolgy_prologue_file] [-verbose] -inoh inoh_file -bp output_biopax_file");
		System.err.println("\t-dbVer\tSpecifies bp:dbVersion value.");
		System.err.println("\t-noDbVer\tSpecifies to suppress bp:dbVersion output in BioPAX file.");
		System.err.println("\t-ssinoh2ib specifies INOH2IB sytle sheet.");
		System.err.println("\t-ssib2biopax specifies IB2BioPAX sytle sheet.");
		System.err.println("\t-prologue specifies INOH extended ontology prologue file.");
		System.err.println("\t-verbose\tShows verbose messages.");
		System.err.println("\t-bp\tSpecifies output BioPAX file.");
		System.err.println("\t-inoh\tSpecifies INOH file.");
		return;
	}

	/**
     * オプション引数とその次の引数をチェックする。
     * オプション引数の値として、'-'で始まらない文字列があることを確認する。
     * @param i Index of "-" begins following option.
     * @param argv Arguments string array.
     * @return True if the next argument satisfies the requirement.
     */
    private boolean checkNextArg(int i, String[] argv) {
		int next = i + 1;
		// An option value must exist and must not start with '-'. For example, "-dbVer -1" is
		// rejected here, and "-bp" as the last argument also fails.
		if (next >= argv.length || argv[next].charAt(0) == '-') {
			System.err.println("There is no option value.");
			usage();
			return false;
		}
		return true;
    }
	
    /**
     * オプション引数の解析を行う。
     * @param argv Arguments string array.
     * @return False if option analysys was failed.
     */
	private boolean parseArgv(String[] argv) {
		if (argv == null || argv.length == 0) {
			usage();
			return false;
		}
		// Option values are consumed with ++i, so the loop skips past them. For argv
		// {"-inoh","a.xml","-bp","b.owl"}, i goes 0→1 reading a.xml, then the loop moves to 2 for
		// "-bp".
		for (int i = 0; i < argv.length; i++) {
			String arg = argv[i];
			if (arg.charAt(0) == '-') {
				// option
				if (arg.equals("-bp")) {
					// [-bp] output_biopax_file
					if (!checkNextArg(i, argv)) {
						return false;
					}
					m_pathBp = argv[++i];
				} else if (arg.equals("-dbVer")) {
					// [-dbVer] dbVersion
					if (!checkNextArg(i, argv)) {
						return false;
					}
					// A non-numeric value makes parseInt throw NumberFormatException, which is not
					// caught here; subMain's catch-all catches it and returns false.
					m_dbVer = Integer.parseInt(argv[++i]);
				} else if (arg.equals("-inoh")) {
					// [-inoh] inoh_file
					if (!checkNextArg(i, argv)) {
						return false;
					}
					m_pathInoh = argv[++i];
				} else if (arg.equals("-noDbVer")) {
					// [-noDbVer]
					m_bNoDbVer = true;
				} else if (arg.equals("-prologue")) {
					// [-prologue] ext_ontolgy_prologue_file
					if (!checkNextArg(i, argv)) {
						return false;
					}
					m_pathExtOntoPrologue = argv[++i];
				} else if (arg.equals("-ssib2biopax")) {
					// [-ssib2biopax] ib2biopax_style_sheet_file
					if (!checkNextArg(i, argv)) {
						return false;
					}
					m_pathSsIb2Biopax = argv[++i];
				} else if (arg.equals("-ssinoh2ib")) {
					// [-ssinoh2ib] inoh2ib_style_sheet_file
					if (!checkNextArg(i, argv)) {
						return false;
					}
					m_pathSsInoh2Ib = argv[++i];
				} else if (arg.equals("-verbose")) {
					// [-verbose]
					m_bVerbose = true;
				} else if (arg.equals("-?") || arg.equals("-help")) {
					usage();
					return false;
				} else {
					System.err.println("Unknown option." + "'" + arg + "'");
					usage();
					return false;
				}
			} else {
				// Arguments that are not options and not consumed as option values are silently
				// ignored.
				continue;
			}
		}
		// Required options are checked only after the loop, so their order on the command line
		// does not matter; a repeated option keeps its last value.
		if (Util.isEmpty(m_pathBp)) {
			System.err.println("No output biopax file.");
			usage();
			return false;
		}
		if (Util.isEmpty(m_pathInoh)) {
			System.err.println("No input INOH file.");
			usage();
			return false;
		}
		return true;
	}

	private static final int BUF_SIZE = 1024000;
	
	/**
     * INOH入力ソースを生成する。
     * @return 生成したstream。失敗時はnull。
     */
	private StreamSource createInohStream(String pathInoh) {
    	StreamSource ssInoh = null;
    	InputStream isInoh = null;
    	try {
    		// The system id is set to the input path so the transformer can report locations and
    		// resolve relative references against the file.
    		isInoh = new BufferedInputStream(new FileInputStream(pathInoh), BUF_SIZE);
    		ssInoh = new StreamSource(isInoh, pathInoh);
    	} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			System.out.println(e1.getMessage());
			return null;
		}
    	return ssInoh;
	}
	
	/**
     * BioPAX出力ストリームを生成する。
     * @return 生成したストリーム。失敗時はnull。
     */
	private StreamResult createBpStream(String pathBp) {
    	StreamResult srBiopax = null;
    	OutputStream osBiopax= null;
    	try {
    		// On the subMain path, pathBp has already passed parseArgv's emptiness check, so the
    		// System.out branch is not taken there.
    		osBiopax= new BufferedOutputStream(pathBp == null ? System.out : (new FileOutputStream(pathBp)), BUF_SIZE);
    		srBiopax = new StreamResult(osBiopax);
    		srBiopax.setSystemId(pathBp);
    	} catch (FileNotFoundException e1) {
 			e1.printStackTrace();
 			System.out.println(e1.getMessage());
 			return null;
 		}
    	return srBiopax;
	}
	
	/**
     * INOH extended ontology 出力ストリームを生成する。
     * @return 生成したストリーム。失敗時はnull。
     */
	private PrintWriter createInohExtStream(String pathBp) {
		PrintWriter wInohExt = null;
    	try {
    		// The extended-ontology file is written next to the BioPAX file, named "ext_" plus its
    		// name. For example, "out/x.owl" becomes "ext_x.owl" in the canonical parent directory
    		// of out/x.owl.
    		File f = new File(pathBp);
    		f = f.getCanonicalFile();
    		String n = f.getName();
    		// This is a side effect: m_extFname is read later by createConverter, so this method
    		// must run first.
    		m_extFname = "ext_" + n;
    		File dir = f.getParentFile();
    		f = new File(dir, m_extFname);
    		wInohExt = new PrintWriter(new BufferedOutputStream(new FileOutputStream(f), BUF_SIZE));
    	} catch (FileNotFoundException e1) {
 			e1.printStackTrace();
 			System.out.println(e1.getMessage());
 			return null;
    	} catch (IOException e) {
 			e.printStackTrace();
 			System.out.println(e.getMessage());
 			return null;
 		}
    	return wInohExt;
	}
	
	/**
     * Inoh2BpConverterを生成して、各種オプションを設定する。
     * @return 生成したConverter。失敗時はnull。
     */
	private Inoh2BpConverter createConverter() {
    	Inoh2BpConverter converter = new Inoh2BpConverter();
 		try {
 			// If init throws, none of the setters below run and null is returned, which subMain
 			// treats as failure.
 			converter.init(m_pathSsInoh2Ib, m_pathSsIb2Biopax, m_pathExtOntoPrologue);
	    	converter.setVerbose(m_bVerbose);
	    	converter.setDbVersion(m_dbVer);
	    	converter.setNoDbVersion(m_bNoDbVer);
	    	// Passes the bare "ext_" name (without a directory) that the converter forwards to
	    	// FixBpTransformer during the fix phase.
	    	converter.setExtFname(m_extFname);
 		} catch (Inoh2BpException e) {
 			e.printStackTrace();
 			System.out.println(e.getMessage());
 			return null;
 		}
 		return converter;
	}

	/**
     * Inoh2BpConverterを動作させて、INOHをBioPAXに変換し、各ストリームを閉じる。
     * @return 変換が成功した場合にはtrue、さもなくばfalse。
     */
	private boolean convert(Inoh2BpConverter converter, StreamSource ssInoh,
			StreamResult srBiopax, PrintWriter pwInohExt) {
        try {
        	try {
				converter.convert(ssInoh, srBiopax, pwInohExt);
        	} finally {
				// The streams are closed after the conversion, whether it succeeded or failed.
				ssInoh.getInputStream().close();
				// If a close throws, the IOException reaches the outer catch and the method
				// returns false even if the conversion itself succeeded.
				srBiopax.getOutputStream().close();
				pwInohExt.close();
        	}
		} catch (Inoh2BpException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			return false;
		} catch (IOException e) {
 			e.printStackTrace();
 			System.out.println(e.getMessage());
 			return false;
 		}
		return true;
	}
	
	// valid options
	private String m_pathInoh;
	private String m_pathBp;
	private String m_extFname;
	private boolean m_bVerbose;
	/**
	 * Stays -1 when -dbVer is absent, and that value is still passed to setDbVersion.
	 */
	private int m_dbVer = -1;
	private boolean m_bNoDbVer;
	private String m_pathSsIb2Biopax;
	private String m_pathSsInoh2Ib;
	private String m_pathExtOntoPrologue;
	
	/**
	 * INOH to BioPAXの変換サブメイン。
	 * @param argv コマンドラインからの引数。
	 * @return 変換が成功した場合にはtrue、さもなくばfalse。
	 */
	public boolean subMain(String[] argv) {
		try {
			// Timing starts before argument parsing, so the elapsed time covers stream setup,
			// stylesheet loading and all five conversion phases.
			long now = System.currentTimeMillis();
			if (!parseArgv(argv)) {
				return false;
			}
			StreamSource ssInoh = createInohStream(m_pathInoh);
	    	if (ssInoh == null) {
	    		return false;
	    	}
			StreamResult srBiopax = createBpStream(m_pathBp);
	    	if (srBiopax == null) {
	    		// Only the input stream exists at this point, so only it is closed; each later
	    		// failure branch closes one more stream.
	    		ssInoh.getInputStream().close();
	    		return false;
	    	}
			PrintWriter pwInohExt = createInohExtStream(m_pathBp);
	    	if (pwInohExt == null) {
	    		ssInoh.getInputStream().close();
	    		srBiopax.getOutputStream().close();
	    		return false;
	    	}
			Inoh2BpConverter converter = createConverter();
	    	if (converter == null) {
	    		ssInoh.getInputStream().close();
	    		srBiopax.getOutputStream().close();
	    		pwInohExt.close();
	    		return false;
	    	}
	        boolean rc = convert(converter, ssInoh, srBiopax, pwInohExt);
			if (m_bVerbose) {
				long elapsed = System.currentTimeMillis() - now;
				System.err.println("Elapsed time: " + Util.makeTimeString(elapsed));
			}
	        return rc;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

    /**
     * INOH2BP変換用のmainメソッド。
	 * @param argv コマンドラインからの引数。
     */
    public static void main(String[] argv) {
        Main main = new Main();
    	// Maps the boolean result to the process exit status: 0 for success, 1 for any failure or
    	// help request.
    	System.exit(main.subMain(argv) ? 0 : 1);
    }
}
