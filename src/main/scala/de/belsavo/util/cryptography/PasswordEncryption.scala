/**
 * Methods for encrypting and decrypting passwords via DES or SHA.
 */
package de.belsavo.util.cryptography

import java.security.MessageDigest
import javax.xml.bind.DatatypeConverter

object PasswordEncryption {
  val DEFAULT_ENCODING = "UTF-8"

  /**
   * Encrypt a password via the SHA algorithm.
   * @param unencrypted Cleartext password
   * @return Encrypted password
   */
  def encryptSHA(unencrypted: String): String = {
    val md = MessageDigest.getInstance("SHA")
    md.update(unencrypted.getBytes(DEFAULT_ENCODING))
    DatatypeConverter.printBase64Binary(md.digest());
  }

  /**
   * Encrypt a password via the DES algorithm
   * @param unencrypted Cleartext password
   * @return Encrypted password marked by a hash
   */
  def encryptDES(unencrypted: String) = {
    if (unencrypted == null || unencrypted.length == 0)
      ""
    else
      new TripleDESEncryption().encryptPassword(unencrypted).mark
  }

  /**
   * Decrypt a password via the DES algorithm
   * A mark in front of the password is removed before decryption.
   * @param encrypted Password encrypted by the DES algorithm
   * @return Cleartext password
   */
  def decryptDES(encrypted: String) = {
    if (encrypted == null || encrypted.length == 0)
      ""
    else
      new TripleDESEncryption().decryptPassword(encrypted.unmark)
  }
}
