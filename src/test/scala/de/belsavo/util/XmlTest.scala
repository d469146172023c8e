package de.belsavo.util

import java.io.{ ByteArrayInputStream, File, StringReader, StringWriter }
import java.nio.charset.StandardCharsets.{ ISO_8859_1, UTF_8 }
import java.text.SimpleDateFormat

import de.belsavo.util.Files._
import de.belsavo.util.XMLUtils._
import de.belsavo.util.transfer.richtext.RichTextVO
import de.belsavo.util.tsIterator.ProtocolEmbedding
import org.junit.Assert._
import org.junit.{ After, Test }
import org.w3c.dom.Element
import scalaz.{ -\/, \/- }

import scala.collection.JavaConverters._

class XmlTest {

  private val folder = java.nio.file.Files.createTempDirectory("xml-test").toFile

  @After def cleanUp(): Unit = deleteDirectory(folder)

  private def root(xml: String): Element = getXmlSourceRootElement(xml).some

  private val order = root(
    """<order id="7"><pk>12</pk><count> 3 </count><bad>x</bad><day>2020-02-29</day>
      |<time>2020-02-29 13:14:15 +0100</time><owner-ref pk="5"/><item>a</item><item>b</item>
      |<text>one<![CDATA[<two>]]><sub>no</sub></text><empty/></order>""".stripMargin)

  @Test def escapingJob(): Unit = {
    assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&apos;", escape("<a href=\"x\">&'"))
    assertEquals("", escape(null))
    val plain = "nothing to escape"
    assertSame(plain, escape(plain))
    assertEquals("ab\tc", escape("a\u0001b\tc"))
    assertEquals("a\uD83D\uDE00", escape("a\uD83D\uDE00\uFFFE"))
    assertEquals("a&#09;b&#10;c&#13;", escapeAttribute("a\tb\nc\r"))
    assertEquals(" a b ", escapeAttribute(" a b "))
    assertEquals("a&#32;&#32;b&#32;&#32;", escapeAttribute("a  b  "))
    assertEquals("&#32;&#32;a&lt;", escapeAttribute("  a<\u0000"))
    assertEquals("", escapeAttribute(null))
    assertEquals("1:02:03", escapeDuration(3723000))
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", GET_TAG_VERSION_ENCODING("UTF-8"))
  }

  @Test def nodeLookupsJob(): Unit = {
    assertEquals("pk", getChildByName(order, "pk").getTagName)
    assertNull(getChildByName(order, "missing"))
    assertEquals("7", getAttributeByName(order, "id"))
    assertNull(getAttributeByName(order, "missing"))
    assertEquals(List("a", "b"), getChildrenByName(order, "item").asScala.map(getNodeTextValue))
    assertEquals(2, allChildrenNamed("item", order).size)
    assertEquals("one<two>", getChildTextValueByName(order, "text"))
    assertEquals("3", getTrimmedNodeTextValue(getChildByName(order, "count")))
    assertEquals("a", getNodeForFirstChildPath(order, "item").getTextContent)
    assertEquals("/order(null)/pk(null)", debugNode(getChildByName(order, "pk")))
    assertEquals(2, order.getElementsByTagName("item").length)
  }

  @Test def typedChildValuesAndTheirMissingCases(): Unit = {
    assertEquals(12L, getChildPKValueByName(order))
    assertNull(getChildPKValueByName(getChildByName(order, "item")))
    assertEquals(5L, getChildPKReference(order, "owner"))
    assertNull(getChildPKReference(order, "missing"))
    assertEquals(12L, getChildLongValueByName(order, "pk"))
    assertEquals(-1L, getChildLongValueByName(order, "bad"))
    assertEquals(-1, getChildIntValueByName(order, "missing"))
    assertEquals(12, getChildIntValueByName(order, "pk"))
    assertNull(getChildValueByName(order, "empty"))
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-02-29"), getChildDateValueByName(order, "day"))
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").parse("2020-02-29 13:14:15 +0100"),
      getChildDateValueByName(order, "time"))
    assertNull(getChildDateValueByName(order, "bad"))
    assertNull(getChildDateValueByName(order, "empty"))
    assertEquals("2020-02-29", escapeDate(getChildDateValueByName(order, "day")))
  }

  @Test def enrichedNodeGivesValuesOrFaults(): Unit = {
    assertEquals(\/-("7"), order.attribute("id"))
    assertTrue(order.attribute("missing").isLeft)
    assertEquals(\/-("3"), order.textOfChild("count").map(_.trim))
    assertEquals(\/-("pk"), order.childNamed("pk").map(_.getTagName))
    order.childNamed("missing") match {
      case -\/(fault) => assertTrue(fault.message.startsWith("child missing not found"))
      case other => fail(other.toString)
    }
    assertEquals(2, order.childrenNamed("item").size)
    assertTrue(order.getOwnerDocument.parent.isLeft)
    assertTrue(scala.xml.XML.loadString("<a name=\"n\"/>") match { case n => named("n")(n) && !named("m")(n) })
  }

  @Test def parseAndSerializeJob(): Unit = {
    val xml = "  <root><a>1</a></root>"
    val file = folder / "doc.xml"
    writeFileContent(xml.trim.getBytes(UTF_8), file)
    val sources = Seq(getXmlSourceRootElement(xml), getXmlSourceRootElement(file),
      getXmlSourceRootElement(new StringReader(xml.trim)), getXmlSourceRootElement(new ByteArrayInputStream(xml.trim.getBytes(UTF_8))),
      getXmlSourceRootElement(xml, "root"), getXmlSourceRootElement(file, "root"),
      getXmlSourceRootElement(new StringReader(xml.trim), "root"), getXmlSourceRootElement(new ByteArrayInputStream(xml.trim.getBytes(UTF_8)), "root"))
    for (source <- sources) assertEquals("root", source.some.getTagName)
    assertTrue(getXmlSourceRootElement(xml, "other").isNone)
    assertTrue(getXmlSourceRootElement("<broken").isNone)
    assertTrue(getXmlSourceRootElement(null: String).isNone)
    assertTrue(getXmlSourceRootElement(null: File).isNone)

    val document = root(xml).getOwnerDocument
    val writer = new StringWriter
    serializeDocumentToWriter(document, writer, "UTF-16LE")
    assertTrue(writer.toString, writer.toString.matches("(?s)<\\?xml version=\"1.0\" encoding=\"UTF-16\"\\?>\\s*<root><a>1</a></root>\\s*"))
    val converted = convertNodeToXMLString(document.getDocumentElement, "UTF-8")
    assertFalse(converted.contains("<?xml"))
    assertEquals("<root><a>1</a></root>", converted.replaceAll("\\s", ""))
  }

  @Test def readersFromZipAndBytesJob(): Unit = {
    val latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r>äö</r>"
    val latinBytes = latin.getBytes(ISO_8859_1)
    assertEquals(latin, bufferedReader(latinBytes).readLine)
    val utf16 = "\uFEFF<?xml version=\"1.0\" encoding=\"UTF-16\"?><r>ü</r>".getBytes("UTF-16BE")
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-16\"?><r>ü</r>", bufferedReader(utf16).readLine)
    assertEquals("<r>ü</r>", bufferedReader("<r>ü</r>".getBytes(UTF_8)).readLine)
    val utf16LE = "<?xml version=\"1.0\" encoding=\"UTF-16LE\"?><r>€</r>"
    assertEquals(utf16LE, bufferedReader(utf16LE.getBytes("UTF-16LE")).readLine)

    val zipped = FilesTest.zip(folder / "r.zip", "other.xml" -> "<o/>".getBytes(UTF_8), "latin.xml" -> latinBytes)
    assertEquals(latin, bufferedReaderFromZip(zipped, "latin.xml").readLine)
    val bytes = java.nio.file.Files.readAllBytes(zipped.toPath)
    assertEquals(latin, bufferedReaderFromZip(bytes, "latin.xml").readLine)
    try { bufferedReaderFromZip(bytes, "missing.xml"); fail() } catch { case _: java.io.IOException => }
  }

  @Test def readersStartAfterTheUtf8ByteOrderMark(): Unit = {
    val xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r>ü</r>"
    val marked = Array(0xef, 0xbb, 0xbf).map(_.toByte) ++ xml.getBytes(UTF_8)
    assertEquals("r", getXmlSourceRootElement(bufferedReader(marked)).some.getTagName)
    val zipped = FilesTest.zip(folder / "m.zip", "m.xml" -> marked)
    assertEquals(xml, bufferedReaderFromZip(zipped, "m.xml").readLine)
    assertEquals(xml, bufferedReaderFromZip(java.nio.file.Files.readAllBytes(zipped.toPath), "m.xml").readLine)
  }

  @Test def xmlWithoutDTDConsiderationJob(): Unit = {
    val xml = "<!DOCTYPE r SYSTEM \"http://localhost:1/unreachable.dtd\"><r><a>1</a></r>"
    val started = System.currentTimeMillis
    assertEquals("1", (XMLWithoutDTDConsideration.loadString(xml) \ "a").text)
    assertTrue(System.currentTimeMillis - started < 5000)
  }

  @Test def protocolEmbeddingJob(): Unit = {
    val protocolA = folder / "a.xml"
    writeFileContent(("<protocol><parametercombination uid='u1'/><parametercombination id='i2'/>" +
      "<parametercombination/><parametercombination/></protocol>").getBytes(UTF_8), protocolA)
    val report = root(
      """<report><test-case uid="A"><tc-exec-param-properties><parametercombination uid="u1" index="5"/>
        |<parametercombination id="i2" index="9"/></tc-exec-param-properties></test-case>
        |<test-case uid="B"/></report>""".stripMargin).getOwnerDocument
    new ProtocolEmbedding(report).embed(Map("A" -> protocolA.getPath).asJava)
    val sets = report.getElementsByTagName("test-case")
    assertEquals(1, sets.getLength)
    val embedded = getChildrenByName(sets.item(0), "parametercombination").asScala
    assertEquals(List("5", "9", "10", "11"), embedded.map(getAttributeByName(_, "index")))
  }

  @Test def protocolEmbeddingFailsForAMissingProtocolFile(): Unit = {
    val report = root("<report><test-case uid=\"A\"/></report>").getOwnerDocument
    try { new ProtocolEmbedding(report).embed(Map("A" -> (folder / "missing.xml").getPath).asJava); fail() }
    catch { case e: IllegalArgumentException => assertTrue(e.getMessage.contains("UID A")) }
  }

  @Test def htmlCleanerJob(): Unit = {
    val html = "<?xml version=\"1.0\"?><html><head><title>t</title></head><body><!-- c -->" +
      "<table align=\"left\" border=\"1\"><tr><td><![CDATA[a<b]]></td></tr></table></body></html>"
    val tidy = HTMLCleaner.INSTANCE.tidyCopyOf(html)
    assertFalse(tidy, tidy.contains("<?xml") || tidy.contains("<title") || tidy.contains("<!--") || tidy.contains("align"))
    assertTrue(tidy, tidy.contains("border=\"1\"") && tidy.contains("a&#60;b"))
    val cleaned = HTMLCleaner.INSTANCE.clean(new RichTextVO(html, "plain"))
    assertEquals("plain", cleaned.plain)
    assertEquals(tidy, cleaned.html)
  }
}
