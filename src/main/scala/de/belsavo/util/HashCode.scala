package de.belsavo.util

/**
 * Combines hash codes in the order they are given:
 * {{{ HashCode.configureHashCode().with(a).with(b).andComputeIt() }}}
 */
final class HashCode private (private var code: Int) {

  def `with`(hash: Int): HashCode = {
    code = 31 * code + hash
    this
  }

  def andComputeIt(): Int = code
}

object HashCode {
  def configureHashCode(): HashCode = new HashCode(17)
}
