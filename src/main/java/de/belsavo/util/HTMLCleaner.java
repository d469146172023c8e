package de.belsavo.util;

import de.belsavo.util.transfer.richtext.RichTextVO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.lang3.StringEscapeUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.CleanerTransformations;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.SimpleXmlSerializer;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.TagTransformation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes RichTextVO encapsulated HTML and cleans it.
 * The cleaned result is reencapsulated in a RichTextVO.
 * 
 * @see de.belsavo.util.transfer.richtext.RichTextVO
 */
@ThreadSafe
public enum HTMLCleaner {
	
	/**
	 * Single instance, so every caller shares one cleaner and one serializer.
	 */
	INSTANCE;
	
	private static final Logger logger = LoggerFactory.getLogger(HTMLCleaner.class);
	private static final Pattern XML_DECLARATION = Pattern
			.compile("(?s)\\<\\?xml( .+?)?\\?\\>");
	private static final Pattern CDATA = Pattern
			.compile("(?s)\\<!\\[CDATA\\[(.*?)\\]\\]\\>");
	/**
	 * Guards the shared cleaner and serializer. Both public methods take it, and clean can enter
	 * it again through tidyCopyOf because Java monitors are reentrant.
	 */
	private static final Object MONITOR = new Object();
	
	private final CleanerProperties config = new CleanerProperties();
	private final CleanerTransformations transformations = new CleanerTransformations();
	private final HtmlCleaner cleaner;
	private final SimpleXmlSerializer xml;
	
	HTMLCleaner() {
		// setup the cleaner
		cleaner = new HtmlCleaner(config);
		xml = new SimpleXmlSerializer(config);
		config.setAdvancedXmlEscape(true);
		config.setTransResCharsToNCR(true);
		config.setNamespacesAware(false);
		config.setOmitXmlDeclaration(true);
		config.setOmitComments(true);
		config.setOmitDoctypeDeclaration(true);
		config.setOmitUnknownTags(true);
		config.setUseEmptyElementTags(true);
		// remove all content from head tags.
		config.setPruneTags("head");
		config.setBooleanAttributeValues("true");
		config.setTranslateSpecialEntities(true);
		config.setRecognizeUnicodeChars(true);
		config.setIgnoreQuestAndExclam(false);
		// Keeps table elements and their other attributes but drops the align attribute.
		TagTransformation transform = new TagTransformation("table", "table",
				true);
		transform.addAttributeTransformation("align");
		transformations.addTransformation(transform);
		config.setCleanerTransformations(transformations);
	}
	
	/**
	 * Cleans the HTML and returns a clean copy.
	 */
	public RichTextVO clean(RichTextVO original) {
		
		synchronized (MONITOR) {
			return new RichTextVO(tidyCopyOf(original.html), original.plain);
		}
		
	}
	
	/**
	 * @param html
	 *            to be cleaned
	 * @return cleaned copy of the html, or the original html if cleaning
	 *         failed
	 */
	public String tidyCopyOf(String html) {
		
		synchronized (MONITOR) {
			try {
				// The declaration is stripped first, then CDATA contents are escaped, and only
				// then is the result parsed and serialized. If writing fails, the input comes back
				// unchanged.
				final TagNode cleaned = cleaner
						.clean(escapeCDATASections(removeXMLDeclaration(html)));
				// The cleaner always builds a head, whatever the prune tags say, so it is dropped
				// here.
				cleaned.findElementByName("head", false).removeFromTree();
				return xml.getAsString(cleaned);
			} catch (org.htmlcleaner.HtmlCleanerException exc) {
				logger.warn("unable to clean HTML", exc);
				return html;
			}
		}
		
	}
	
	/**
	 * Removes only the first XML declaration, with or without attributes.
	 */
	private static String removeXMLDeclaration(String html) {
		Matcher xmlDeclaration = XML_DECLARATION.matcher(html);
		String htmlWithoutDeclaration = xmlDeclaration.replaceFirst("");
		return htmlWithoutDeclaration;
	}
	
	/**
	 * Replaces each CDATA section with its XML-escaped content so the cleaner sees it as plain
	 * text, e.g. "<![CDATA[a<b]]>" becomes "a&lt;b".
	 */
	private static String escapeCDATASections(final String html) {
		final StringBuffer htmlWithEscapedCDATASections = new StringBuffer();
		Matcher regex = CDATA.matcher(html);
		while (regex.find()) {
			// quoteReplacement keeps any $ or backslash in the content from being read as a group
			// reference.
			regex.appendReplacement(htmlWithEscapedCDATASections,
					Matcher.quoteReplacement(StringEscapeUtils.escapeXml10(regex.group(1))));
		}
		regex.appendTail(htmlWithEscapedCDATASections);
		return htmlWithEscapedCDATASections.toString();
	}
}
