package org.weldavex.inoh2bp;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.PreparedStylesheet;

import org.w3c.dom.Document;

/**
 * INOH to BioPAX level3 変換メインクラス。
 * 実際のINOH to BioPAX変換処理に必要なtransformerオブジェクト類を内部管理し、
 * Inoh2BpConverterオブジェクト構築時初期化や、Documentインスタンスおよび
 * 変換処理の実行メソッドを提供する。
 * <p>
 * { INOH XML }<br>
 * &nbsp;&nbsp;| INOH to IB<br>
 * { IB }<br>
 * &nbsp;&nbsp;| IB to IBNew<br>
 * { IBNew }<br>
 * &nbsp;&nbsp;| IBNew to BioPAX<br>
 * { BioPAX }<br>
 * &nbsp;&nbsp;| BioPAX clean-up<br>
 * { Clean-ed-up BioPAX }<br>
 * &nbsp;&nbsp;| INOH extended ontology BioPAX<br>
 * { INOH extended ontology BioPAX }<br>
 */
public class Inoh2BpConverter {
	
	/**
	 * DOMのドキュメントビルダーファクトリ
	 */
	private DocumentBuilderFactory m_docFactory;
	
	/**
	 * ドキュメントビルダー
	 */
	private DocumentBuilder m_docBuilder;
	
	/**
	 * DOMドキュメント・フォーマッター
	 */
	private Transformer m_serializer;
	
	/**
	 * transformer生成のためのファクトリ
	 */
	private TransformerFactory m_transFactory;
	
	/**
	 * INOH to IB transformer
	 */
	private Transformer m_transInoh2Ib;
	
	/**
	 * IB to IBNew transformer
	 */
	private Ib2IbNewTransformer m_transIb2IbNew;
	
	/**
	 * IBNew to BioPAX transformer
	 */
	private Transformer m_transIbNew2Bp;
	
	/**
	 * fixing BioPAX transformer
	 */
	private FixBpTransformer m_transFixBp;
	
	/**
	 * generating extended ontology transformer
	 */
	private ExtTransformer m_transExt;
	
	/**
	 * メッセージ出力先
	 */
	private PrintWriter m_pw;
	
	/**
	 * Verbose mode flag.
	 */
	private boolean m_bVerbose;
	
	/**
	 * dbVersion value
	 */
	private int m_dbVer;
	
	/**
	 * suppress dbVersion
	 */
	private boolean m_bNoDbVer;
	
	/**
	 * name of INOH extended ontology file
	 */
	private String m_extFname;

	
	/**
	 * This is the initial capacity, in chars, for the in-memory buffers, and a StringWriter grows
	 * beyond it as needed.
	 */
	private static final int BUF_SIZE = 1024000;
	
	/**
	 * style sheet for INOH -> IB transformation.
	 */
	private static final String SS_INOH_2_IB = "inoh2ib_level3.xsl";
	
	/**
	 * style sheet for IB -> BioPAX transformation.
	 */
	private static final String SS_IB_2_BIOPAX = "ib2biopax_level3_080908.xsl";
	
	/**
	 * writerを設定する。
	 * @param pw PrintWriter
	 */
	public void setPrintWriter(PrintWriter pw) {
		// A null writer is ignored and the previous one is kept.
		if (pw != null) {
			m_pw = pw;
		}
	}
	
	/**
	 * Verboseモードを設定する
	 * @param bVerbose Verboseモードを有効化する場合はtrue、しない場合はfalse。
	 */
	public void setVerbose(boolean bVerbose) {
		m_bVerbose = bVerbose;
	}
	
	/**
	 * dbVersionを設定する
	 * @param dbVer サプライされたdbVersion。
	 */
	public void setDbVersion(int dbVer) {
		m_dbVer = dbVer;
	}
	
	/**
	 * BioPAXにおいてdbVersionを出力しないようにする
	 * @param bNoDbVer dbVersionを表示させないようにする場合はtrue、そうでない場合はfalse。
	 */
	public void setNoDbVersion(boolean bNoDbVer) {
		m_bNoDbVer = bNoDbVer;
	}
	
	/**
	 * extended ontology ファイルのファイル名を設定する
	 */
	public void setExtFname(String extFname) {
		m_extFname = extFname;
	}
	
	/**
	 * コンストラクタ。
	 */
	public Inoh2BpConverter() {
		m_pw = new PrintWriter(System.err);
		m_bVerbose = false;
		m_bNoDbVer = false;
	}
	
	/**
	 * 変換クラスを内部プロパティで初期化する。
	 * 通常の初期化手続きはこちらを使用。
	 * @throws Inoh2BpException
	 */
	public void init() throws Inoh2BpException {
		init(null, null, null);
	}
	
	/**
	 * 変換クラスを指定のプロパティで初期化する。
	 * @param pathSsInoh2Ib Path of style sheet file to converting INOH into IB.
	 * @param pathSsIb2Biopax Path of style sheet file to converting IBNew into BioPAX.
	 * @param pathExtProlog name prologue of INOH extension ontology.
	 * @throws Inoh2BpException
	 */
	public void init(String pathSsInoh2Ib, String pathSsIb2Biopax, String pathExtProlog) throws Inoh2BpException {
		// The factory must exist before createTransformer and createSerializer run, because both
		// use m_transFactory.
		createTransformerFactory();
		m_transInoh2Ib = createTransformer(pathSsInoh2Ib, SS_INOH_2_IB);
		m_transIb2IbNew = createTransformerIb2IbNew();
		m_transIbNew2Bp = createTransformer(pathSsIb2Biopax, SS_IB_2_BIOPAX);
		m_transFixBp = createTransformerFixBp();
		m_transExt = createTransformerExt(pathExtProlog);
		createDocFactoryAndDocBuilder();
		createSerializer();
	}
	
	/**
	 * Creates transformer factory.
	 * @throws Inoh2BpException Throws if factory creation was failed.
	 */
	private void createTransformerFactory()  throws Inoh2BpException {
		// We need Saxon for our style sheet.
    	System.setProperty("javax.xml.transform.TransformerFactory",
        		   	   	   "net.sf.saxon.TransformerFactoryImpl");
    	// The system property is set for the whole JVM and left set, so later
    	// TransformerFactory.newInstance calls elsewhere also get Saxon.
    	m_transFactory = TransformerFactory.newInstance();
    	if (m_transFactory == null) {
    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of transformer factory creation error.");
    	}
	}
	
	/**
	 * Creates transformer.
	 * @param pathSs Path of style sheet file.  Can be null.
	 * @param defaultSs Default resource name of style sheet file, used when no path is given.
	 * @return Created transformer.
	 * @throws Inoh2BpException Throws if transformer creation was failed.
	 */
	private Transformer createTransformer(String pathSs, String defaultSs) throws Inoh2BpException {
		Transformer trans = null;
    	try {
    		InputStream is;
    		// With no path, the default name is a class-relative resource, resolved within this
    		// class's package on the classpath.
    		if (Util.isEmpty(pathSs)) {
    			is = getClass().getResourceAsStream(defaultSs);
    		} else {
    			is = new BufferedInputStream(new FileInputStream(pathSs));
    		}
	    	// getResourceAsStream returns null when the resource does not exist.
	    	if (is == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of style sheet initilization error.");
	    	}
	    	Source ssResource = new StreamSource(is);
	    	try {
	    		trans = m_transFactory.newTransformer(ssResource);
	    	} finally {
	    		is.close();
	    	}
	    	if (trans == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of transformer initilization error.");
	    	}
    	} catch (TransformerConfigurationException e) {
    		throw new Inoh2BpException(e.getMessage());
    	} catch (IOException e) {
    		throw new Inoh2BpException(e.getMessage());
		}
		return trans;
	}

	/**
	 * Creates transformer using compiled style sheet.
	 * @param pathSsResource Compiled style sheet resource.
	 * @return Created transformer.
	 * @throws Inoh2BpException Throws if transformer creation was failed.
	 */
	private Transformer createCompiledTransformer(String pathSsResource) throws Inoh2BpException {
		Transformer trans = null;
    	try {
	        InputStream is = getClass().getResourceAsStream(pathSsResource);
	    	if (is == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of style sheet initilization error.");
	    	}
	    	ObjectInputStream ois = new ObjectInputStream(is);
	    	Configuration config = new Configuration();
	    	PreparedStylesheet pss = PreparedStylesheet.loadCompiledStylesheet(config, ois);
	    	trans = pss.newTransformer();
	    	if (trans == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of transformer initilization error.");
	    	}
    	} catch (IOException e) {
    		throw new Inoh2BpException(e.getMessage());
		} catch (ClassNotFoundException e) {
    		throw new Inoh2BpException(e.getMessage());
		}
		return trans;
	}
	
	/**
	 * Creates IB-to-IBNew transformer.
	 * @return Created transformer.
	 * @throws Inoh2BpException Throws if transformer creation was failed.
	 */
	private Ib2IbNewTransformer createTransformerIb2IbNew() throws Inoh2BpException {
		return new Ib2IbNewTransformer();
	}
	
	/**
	 * Creates tweak transformation to modify BioPAX.
	 */
	private FixBpTransformer createTransformerFixBp() throws Inoh2BpException {
		return new FixBpTransformer();
	}
	
	/**
	 * Creates extension ontology generation transformer.
	 */
	private ExtTransformer createTransformerExt(String pathExtProlog) throws Inoh2BpException {
		ExtTransformer trans = new ExtTransformer();
		// Ontology prologue file を引数として、生成transformerを初期化する。
		boolean rc = trans.init(pathExtProlog);
		if (!rc) {
    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of INOH extension transformer initilization error.");
		}
		return trans;
	}
	
	/**
	 * Factoryおよびビルダーを生成する。
	 * @throws Inoh2BpException Throws if instance creation was failed.
	 */
	private void createDocFactoryAndDocBuilder() throws Inoh2BpException {
		try {
			// xerces's document builder
	    	String prevParFac = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
	    	System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
	     		   	   "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
	    	m_docFactory= DocumentBuilderFactory.newInstance();
	    	if (prevParFac != null) {
		    	System.setProperty("javax.xml.parsers.DocumentBuilderFactory", prevParFac);
	    	}
	    	if (m_docFactory == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of document factory creation error.");
	    	}
	    	m_docBuilder = m_docFactory.newDocumentBuilder();
	    	if (m_docBuilder == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of document builder creation error.");
	    	}
		} catch (ParserConfigurationException e) {
    		throw new Inoh2BpException(e.getMessage());
		}
	}

	/**
	 * Creates serializer.
	 * @throws Inoh2BpException Throws if creation was failed.
	 */
	private void createSerializer() throws Inoh2BpException {
		try {
			// identity transformer used to serialize the DOM with indentation
	    	m_serializer = m_transFactory.newTransformer();
	    	if (m_serializer == null) {
	    		throw new Inoh2BpException("Inoh2BpConverter failed to initialize because of serializer creation error.");
	    	}
	    	Properties props = new Properties();
			props.setProperty(OutputKeys.METHOD, "xml");
			props.setProperty(OutputKeys.INDENT, "yes");
			m_serializer.setOutputProperties(props);
		} catch (TransformerConfigurationException e) {
    		throw new Inoh2BpException(e.getMessage());
		}
	}
	
	/**
	 * INOH to BioPAXへの変換メイン。
	 * @param src INOH file.
	 * @param dst BioPAX output.
	 * @param extDst Writer stream for INOH extended ontology output.
	 * @throws Inoh2BpException
	 */
	public void convert(StreamSource src, StreamResult dst, PrintWriter extDst) throws Inoh2BpException {
		// init must have completed before convert, and these checks catch a converter that was
		// never initialized.
		if (m_docBuilder == null) {
			throw new Inoh2BpException("Document builder missing.");			
		}
		if (m_serializer == null) {
			throw new Inoh2BpException("Serializer missing.");			
		}
		try {
			// IB is built as a DOM so that phase 2 can add rdfID elements to it in place.
			Document docIb = m_docBuilder.newDocument();
			DOMResult ibRoot = new DOMResult(docIb);
			// INOH to IB transformation
			verbose("Phase1: Generating IB.");
			inoh2Ib(src, ibRoot);
			// IB to IBNew transformation
			verbose("Phase2: Generating IBNew.");
			ib2IbNew(docIb);
			// IBNew to BioPAX transformation
			StringWriter swIbNew = new StringWriter(BUF_SIZE);
			// The edited DOM is serialized to a string and reparsed as a stream source. The whole
			// IBNew, BioPAX and fixed BioPAX texts are each held in memory.
			Result r = new StreamResult(swIbNew);
			m_serializer.transform(new DOMSource(docIb), r);
			StreamSource sr = new StreamSource(new StringReader(swIbNew.toString()));
			verbose("Phase3: Generating BioPAX.");
			StringWriter swBiopax = new StringWriter(BUF_SIZE);
			r = new StreamResult(swBiopax);
			ibNew2Bp(sr, r);
			// Fix BioPAX
			verbose("Phase4: Fixing BioPAX.");
			StringWriter swFixed = new StringWriter(BUF_SIZE);
			PrintWriter destPw = new PrintWriter(swFixed);
			BufferedReader br = new BufferedReader(new StringReader(swBiopax.toString()), BUF_SIZE);
			fixBp(br, destPw);
			String fixedOntoStr = swFixed.toString();
			// dst must wrap an OutputStream, because a StreamResult built from a Writer or a
			// system id alone returns null here. The OutputStreamWriter uses the platform default
			// charset.
			destPw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dst.getOutputStream()), BUF_SIZE));
			destPw.print(fixedOntoStr);
			// The stream is flushed but not closed, since the caller owns and closes dst.
			destPw.flush();
			// Generate INOH extension ontologies
			verbose("Phase5: Generating INOH extended ontology.");
			// The extension ontology is derived from the fixed BioPAX text. The BioPAX output is
			// already written when this phase starts and stays written if this phase fails.
			br = new BufferedReader(new StringReader(fixedOntoStr), BUF_SIZE);
			genExt(br, extDst);
			verbose("Finished.");
		} catch (TransformerException e) {
			// Only transformer errors are wrapped here, and an Inoh2BpException from any phase
			// passes through unchanged.
			throw new Inoh2BpException(e.getMessage());
		}
	}
	
	/**
	 * INOH to IBの変換実行メソッド。
	 * @param src 変換対象INOH
	 * @param dst 変換結果IB
	 * @throws Inoh2BpException
	 */
	public void inoh2Ib(Source src, Result dst) throws Inoh2BpException {
		if (m_transInoh2Ib == null) {
			throw new Inoh2BpException("Inoh2Ib transformer missing.");			
		}
		try {
			m_transInoh2Ib.transform(src, dst);
		} catch (TransformerException e) {
			throw new Inoh2BpException(e.getMessage());
		}
	}
	
	/**
	 * IBからIBNewへの変換実行メソッド。
	 * IBNewへの変換は対象DOMへの直接書き込みとして独自に実装し、
	 * m_transIb2IbNewオブジェクトのメソッドとして提供する。
	 * @param doc 変換対象およびデータ書き込み対象documentオブジェクト。
	 * @throws Inoh2BpException
	 */
	public void ib2IbNew(Document doc) throws Inoh2BpException {
		if (m_transIb2IbNew == null) {
			throw new Inoh2BpException("Ib2IbNew transformer missing.");			
		}
		m_transIb2IbNew.transform(doc);
	}
	
	/**
	 * IBNewからBioPAXへの変換実行メソッド。
	 * @param src 変換対象IBnew
	 * @param dst 変換結果BioPAX
	 * @throws Inoh2BpException
	 */
	public void ibNew2Bp(Source src, Result dst) throws Inoh2BpException {
		if (m_transIbNew2Bp == null) {
			throw new Inoh2BpException("IbNew2Bp transformer missing.");			
		}
		try {
			// IB to BioPAX transformer
			m_transIbNew2Bp.transform(src, dst);
		} catch (TransformerException e) {
			throw new Inoh2BpException(e.getMessage());
		}
	}
	
	/**
	 * Fix BioPAX read from the reader with FixBpTransformer.
	 * @throws Inoh2BpException
	 */
	public void fixBp(BufferedReader br, PrintWriter dest) throws Inoh2BpException {
		if (m_transFixBp == null) {
			throw new Inoh2BpException("FixBp transformer missing.");
		}
		// Settings are pushed on every call, so setters called after init still take effect, and
		// Main calls them in that order.
		m_transFixBp.setDbVersion(m_dbVer);
		m_transFixBp.setNoDbVersion(m_bNoDbVer);
		m_transFixBp.setExtFname(m_extFname);
		m_transFixBp.transform(br, dest);
	}
	
	/**
	 * Generate extended ontologies.
	 * @throws Inoh2BpException
	 */
	public void genExt(BufferedReader br, PrintWriter dest) throws Inoh2BpException {
		if (m_transExt == null) {
			throw new Inoh2BpException("GenExt transformer missing.");
		}
		m_transExt.transform(br, dest);
	}
	
	/**
	 * Verbose message.
	 * @param msg Message.
	 */
	private void verbose(String msg) {
		// The writer is flushed after each message so progress appears before the next phase runs.
		if (m_bVerbose) {
			m_pw.println(msg);
			m_pw.flush();
		}
	}
}
