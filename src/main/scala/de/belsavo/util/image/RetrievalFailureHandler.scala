package de.belsavo.util.image

import java.net.URI

/**
 * Takes care of addresses that could not be retrieved.
 */
trait RetrievalFailureHandler {

  /**
   * @param failures the failed addresses with their error messages
   */
  def takeCareOf(failures: java.util.Map[URI, String]): Unit
}
