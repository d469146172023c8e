/*
 * Runs a few of the library's helpers once and prints each result: a joined list, a table with a
 * file's extension, an encrypt and decrypt round trip, and a fault.
 */
import de.belsavo.util.{ Fault, Table }
import de.belsavo.util.Files._
import de.belsavo.util.collection.CollectionUtils
import de.belsavo.util.cryptography.PasswordEncryption

/**
 * Calls a few of the library's jobs and prints what they return.
 */
object Example extends App {
  println(CollectionUtils.mkString(CollectionUtils.list("a", "b", "c"), ", "))
  // getOrElse("") leaves the cell empty where extension gives nothing.
  println(Table.format(Seq("name", "extension"), Seq(Seq("report.tar.gz", file("report.tar.gz").extension.getOrElse("")))))
  val encrypted = PasswordEncryption.encryptDES("secret")
  println(s"$encrypted -> ${PasswordEncryption.decryptDES(encrypted)}")
  // The property is set before faultN is called, so it is already in place when the fault is
  // built.
  sys.props("de.belsavo.util.Fault.suppressTrace") = "true"
  println(Fault.faultN("example fault"))
}
