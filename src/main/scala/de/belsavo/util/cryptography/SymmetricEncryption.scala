/**
 * This file contains the interfaces for encryption/decryption.
 * SymmetricEncryption has a default implementation via TripleDES and can be overriden.
 */
package de.belsavo.util.cryptography

trait SymmetricEncryption {
  def encrypt: String => String
  def decrypt: String => String
}
