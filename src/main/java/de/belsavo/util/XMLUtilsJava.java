package de.belsavo.util;

import de.belsavo.util.functional.Option;
import de.belsavo.util.zip.ZipUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;

import org.apache.log4j.Logger;
import org.apache.xml.serializer.DOMSerializer;
import org.apache.xml.serializer.OutputPropertiesFactory;
import org.apache.xml.serializer.Serializer;
import org.apache.xml.serializer.SerializerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** XML utils class.
 *
 */
class XMLUtilsJava {
	
	protected XMLUtilsJava(){
		
	}
	
	private final static Logger logger = Logger.getLogger(XMLUtilsJava.class);

	/**
	 * Generates a text for the header of an xml file.
	 * @param charsetName
	 * @return text for the header of an xml file
	 */
	public final String GET_TAG_VERSION_ENCODING(String charsetName) {
		// For "UTF-8" this gives <?xml version="1.0" encoding="UTF-8"?>. The name is inserted
		// without escaping.
		return "<?xml version=\"1.0\" encoding=\"" + charsetName + "\"?>";
	}
	
	/** Escape all 5 chars required in XML + remove invalid unicode characters.
	 *
	 * Doesn't escape chars replaceable by numeric entities (that will work as well further on).
	 * @param content unescaped string
	 * @return if (escaping or filtering of input content is necessary) a newly created escaped string. Or the same input if escaping or filtering is not necessary.
	 */
	public String escape(@Nullable String content) {
		if (content == null)
			return "";
		// Returns the same instance when nothing needs escaping, and a new string only otherwise.
		return isEscapingOrFilteringNeeded(content) ? escapeWithoutCheck(content) : content;
	}
	
	/** Escape all 5 chars required in XML + remove invalid unicode characters.
	 *
	 * Escape in addition chars replaceable by numeric entities but not necessarily present inside the 'value' attribute tags.
	 * @param content unescaped content of a tag attribute
	 * @return escaped content of a tag attribute
	 */
	public String escapeAttribute(@Nullable String content) {
		if (content == null)
			return "";
		// Null gives "", and the same instance is returned when no attribute escaping is needed.
		return isEscapingOrFilteringNeededForAttributes(content) ? escapeAttributeWithoutCheck(content) : content;
	}

	/**
	 * Checks whether the given string contains character that require escaping or filtering (invalid XML unicode characters).
	 * @param content to be evaluated
	 * @return <code>true</code> if the given string must be escaped or filtered
	 */
	public boolean isEscapingOrFilteringNeeded(String content) {
		// The index only advances in the default branch; the other cases return at once.
		// codePointAt and charCount step over surrogate pairs as one code point, and a lone
		// surrogate is reported as invalid.
		for (int i = 0; i < content.length();) {
			final int cp = content.codePointAt(i);
			switch (cp) {
			case '<':
			case '>':
			case '&':
			case '"':
			case '\'':
				return true;
			default:
				if (!codePointIsValidXMLCharacter(cp)) {
					return true;
				}
				i += Character.charCount(cp);
				break;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether the given string contains character that require escaping or filtering (invalid XML unicode characters) or to be escaped as numeric xml entities.
	 * Used to calculate the encodings as well, if the value will be put in an attribute.
	 * @param content to be evaluated
	 * @return <code>true</code> if the given string must be escaped or filtered when used inside an attribute
	 */
	public boolean isEscapingOrFilteringNeededForAttributes(String content) {
		for (int i = 0; i < content.length();) {
			final int cp = content.codePointAt(i);
			switch (cp) {
			case '<':
			case '>':
			case '&':
			case '"':
			case '\'':
			case '\t':
			case '\n':
			case '\r':
			// A single space is enough to return true, even though escapeAttributeWithoutCheck may
			// leave that space unchanged.
			case ' ':
				return true;
			default:
				if (!codePointIsValidXMLCharacter(cp)) {
					return true;
				}
				i += Character.charCount(cp);
				break;
			}
		}
		return false;
	}
	
	/**
	 * Escapes the given string assuming that escaping is necessary.
	 * @param content string to be escaped
	 * @return escaped string
	 */
	public String escapeWithoutCheck(String content) {
		final StringBuilder sb = new StringBuilder(content.length());
		
		for (int i = 0; i < content.length(); i += Character.charCount(content.codePointAt(i))) {
			final int cp = content.codePointAt(i);
			switch (cp) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				if (codePointIsValidXMLCharacter(cp)) {
					sb.appendCodePoint(cp);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Escapes the given string assuming that escaping is necessary, use it when creating xml attributes
	 * @param content string to be escaped
	 * @return escaped string
	 */
	public String escapeAttributeWithoutCheck(String content) {
	
		
		final StringBuilder sb = new StringBuilder(content.length());
		
		for (int i = 0; i < content.length(); i += Character.charCount(content.codePointAt(i))) {
			final int cp = content.codePointAt(i);
			switch (cp) {
			case '\t':
			case '\r':
			//escape new lines
			case '\n':
				// Tab, LF and CR become decimal character references such as "&#09;", "&#10;" and
				// "&#13;", because an XML parser's attribute-value normalization would otherwise
				// turn each of them into a plain space.
				sb.append(String.format(Locale.ROOT, "&#%02d;",cp));
				break;
			// A space is written literally unless a neighbouring char is also a space. Then it
			// becomes "&#32;", so "a  b" gives "a&#32;&#32;b" while " a" and "a " keep their
			// single literal space.
			case ' ':
				//corner cases
				//if it is just 1 white space
				if( i == 0 && i == content.length()-1 ){
					appendCodePoint(cp, sb);		
				}else if (i == 0 && i < content.length()-1){
						//if i is zero it means that we have an whitespace at the first position
						//and lenght > 1,the word has escaped string
						//assure that the next character is white space as well
						if( content.charAt(i+1) == ' ' )
							sb.append("&#32;");
						else 
							appendCodePoint(cp, sb);	
				} else if (i < content.length()-1){
						// here we have a white space , and at a 'random' possition ex.(bla _ bla)
						// we need to escape only if the next character or the previous is a white space
						if(  content.charAt(i+1) == ' '
							||  content.charAt(i -1) == ' ' )
							sb.append("&#32;");
						else 
							appendCodePoint(cp, sb);
				} else if ( i == content.length()-1){
						// if we have string ends with white space but (a b )
						//if we have previous white space escape it (a)
						// if not previous white space append the char.
						if(  content.charAt(i -1) == ' ' ) 
							sb.append("&#32;");
						else 
							appendCodePoint(cp, sb);					
				}
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				// Invalid code points are dropped here, like in escapeWithoutCheck, so the result
				// can be shorter than the input.
				appendCodePoint(cp, sb);
			}
		}
			
		return sb.toString();
	}

	private void appendCodePoint(final int cp, final StringBuilder sb) {
		if (codePointIsValidXMLCharacter(cp)) {
			sb.appendCodePoint(cp);
		}
	}
	
	/**
	 * Checks whether the given character is valid within the XML spec.
	 * @param cp to be checked
	 * @return <code>true</code> if the given character can be used in XML elements.
	 */
	 public boolean codePointIsValidXMLCharacter(int cp) {
		 // These are the XML 1.0 Char ranges. They exclude controls below 0x20 other than tab, LF
		 // and CR, the surrogate block 0xD800 to 0xDFFF, and 0xFFFE and 0xFFFF.
		 return (cp == 0x09) // <Tabulation>
				    || (cp == 0x0a) 
				    || (cp == 0x0d) ||
					(inRange(cp, 0x20, 0xD7FF)) || // all printable chars
					inRange(cp, 0xE000, 0xFFFD)
				    || inRange(cp, 0x10000, 0x10FFFF);
	}

	private static boolean inRange(int x, int l, int h) {
		return (x >= l && x <= h);
	}
	
	/** Escape Java Date Object to XML-SOAP format.
	 * 
	 * HINT: Date objects escaped by this method might be decoded into proper UTC/UCT dates
	 * that are NOT pointing to the correct single (!) point in time even if the user
	 * entered the same timezone on both instances (server, host)
	 */
	public String escapeDate(Date d){
		if (d == null)
			return "";
		
		// as of xml date format: '2002-07-31
		DateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd");
		return fmt1.format(d);
	}
	
	public String escapeDuration(long duration) {
		SimpleDurationFormatter fmt = new SimpleDurationFormatter();
		return fmt.valueToString(duration);
	}
	
	/** Debugging method for melting XML DOM Nodes into readable String representations.
	 * 
	 */
	public String debugNode(Node node){
		
		// Recursion stops at a parentless node, normally the Document, which contributes "". A
		// path looks like "/root(null)/item(5)", where a missing pk attribute prints as "null".
		if (node.getParentNode() == null)
			return "";
		
		String pk = getAttributeByName(node, "pk");
		return debugNode(node.getParentNode()) + "/" + node.getNodeName() + "(" + pk +")";
	}

	/**
	 * Returns the child of node named name. If no such child exists, returns null.
	 * 
	 * At the moment gives the first child with nodeName = name.
	 * @param name
	 * @return Element
	 */
	public Element getChildByName(Node node, String name) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only elements are considered, only direct children are searched, and the first match
			// wins.
			if (child.getNodeType() != Node.ELEMENT_NODE) 
				continue; 
			if (child.getNodeName().equals(name))
				return (Element) child;
		}
		return null;
	}
	
	/** Find all sub-nodes with
	 *  corresponding node-name
	 *  
	 *  @param nodeName search criterion = node name
	 *  @param parent search root node
	 *
	 *  @return list of all child nodes matching search criterion 'node name'
	 */
	public List<Node> allChildrenNamed(String nodeName, Node parent)  {
		
		List<Node> childNodesWithDesiredName = new ArrayList<Node>();
		
		NodeList children = parent.getChildNodes();
		int size = children.getLength();
		for (int i = 0; i < size; i++) {
			Node child = children.item(i);
			// Unlike getChildByName, non-element children also match, for example text nodes when
			// the name is "#text".
			if (nodeName.equals(child.getNodeName()))
				childNodesWithDesiredName.add(child);
		}
		return childNodesWithDesiredName;
	}

	/** Retrieves attribute of given node only.
	 * @param node the node
	 * @param name the attribute name
	 */
	public String getAttributeByName(Node node, String name) {
		String attrValue = null;
		if (node.hasAttributes()) {
			Node attrNode = node.getAttributes().getNamedItem(name);
			if (attrNode != null)
				attrValue = attrNode.getNodeValue();
		}
		return attrValue;
	}

	/** Find nodeValue from child node by tag name.
	 *
	 * @param name name of the child node example getChildValueByName(node,"duration")
	 * @return the child of node named name. If no such child exists, returns null.
	 */
	public String getChildValueByName(Node node,String name) {
		Node child = getChildByName(node,name);
		if (child == null)
			return null;
		
		// normalize merges adjacent text nodes in the DOM, so the first child holds the whole
		// text. If that first child is an element, its value is null.
		child.normalize();
		Node cdata = child.getFirstChild();
		if (cdata == null) 
			return null;

		return cdata.getNodeValue();
	}
	
	/**
	 * Returns the text value of the first dom child named 'name'
	 * Returns CDATA parts as well as normal text parts
	 * @param node
	 * @param name
	 * @return text value
	 */
	public String getChildTextValueByName(Node node, String name) {
		final Node n = getChildByName(node, name);
		return getNodeTextValue(n);
	}
	
	/**
	 * Returns the text value of the node.
	 * Returns CDATA parts as well as normal text parts
	 * @param node
	 * @return text value
	 */
	public String getTrimmedNodeTextValue(@Nullable Node node) {
		// Null passes through as null instead of "".
		if(node == null) {
			return null;
		}

		return getNodeTextValue(node).trim();
	}
	
	/**
	 * Returns the text value of the node.
	 * Returns CDATA parts as well as normal text parts
	 * @param node
	 * @return text value
	 */
	public String getNodeTextValue(@Nullable Node node) {
		if(node == null) {
			return null;
		}
		// Only direct text and CDATA children are concatenated. Text inside nested elements is not
		// included.
		node.normalize();
		final NodeList nl = node.getChildNodes();
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nl.getLength(); i++) {
			final Node n = nl.item(i);
			if (n != null && (n.getNodeType() == Node.CDATA_SECTION_NODE || n.getNodeType() == Node.TEXT_NODE)) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString();
	}

	public Long getChildPKValueByName (Node node) {
		// A missing child gives a null string, and Long.valueOf then throws NumberFormatException,
		// so absent and non-numeric values both yield null.
		String strPK = getChildValueByName(node,"pk");
		Long pk = null;
		try {
			pk = Long.valueOf(strPK);
		} catch (NumberFormatException e) {
			pk = null;
		}
		return pk;
	}
	

	/** Returns ID of given child node.
	 * 
	 * @param name
	 * @param node
	 * @return
	 */
	public Long getChildPKReference (Node node, String name) {
		
		// For name "owner" this reads the pk attribute of child element "owner-ref".
		Node child = getChildByName(node, name+"-ref");
		String attrValue = null;
		
		if (child == null){	
			return null;
		}

		if (child.hasAttributes()) {
			Node attrNode = child.getAttributes().getNamedItem("pk");
			if (attrNode != null) {
				attrValue = attrNode.getNodeValue();
			}
		}
		
		Long pk = null;
		try {
			pk = Long.valueOf(attrValue);
		} catch (NumberFormatException e) {
			pk = null;
		}
		
		return pk;
	}
	
	public long getChildLongValueByName (Node node, String name) {
		String strPK = getChildValueByName(node,name);
		try {
			// Returns -1 for a missing or non-numeric value, which cannot be told apart from a
			// stored -1.
			return  Long.parseLong(strPK);
		} catch (NumberFormatException e) {
			return  -1;
		}
	}
	
	public int getChildIntValueByName (Node node, String name) {
		String strPK = getChildValueByName(node,name);
		try {
			// Returns -1 for a missing or non-numeric value, which cannot be told apart from a
			// stored -1.
			return  Integer.parseInt(strPK);
		} catch (NumberFormatException e) {
			return  -1;
		}
	}
	
	/** Find date value from child node by tag name.
	 *
	 * @param name name of the child node example getChildValueByName(node,"duration")
	 * @return date value of the child of node named name. + If no such child exists, returns null.
	 */
	public Date getChildDateValueByName (Node node, String name) {
		
		String strDate = getChildValueByName(node, name);
		
		if (strDate == null || strDate.length() == 0){
			return null;
		}/* Checks which type of date time format. Recorded Date or Recorded date and Time */ 
		try {
			/* If date value recognized, fill in the desired format -> date value */
			if (strDate.length() == 10) {
				return new SimpleDateFormat( XMLUtils.dateFormat() ).parse( strDate );	
			}/* If date and time value recognized, fill in the desired format -> date and time value */
			else {
				return new SimpleDateFormat( XMLUtils.dateTimeFormat() ).parse( strDate );
			}
		}
		/* Warns if either an exception occurred or the parse operation canceled before the entire input string has been successfully parsed. */
		catch ( ParseException e ) {
			// Parse errors are logged and the method returns null, just as it does for an absent
			// or empty value.
			logger.error("exception occurred", e);
		}
		
		return null;
	}

	/** Find all children of node that match the name.
	 */
	public List<Node> getChildrenByName(Node node, String name) {
		NodeList nList = node.getChildNodes();
		List<Node> children = new ArrayList<Node>();
		int l = nList.getLength();
		for (int i = 0; i < l ; i++) {
			Node n = nList.item(i);
			if (n.getNodeName().equals(name))
				children.add(n);
		}
		return children;
	}
	
	public NamedNodeMap attributesOf(Node node) {
		return node.getAttributes();
	}
	
	public NodeList childrenOf(Node testCaseNode) {
		return testCaseNode.getChildNodes();
	}

	public String nameOf(Node node) {
		return node.getNodeName();
	}
	
	/**
	 * Useful method for getting first child's value if the child node contains simple xml tags.
	 * NB! Be aware that using this method with file containing tags as children of the tag where first children's value is obtained,
	 *  no exception is thrown and the value of the first child pointed from file start is returned.
	 * @param node first children values needed
	 * @return first children value
	 */
	public String getFirstChildValue(Node node) {
	
		NodeList children = childrenOf(node);
		
		for(int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			
			// Elements have a null node value and are skipped, so the first non-blank text, CDATA
			// or comment child is returned trimmed.
			if(child.getNodeValue() != null && !child.getNodeValue().trim().isEmpty()) {
				return child.getNodeValue().trim();
			}
		}
		
		return "";
	}
	
	public void serializeDocumentToWriter(Document document, Writer writer, String encoding) throws IOException {
		
		final Properties props = OutputPropertiesFactory.getDefaultMethodProperties("xml");
		// The encoding only labels the declaration, since the Writer receives characters. BE and
		// LE variants are reduced to plain UTF-16 first.
		props.put(OutputKeys.ENCODING, checkUtf16BeLe(encoding));
		
		serializeNodeToWriter(document, props, writer);
	}
	
	/** Serializes the element to an indented XML string without the XML declaration.
	 */
	public String convertNodeToXMLString(Element element, String encoding) throws IOException {
		
		if (encoding == null) {
			throw new NullPointerException("encoding may not be null");
		}
		
		final StringWriter writer = new StringWriter();
		
		final Properties props = OutputPropertiesFactory.getDefaultMethodProperties("xml");
		props.put(OutputKeys.INDENT, "yes");
		props.put(OutputKeys.ENCODING, checkUtf16BeLe(encoding));

		serializeNodeToWriter(element, props, writer);
		
		writer.close();
		
		final String str = writer.toString();
		
		// rip header
		
		return str.substring(str.indexOf("?>") + 2);
	}

	// Maps UTF-16 BE/LE variants to plain UTF-16 for the serializer
	private static String checkUtf16BeLe(String encoding) {
		assert(encoding != null) : "encoding may not be null";
		
		// Matches case-insensitively by prefix, so "utf-16le" and "UTF-16BE" both map to "UTF-16",
		// and every other name passes through unchanged.
		if (encoding.toUpperCase().startsWith("UTF-16")) {
			return "UTF-16";
		}
		return encoding;
	}

	private static void serializeNodeToWriter(Node element, Properties props, Writer writer) throws IOException {
		final Serializer ser = SerializerFactory.getSerializer(props);
		ser.setWriter(writer);
		
		final DOMSerializer dser = ser.asDOMSerializer();
		dser.serialize(element);
		// The writer is flushed but not closed. Closing it is left to the caller.
		writer.flush();
	}
	public Option<Element> getXmlSourceRootElement(final File file) {
		if(file == null){
			return Option.none();
		}
		// The file URI is passed as system id, so the parser opens the file itself and relative
		// references resolve against the file's location.
		return getXmlSourceRootElement(new InputSource(file.toURI().toASCIIString()));
	}
	public Option<Element> getXmlSourceRootElement(final String content) {
		if(content == null){
			return Option.none();
		}
		// Trimmed because an XML declaration is only allowed at the very start of the document, so
		// leading whitespace would make parsing fail.
		return getXmlSourceRootElement(new StringReader(content.trim()));
	}

	public Option<Element> getXmlSourceRootElement(final Reader reader) {
		return getXmlSourceRootElement(new InputSource(reader));
	}

	public Option<Element> getXmlSourceRootElement(final InputStream inputStream) {
		return getXmlSourceRootElement(new InputSource(inputStream));
	}
	
	private static Option<Element> getXmlSourceRootElement(final InputSource inputSource) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			final Document document = builder.parse(inputSource);
			return Option.some(document.getDocumentElement());

		} catch (final Exception exc) {
			logger.warn("could not get root of XML document", exc);
			return Option.none();
		}
	}
	
	public Option<Element> getXmlSourceRootElement(final File file, final String rootTagName) {
		return getXmlSourceRootElement(new InputSource(file.toURI().toASCIIString()), rootTagName);
	}
	public Option<Element> getXmlSourceRootElement(final String content, final String rootTagName) {
		if(content == null){
			return Option.none();
		}
		return getXmlSourceRootElement(new StringReader(content.trim()), rootTagName);
	}

	public Option<Element> getXmlSourceRootElement(final Reader reader, final String rootTagName) {
		return getXmlSourceRootElement(new InputSource(reader), rootTagName);
	}

	public Option<Element> getXmlSourceRootElement(final InputStream inputStream, final String rootTagName) {
		return getXmlSourceRootElement(new InputSource(inputStream), rootTagName);
	}
	
	private static Option<Element> getXmlSourceRootElement(final InputSource inputSource, final String rootTagName) {

		final Option<Element> rootElement = getXmlSourceRootElement(inputSource);
		// getTagName is the qualified name, so a prefixed root such as "ns:root" must be given
		// with its prefix.
		if(rootElement.isSome() && rootElement.some().getTagName().equals(rootTagName)){
			return rootElement;
		}
		return Option.none();
		
	}

	public BufferedReader bufferedReaderFromZip(File zipFile, String zipEntryName) throws IOException {
		InputStream is = ZipUtils.grabFileFromZIP(zipFile, zipEntryName).stream;
		String encoding;
		try {
			encoding = StreamUtils.guessFileEncoding(is);
		} finally {
			is.close();
		}

		is = ZipUtils.grabFileFromZIP(zipFile, zipEntryName).stream;
		InputStreamReader istr = new InputStreamReader(is, encoding);
		
		return afterByteOrderMark(new BufferedReader(istr));
	}

	public BufferedReader bufferedReaderFromZip(byte[] buf, String zipEntryName) throws IOException {
		
		String encoding;
		final ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		try {
			InputStream is = ZipUtils.grabFileFromZIP(bais,zipEntryName).stream;
			try {
				encoding = StreamUtils.guessFileEncoding(is);
                        } finally {
                        	is.close();
                        }
                } finally {
                	bais.close();
                }
		
		// A fresh stream over the same bytes is needed, since the first one was read during
		// encoding detection.
		final ByteArrayInputStream bais2 = new ByteArrayInputStream(buf);
		
		final InputStream is = ZipUtils.grabFileFromZIP(bais2,zipEntryName).stream;
		
		final InputStreamReader istr = new InputStreamReader(is, encoding);
		
		return afterByteOrderMark(new BufferedReader(istr));
	}
	
	// A UTF-8 byte-order mark is decoded as U+FEFF, which XML parsers reject before the prolog.
	private static BufferedReader afterByteOrderMark(BufferedReader reader) throws IOException {
		reader.mark(1);
		if (reader.read() != '\uFEFF') {
			reader.reset();
		}
		return reader;
	}

	public BufferedReader bufferedReader(byte[] buf) throws UnsupportedEncodingException, IOException {
		final ByteArrayInputStream is = new ByteArrayInputStream(buf);
		final String encoding = StreamUtils.guessFileEncoding(is);
		// Rewinds to the stream's mark, which is the start of the buffer unless guessFileEncoding
		// set another mark.
		is.reset();
		final InputStreamReader istr = new InputStreamReader(is, encoding);
		return afterByteOrderMark(new BufferedReader(istr));
	}

}
