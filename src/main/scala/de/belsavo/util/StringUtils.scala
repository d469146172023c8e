package de.belsavo.util

object StringUtils {

  /**
   * @return the string repeated the given number of times, "" for zero or less
   */
  def repeat(s: String, times: Int): String = org.apache.commons.lang3.StringUtils.repeat(s, times)
}
