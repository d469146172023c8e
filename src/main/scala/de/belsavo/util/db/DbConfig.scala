package de.belsavo.util.db

import de.belsavo.util.Files._
import java.io.FileInputStream
import java.io.File
import resource._

/**
 * The data for a database configuration: driverName, url, user, password.
 * There is a small inconsistency: the driverName implies the DBMS brand but we need both.
 * So we define a function brand that determines the brand from the driverName.
 */
case class DbConfig(driverName: String, url: String, user: String, password: String) {
  def brand: Symbol = {
    driverName match {
      // The match is on the exact driver class name, so any other driver class yields 'Unknown.
      case "net.sourceforge.jtds.jdbc.Driver" ⇒ 'MSSQL
      case "oracle.jdbc.driver.OracleDriver"  ⇒ 'Oracle
      case _ ⇒ 'Unknown
    }
  }

  def forBrands[A](mssql: ⇒ A)(oracle: ⇒ A): A = brand match {
    case 'MSSQL   ⇒ mssql
    case 'Oracle  ⇒ oracle
    // Only the branch for the matched brand is evaluated, since both arguments are by-name.
    case 'Unknown ⇒ throw new IllegalArgumentException(s"unknown database brand: $brand")
  }
}

object DbConfig {
  def fromConnectionProperties: DbConfig = fromFile(file("connection.properties"))

  def fromFile(f: File): DbConfig = {
    import java.util.Properties
    val prop = de.belsavo.init(new Properties()) { p ⇒
      // The stream is closed after loading, even when load throws.
      managed(new FileInputStream(f)).acquireAndGet(in ⇒ p.load(in))
    }

    def nullsafe(name: String): String =
      // A missing key fails here with the file's path, instead of returning null.
      prop.getProperty(name) ensuring (_ != null, s"property '$name' is missing in configuration file ${f.canonicalPath}")

    DbConfig(nullsafe("jdbc.driverName"), nullsafe("jdbc.connectionURL"), nullsafe("jdbc.user"), nullsafe("jdbc.password"))
  }
}
