/**
 * A simple implementation of the CallbackHandler interface to be deployed with JAAS
 */
package de.belsavo.util.authentication

import javax.security.auth.callback._
import de.belsavo.util.cryptography.TripleDESEncryption

class AuthenticationHandler(username: String, password: String) extends CallbackHandler {
  /**
   * The password is encrypted once at construction, so every PasswordCallback receives this
   * encrypted form rather than the plain password.
   */
  private val encrypted = TripleDESEncryption.encrypt(password).toCharArray

  @throws(classOf[UnsupportedCallbackException])
  def handle(callbacks: Array[Callback]) {
    for (callback <- callbacks) {
      // Callbacks are filled in array order, and the first unsupported type throws, leaving
      // earlier callbacks already set.
      callback match {
        case nc: NameCallback => nc.setName(username)
        case pc: PasswordCallback => pc.setPassword(encrypted)
        case cb => throw new UnsupportedCallbackException(cb);
      }
    }
  }
}
