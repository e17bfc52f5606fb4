package org.weldavex.inoh2bp;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * INOH to BioPAXの中間段階として、IBクラスのDOMドキュメントをIBNewクラスのドキュメントに変換する。
 * @see Inoh2BpConverter
 */
public class Ib2IbNewTransformer {
	
	/**
	 * 変換対象IBデータファイル中inohidの数えあげqueueを構築するためのmap。
	 */
	private HashMap<String, Integer> m_hmInohIdCount;

	/**
	 * 変換対象IBデータファイル中、inohidを持たないイベント名称ごとのqueueを構築するためのmap。
	 */
	private HashMap<String, Integer> m_hmNoInohIdEvNameCount;

	/**
	 * 文字列正規化用パターン。
	 * スペース・コンマ・ピリオド・セミコロン・コロン・括弧類などを"_"に置き換える。
	 */
	private static final Pattern m_pat;
	
	/**
	 * コンストラクタ。
	 */
	public Ib2IbNewTransformer() {
		// The counters live as long as this instance and are never reset. A second transform call
		// on the same object continues numbering where the first stopped.
		m_hmInohIdCount = new HashMap<String, Integer>();
		m_hmNoInohIdEvNameCount = new HashMap<String, Integer>();
	}
	
	/**
	 * Document（実行時は DOMResult）として取得した変換対象IBを変換・整形する。
	 * @param doc 変換対象IBデータのdocument。
	 * @throws Inoh2BpException 
	 */
	public void transform(Document doc) throws Inoh2BpException {
		// <Diagram>
		NodeList listDiagrams = doc.getElementsByTagName("Diagram");
		// With no Diagram the document is left untouched, and only the first Diagram is ever
		// processed.
		if (listDiagrams.getLength() == 0) {
			// no IB diagram in IB file
			return;
		}
		Element diagram = (Element) listDiagrams.item(0);

		// <child>, <edge>を抽出
		NodeList listChildren = diagram.getElementsByTagName("*");
		// The list from getElementsByTagName is live. The rdfID elements appended below show up
		// later in it, but they are skipped because their tag is neither child nor edge.
		for (int i = 0; i < listChildren.getLength(); i++) {
			Element child = (Element) listChildren.item(i);
			String tagName = child.getTagName();
			if ("child".equals(tagName) || "edge".equals(tagName)) {
				// <child>/<edge>
				Element childOp = (Element) child.getFirstChild();
				// The first child of child/edge must be an element, since a text node here would
				// fail the cast.
				String childTagName = childOp.getTagName();
				// inohid処理
				String inohId = childOp.getAttribute("inohid");
				// getAttribute returns "" for a missing attribute, so an absent inohid and an
				// empty one both take the name-based path.
				if (Util.isEmpty(inohId)) {
					// InohId属性が記録されていないイベント
					NodeList listEvCpds = child.getElementsByTagName("EventCompound");
					if (listEvCpds.getLength() > 0) {
						// <EventCompound>
						Element evCpdOp = (Element) listEvCpds.item(0);
						// おなじ名称のDisplayNameが既にあれば、カウンターをインクリメント
						// DisplayName生成
						String displayName = getNormalizedDisplayName(evCpdOp, true);
						// For example, DisplayName "IL-6 (human)" normalizes to "IL_6__human_".
						// Its first occurrence gets rdfID "IL_6__human__0" and the next
						// "IL_6__human__1". Names that differ only in replaced characters share
						// one sequence.
						if (!Util.isEmpty(displayName)) {
							Integer count = getSeqNum(m_hmNoInohIdEvNameCount, displayName);
							appendRdfIdElem(doc, evCpdOp, displayName + "_" + count);
						}
					}
				} else {
					String displayName = getNormalizedDisplayName(childOp, false);
					if (!Util.isEmpty(displayName)) {
						// The counter is keyed by inohid alone, so the same inohid under different
						// names still advances one shared sequence.
						Integer count = getSeqNum(m_hmInohIdCount, inohId);
						appendRdfIdElem(doc, childOp, inohId + "_" + displayName + "_" + count);
					}
				}
			}
		}
		return;
	}
	
	/**
	 * <System>の名称を正規化して取得する。
	 * 要素の<System>からDisplayNameを取得して、余分な文字類を"_"に置き換える。
	 * 置き換える文字類は
	 * <code>
	 * m_pat = Pattern.compile("\\ |\\,|\\.|\\;|\\:|\\(|\\)|\\-|\\/|\\~|\\+|\\[|\\]");
	 * </code>
	 * で規定される文字類。
	 * @param op Target element.
	 * @param isEventCompound True if the element is EventCompound.
	 * @return Normalized name, or empty string.
	 */
	private String getNormalizedDisplayName(Element op, boolean isEventCompound) {
		// This stays "" when no System or DisplayName is found or its text is empty, and the
		// callers then add no rdfID.
		String displayName = "";
		// This searches all descendants, so the first System in document order is used even when
		// it is nested deeper.
		NodeList listSystems = op.getElementsByTagName("System");
		if (listSystems.getLength() > 0) {
			Element systemOp = (Element) listSystems.item(0);
			NodeList listDisplayNames = systemOp.getElementsByTagName("DisplayName");
			if (listDisplayNames.getLength() > 0) {
				Element displayNameOp = (Element) listDisplayNames.item(0);
				String text = displayNameOp.getTextContent();
				if (!Util.isEmpty(text)) {
					// Each matched character becomes one "_", and runs of them are not collapsed.
					displayName = m_pat.matcher(text).replaceAll("_");
				}
			}
		}
		return displayName;
	}

	/**
	 * キーワードに対応する通し番号を返す。
	 * まだ未登録であれば新規登録する。
	 * @param hm
	 * @param keyword
	 * @return
	 */
	private Integer getSeqNum(HashMap<String, Integer> hm, String keyword) {
		Integer count = null;
		// This returns 0 the first time a key is seen, then 1, 2, and so on for later calls with
		// the same map.
		Integer oldCount = hm.get(keyword);
		if (oldCount == null) {
			count = 0;
			hm.put(keyword, count);
		} else {
			count = oldCount + 1;
			hm.put(keyword, count);
		}
		return count;
	}

	/**
	 * op要素に生成したrdfIDを持つrdfID要素を付与する。
	 * @param doc Document node
	 * @param op Target operation
	 * @param rdfID Generated value for rdfID
	 */
	private void appendRdfIdElem(Document doc, Element op, String rdfID) {
		// <System>
		NodeList listSystems = op.getElementsByTagName("System");
		// Without a System nothing is appended, yet the sequence number has already been taken,
		// which leaves a gap in the numbering.
		if (listSystems.getLength() > 0) {
			Element systemOp = (Element) listSystems.item(0);
			// 重複検知処理は行わない
			// create and add <rdfID>
			Element rdfIDElem = doc.createElement("rdfID");
			Node rdfIDNode = doc.createTextNode(rdfID);
			rdfIDElem.appendChild(rdfIDNode);
			systemOp.appendChild(rdfIDElem);
		}
	}

	/**
	 * class static initializer.
	 */
	static {
    	String[] naFrom = // must be ascii clean
    		new String[] {
    			" ",
    			",",
    			".",
    			";",
    			":",
    			"(",
    			")",
    			"-",
    			"/",
    			"~",
    			"+",
    			"[",
    			"]"
    		};
    	// escape each character and join them with '|'
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	for (String s : naFrom) {
    		if (first) {
    			first = false;
    		} else {
    			sb.append('|');
    		}
    		// Each entry is prefixed with a backslash so it matches literally. This holds only
    		// because every entry is punctuation, since a backslash before a letter or digit would
    		// form a regex escape or an error.
    		sb.append('\\');
    		sb.append(s);
    	}
    	// The resulting pattern is "\ |\,|\.|...|\]", the same alternation documented on
    	// getNormalizedDisplayName.
    	m_pat = Pattern.compile(sb.toString());
	}
}
