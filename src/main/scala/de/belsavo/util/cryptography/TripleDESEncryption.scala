/*
 * Encrypts and decrypts strings with DESede in ECB mode with PKCS5 padding, under one fixed key
 * held by the companion. Plain text becomes UTF-8 bytes before encryption, and encrypted text is
 * Base64.
 */
package de.belsavo.util.cryptography

import java.nio.charset.StandardCharsets.UTF_8
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Triple DES with the library's own key; the encrypted text is Base64.
 */
class TripleDESEncryption {
  import TripleDESEncryption._

  def encryptPassword(unencrypted: String): String =
    Base64.getEncoder.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(unencrypted.getBytes(UTF_8)))

  def decryptPassword(encrypted: String): String =
    new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder.decode(encrypted)), UTF_8)
}

object TripleDESEncryption {
  private val algorithm = "DESede"
  private val key = new SecretKeySpec("de.belsavo.util.crypto.1".getBytes(UTF_8), algorithm)

  /**
   * Builds and initialises a new Cipher on each call, so no cipher state carries over between
   * calls.
   */
  private def cipher(mode: Int): Cipher = {
    val c = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding")
    c.init(mode, key)
    c
  }

  def encrypt(unencrypted: String): String = new TripleDESEncryption().encryptPassword(unencrypted)
}
