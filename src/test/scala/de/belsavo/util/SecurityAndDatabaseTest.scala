/*
 * Tests password hashing and Triple DES encryption with marking of encrypted strings, a JAAS login
 * through the JBoss client login module, a properties-file database configuration, and a small
 * JDBC wrapper run against an in-memory H2 database. The JAAS test relies on the order of login
 * and logout, since the principal and credential are only checked between the two. The database
 * test creates and drops its own table, so it leaves the in-memory database without the table it
 * added.
 */
package de.belsavo.util

import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.util.Base64
import javax.security.auth.Subject
import javax.security.auth.callback.{ Callback, TextOutputCallback, UnsupportedCallbackException }
import javax.security.auth.login.LoginContext

import de.belsavo.util.authentication.{ AuthenticationConfiguration, AuthenticationHandler }
import de.belsavo.util.cryptography._
import de.belsavo.util.db.{ Database, DbConfig }
import org.jboss.security.SecurityContextAssociation
import org.junit.Assert._
import org.junit.Test

class SecurityAndDatabaseTest {

  @Test def passwordsJob(): Unit = {
    // The expected hash is the SHA-1 digest of the UTF-8 bytes, Base64-encoded.
    val expected = Base64.getEncoder.encodeToString(MessageDigest.getInstance("SHA-1").digest("secret".getBytes(UTF_8)))
    assertEquals(expected, PasswordEncryption.encryptSHA("secret"))
    val encrypted = PasswordEncryption.encryptDES("secret")
    assertNotEquals("secret", encrypted)
    // encryptDES marks its output; unmark yields the bare ciphertext that the other Triple DES
    // entry points accept and produce.
    assertTrue(encrypted.isMarked)
    assertEquals("secret", PasswordEncryption.decryptDES(encrypted))
    assertEquals("secret", new TripleDESEncryption().decryptPassword(encrypted.unmark))
    // Encrypting the same text gives the same ciphertext through every entry point, which these
    // equalities depend on.
    assertEquals(encrypted.unmark, TripleDESEncryption.encrypt("secret"))
    assertEquals("secret", tripleDES.decrypt(tripleDES.encrypt("secret")))
    assertEquals(tripleDES.encrypt("secret"), TripleDESEncryption.encrypt("secret"))
  }

  @Test def passwordAndMarkingRules(): Unit = {
    // Both the empty string and null give an empty string for encryption and decryption.
    for (empty <- Seq("", null)) {
      assertEquals("", PasswordEncryption.encryptDES(empty))
      assertEquals("", PasswordEncryption.decryptDES(empty))
    }
    assertTrue(MarkingJ.isMarked(MarkingJ.mark("text")))
    assertEquals("text", MarkingJ.unmark(MarkingJ.mark("text")))
    assertTrue(MarkingJ.isUnmarked("text"))
    // Unmarking text that carries no mark returns it unchanged, and marking the empty string
    // leaves it empty.
    assertEquals("text", MarkingJ.unmark("text"))
    assertEquals("", MarkingJ.mark(""))
    assertFalse("ab".isMarked)
  }

  @Test def jaasLoginJob(): Unit = {
    val configuration = new AuthenticationConfiguration("app")
    // The configuration answers only for its own application name and returns null for any other.
    assertEquals("org.jboss.security.ClientLoginModule", configuration.getAppConfigurationEntry("app")(0).getLoginModuleName)
    assertNull(configuration.getAppConfigurationEntry("other"))
    // The handler supplies the user name and password to the login module's callbacks.
    val login = new LoginContext("app", new Subject, new AuthenticationHandler("user", "secret"), configuration)
    login.login()
    try {
      assertEquals("user", SecurityContextAssociation.getPrincipal.getName)
      // The credential in the security context is the Triple DES-encrypted password, not the plain
      // one.
      assertEquals(TripleDESEncryption.encrypt("secret"), new String(SecurityContextAssociation.getCredential.asInstanceOf[Array[Char]]))
    } finally login.logout()
    try {
      // A callback type the handler does not serve raises UnsupportedCallbackException, as the
      // JAAS CallbackHandler contract specifies.
      new AuthenticationHandler("user", "secret").handle(Array[Callback](new TextOutputCallback(TextOutputCallback.INFORMATION, "hi")))
      fail()
    } catch { case _: UnsupportedCallbackException => }
  }

  /**
   * Writes the lines as a temporary properties file that is deleted when the JVM exits.
   */
  private def properties(lines: String*): File = {
    val f = File.createTempFile("db-config", ".properties")
    f.deleteOnExit()
    Files.writeFileContent(lines.mkString("\n").getBytes(UTF_8), f)
    f
  }

  @Test def dbConfigJob(): Unit = {
    val config = DbConfig.fromFile(properties("jdbc.driverName=d", "jdbc.connectionURL=u", "jdbc.user=s", "jdbc.password=p"))
    assertEquals(DbConfig("d", "u", "s", "p"), config)
    // Without a file, the defaults point at a named in-memory H2 database that DB_CLOSE_DELAY=-1
    // keeps alive between connections.
    assertEquals(DbConfig("org.h2.Driver", "jdbc:h2:mem:connection;DB_CLOSE_DELAY=-1", "sa", ""), DbConfig.fromConnectionProperties)
    // brand is a Symbol derived from the driver class name.
    assertEquals('MSSQL, config.copy(driverName = "net.sourceforge.jtds.jdbc.Driver").brand)
    // The first value applies to the MSSQL driver and the by-name second one to Oracle; the jTDS
    // case shows the second is not evaluated, and the unrecognised driver d makes forBrands throw.
    assertEquals("oracle", config.copy(driverName = "oracle.jdbc.driver.OracleDriver").forBrands("mssql")("oracle"))
    assertEquals("mssql", config.copy(driverName = "net.sourceforge.jtds.jdbc.Driver").forBrands("mssql")(sys.error("not evaluated")))
    try { config.forBrands(1)(2); fail() } catch { case _: IllegalArgumentException => }
  }

  @Test def dbConfigNamesTheFileOfAMissingKey(): Unit = {
    val f = properties("jdbc.driverName=d", "jdbc.user=s", "jdbc.password=p")
    try { DbConfig.fromFile(f); fail() }
    catch { case e: AssertionError => assertTrue(e.getMessage, e.getMessage.contains("jdbc.connectionURL") && e.getMessage.contains(f.getCanonicalPath)) }
  }

  @Test def databaseJob(): Unit = {
    val db = Database.fromConnectionProperties
    db.update("CREATE TABLE person (name VARCHAR(20), age INT)")
    // update returns the affected row count, and updateBatch the total over all parameter sets.
    assertEquals(1, db.update("INSERT INTO person VALUES (?, ?)", "ann", Int.box(30)))
    assertEquals(2, db.updateBatch("INSERT INTO person VALUES (?, ?)", Seq(Seq("bob", Int.box(40)), Seq("cid", Int.box(50)))))
    // The rows aged 40 and 50 exceed 35 and become 41 and 51, which the select reads back in name
    // order.
    assertEquals(2, db.update("UPDATE person SET age = age + 1 WHERE age > ?", Int.box(35)))
    assertEquals(Seq("bob:41", "cid:51"), db.select("SELECT name, age FROM person WHERE age > ? ORDER BY name", Int.box(35))(
      rs => rs.getString(1) + ":" + rs.getInt(2)))
    // Only the current session is open, so the earlier calls must have closed their connections.
    assertEquals(Seq(1), db.select("SELECT COUNT(*) FROM information_schema.sessions")(_.getInt(1)))
    db.update("DROP TABLE person")
  }
}
