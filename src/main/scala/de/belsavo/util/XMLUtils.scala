/*
 * Adds Scala conveniences on top of the DOM helpers inherited from XMLUtilsJava. The overridden
 * methods only delegate to super, with @throws declaring their checked exceptions for Scala
 * callers. The other members build on the base helpers: a NodeList-to-Seq conversion, lookup of a
 * nested child along a path of element names, and an enrichment of DOM nodes whose lookups return
 * either a Fault or the value.
 */
package de.belsavo.util

import scala.language.implicitConversions

import java.io._
import org.w3c.dom._
import scala.annotation.tailrec
import scalaz.\/

object XMLUtils extends XMLUtilsJava {

  val dateTimeFormat = "yyyy-MM-dd HH:mm:ss Z"
  val dateFormat = "yyyy-MM-dd"

  import scala.collection.JavaConverters.asScalaBufferConverter

  @throws(classOf[IOException])
  override def serializeDocumentToWriter(document: Document, writer: Writer, encoding: String): Unit =
    super.serializeDocumentToWriter(document, writer, encoding)

  @throws(classOf[IOException])
  override def convertNodeToXMLString(element: Element, encoding: String): String =
    super.convertNodeToXMLString(element, encoding)

  @throws(classOf[IOException])
  override def bufferedReaderFromZip(zipFile: File, zipEntryName: String): BufferedReader =
    super.bufferedReaderFromZip(zipFile, zipEntryName)

  @throws(classOf[IOException])
  override def bufferedReaderFromZip(buf: Array[Byte], zipEntryName: String): BufferedReader =
    super.bufferedReaderFromZip(buf, zipEntryName)

  @throws(classOf[IOException])
  @throws(classOf[UnsupportedEncodingException])
  override def bufferedReader(buf: Array[Byte]): BufferedReader =
    super.bufferedReader(buf)

  implicit def convertNodeListToListWithNodes(nodes: NodeList) = {
    var accu: Seq[org.w3c.dom.Node] = Seq()
    // Appends items in index order 0 until getLength, so the Seq keeps document order, and an
    // empty NodeList yields an empty Seq.
    for (itemNumber <- 0 until nodes.getLength) { accu :+= nodes.item(itemNumber) }
    accu
  }

  def getNodeForFirstChildPath(node: org.w3c.dom.Node, children: String*): org.w3c.dom.Node = {
    // Passes the varargs on as a List. For ("a", "b") it finds child "a" of node, then child "b"
    // of that result; with no names, node itself is returned.
    getNodeForFirstChildPath(node, children.toList)
  }

  @tailrec
  def getNodeForFirstChildPath(node: org.w3c.dom.Node, children: List[String]): org.w3c.dom.Node = {
    if (children.isEmpty) node
    else getNodeForFirstChildPath(
      getChildByName(node, children.head),
      children.tail)
  }

  /**
   * Extends AnyVal, so these methods can be called on any DOM node through the implicit class
   * without a separate wrapper type.
   */
  final implicit class EnrichedNode(val node: org.w3c.dom.Node) extends AnyVal {
    // either a fault or the looked-up value
    type Good[A] = Fault.FaultN \/ A

    /**
     * Returns node.type so calls can be chained on the same node. The attribute must come from the
     * node's owner document before it can be set, and setNamedItem replaces any attribute with the
     * same name.
     */
    def addAttribute(name: String, value: String): node.type = {
      val attribute = node.getOwnerDocument.createAttribute(name)
      attribute.setValue(value)
      node.getAttributes.setNamedItem(attribute)
      node
    }
    import Fault.faultN
    def attribute(attributeName: String): Good[String] =
      nullsafe(getAttributeByName(node, attributeName))(faultN(s"attribute $attributeName not found: $node"))
    def textOfChild(childName: String): Good[String] =
      nullsafe(getChildTextValueByName(node, childName))(faultN(s"text of child $childName not found: $node"))
    def childNamed(childName: String): Good[org.w3c.dom.Element] =
      nullsafe(getChildByName(node, childName))(faultN(s"child $childName not found: $node"))
    def childrenNamed(childName: String): Traversable[org.w3c.dom.Node] =
      getChildrenByName(node, childName).asScala
    def parent: Good[org.w3c.dom.Node] =
      nullsafe(node.getParentNode)(faultN(s"node has no parent: $node"))
  }

  /**
   * Builds a predicate for filtering scala.xml nodes by the text of their name attribute.
   */
  def named(value: String): scala.xml.Node => Boolean = n => (n \ "@name").text == value
}
