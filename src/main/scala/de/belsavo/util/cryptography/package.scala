/**
 * This file contains the mark functions for encrypted strings and
 * an implicit value for TripleDES encryption that can be overriden.
 * (Other encryption methods can then be used.)
 */
package de.belsavo.util

package object cryptography {
  private[this] val crypt = new TripleDESEncryption()

  /**
   * Implicit value for TripleDES encryption that can be overriden.
   * (Other encryption methods can then be used.)
   */
  implicit val tripleDES: SymmetricEncryption = new SymmetricEncryption {
    override val encrypt = (pw: String) => crypt.encryptPassword(pw)
    override val decrypt = (pw: String) => crypt.decryptPassword(pw)
  }

  /**
   * Additional methods to handle marked strings (e.g. encrypted passwords)
   * Marked strings consist of two hash characters at the beginning of the string.
   * Note that this simple method only helps to differentiate between encrypted and unencrypted Strings.
   * You'll need a collision-free method (Strings with a length <= 2 and encrypted strings can't be differentiated)
   * to tell for sure if a string is encrypted.
   */
  implicit class Marking(val s: String) extends AnyVal {
    private def prefix(s: String) = {
      val code = s.hashCode
      def c(mod: Int) = { ((math.abs(code) % mod) + 33).toChar }
      s"${ c(90) }${ c(77) }"
    }
    def isMarked = s.length > 2 && s.substring(0, 2) == prefix(s.substring(2))
    def isUnmarked = !isMarked
    def mark = if (s.length > 0) prefix(s) + s else s
    def unmark = if (isMarked) s.substring(2) else s
  }
}
