package de.belsavo.util.tsIterator

import java.io.File
import java.util
import de.belsavo.util.XMLUtils
import org.w3c.dom.{Document, Element, Node}

import scala.collection.{GenMap, breakOut}
import scala.collection.JavaConverters._

/*
 Copies the test cases of each test case set's execution protocol into the report,
 marking every copied test case with an "index" attribute.
 Test case sets without a protocol are removed from the report.
 */
class ProtocolEmbedding(report: Document) {

  @throws(classOf[Exception])
  def embed(protocols: util.Map[String, String]): Document = {

    val ( testCaseSetsWithProtocol, testCaseSetsWithoutProtocol ) = allTestCaseSets.partition(node => protocols containsKey uidOf(node))
    val map = protocols.asScala

    testCaseSetsWithProtocol   .foreach( mergeWith( map ))
    testCaseSetsWithoutProtocol.foreach( removeFromParent )

    report
  }

  private def mergeWith(protocols: GenMap[String, String])(testCaseSet: Node): Unit = {

    val protocolFile: File = new File(Option(protocols(uidOf(testCaseSet))).getOrElse(""))
    // Fails the whole embedding with IllegalArgumentException naming the UID.
    require(protocolFile.exists(), "could not find execution protocol for UID " + uidOf(testCaseSet))

    val intoTestCaseSet = new TestCaseEmbedding(testCaseSet)
    XMLUtils.getXmlSourceRootElement(protocolFile).asScala.foreach { root =>
      // the fallback index of the next test case is the previous index plus one
      var index = "1"
      testCasesOf(root).foreach { testCase =>
        // For example, a looked-up index "4" makes the next fallback "5".
        index = (intoTestCaseSet.embedAndReturnIndex(testCase, index).toInt + 1).toString
      }
    }
  }

  private def allTestCaseSets = asList( report.getDocumentElement.getElementsByTagName("test-case") )
  private def removeFromParent(tcs: Node): Unit = tcs.getParentNode.removeChild(tcs)

  /**
   * Copies the live NodeList into a List first, since removing test case sets from the report
   * while walking a live list would skip nodes.
   */
  private def asList(nodes: org.w3c.dom.NodeList): List[Node] = (0 until nodes.getLength).map(i => nodes.item(i))(breakOut)
  private def uidOf = XMLUtils.getAttributeByName(_: Node, "uid")

  private def testCasesOf(node: org.w3c.dom.Element) = asList( node.getElementsByTagName("parametercombination") )

  private class TestCaseEmbedding(testCaseSetInReport: Node) {

    private lazy val exec: Option[Element] =
      Option(XMLUtils.getChildByName(testCaseSetInReport, "tc-exec-param-properties"))

    /**
     * Built once per test case set; if two entries share a uid or id, the later one's index is
     * kept.
     */
    private lazy val ( indexByUID: Map[String, String], indexByID: Map[String, String] ) = {

      val testCases = exec.toList.flatMap(XMLUtils.allChildrenNamed("parametercombination", _).asScala)

      def by(name: String): Map[String, String] =
        testCases.flatMap(tc => Option(XMLUtils.getAttributeByName(tc, name)).flatMap(
          key => Option(XMLUtils.getAttributeByName(tc, "index")).map(key -> _)))(breakOut)

      ( by("uid"), by("id") )
    }

    def embedAndReturnIndex(testCaseInProtocol: Node, oneBasedIndexOfTestCase: String): String = {

      // The protocol node belongs to another document, so it is deep-copied into the report before
      // it can be appended.
      val testCase = report.importNode(testCaseInProtocol, true)

      // An index recorded in the report's "tc-exec-param-properties" wins; the running fallback is
      // used only when there is none or no uid or id matches.
      val index = exec.flatMap(indexOf(testCase)).getOrElse(oneBasedIndexOfTestCase)
      addIndexAttributeTo(testCase, index)
      testCaseSetInReport.appendChild(testCase)

      index
    }

    // looks the test case up by its uid first, then by its id
    private def indexOf(testCase: Node): Node => Option[String] =
      (_: Node) => Option(XMLUtils.getAttributeByName(testCase, "uid")) flatMap (indexByUID.get) orElse
        Option(XMLUtils.getAttributeByName(testCase, "id")) . flatMap (indexByID.get)

    private def addIndexAttributeTo(testCaseNode: Node, oneBasedIndexOfTestCase: String): Unit =
      testCaseNode.asInstanceOf[Element].setAttribute( "index", oneBasedIndexOfTestCase )
  }
}
