package de.belsavo.util

import java.io.InputStream
import java.nio.charset.StandardCharsets.ISO_8859_1

object StreamUtils {

  private val lookahead = 1024
  private val declaredEncoding = """^<\?xml[^>]*encoding\s*=\s*["']([A-Za-z0-9._:-]+)["']""".r

  /**
   * Guesses the encoding of a text from its first bytes: from a byte-order mark, else from the XML
   * declaration, else UTF-8. A stream that supports marks is marked at its start and reset to it,
   * so it can be read again from there.
   */
  def guessFileEncoding(in: InputStream): String = {
    if (in.markSupported) in.mark(lookahead)
    val head = new Array[Byte](lookahead)
    var length = 0
    var read = 0
    while (read >= 0 && length < lookahead) {
      read = in.read(head, length, lookahead - length)
      if (read > 0) length += read
    }
    if (in.markSupported) in.reset()

    def startsWith(bytes: Int*) = length >= bytes.size && bytes.indices.forall(i => (head(i) & 0xff) == bytes(i))
    if (startsWith(0xef, 0xbb, 0xbf)) "UTF-8"
    else if (startsWith(0xfe, 0xff) || startsWith(0xff, 0xfe)) "UTF-16"
    else if (startsWith(0x00, '<', 0x00, '?')) "UTF-16BE"
    else if (startsWith('<', 0x00, '?', 0x00)) "UTF-16LE"
    else declaredEncoding.findFirstMatchIn(new String(head, 0, length, ISO_8859_1)).fold("UTF-8")(_.group(1))
  }
}
