package de.belsavo.util

import scala.xml.factory.XMLLoader
import javax.xml.parsers.{ SAXParser, SAXParserFactory }

object XMLWithoutDTDConsideration extends XMLLoader[scala.xml.Elem] {
  /**
   * A fresh factory per call keeps these feature settings out of every other parser in the
   * program.
   */
  override def parser: SAXParser = {
    val f = SAXParserFactory.newInstance()
    // don't go out on the Web to resolve DTDs
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    // don't resolve external entities either
    f.setFeature("http://xml.org/sax/features/external-general-entities", false)
    f.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    f.newSAXParser()
  }
}
