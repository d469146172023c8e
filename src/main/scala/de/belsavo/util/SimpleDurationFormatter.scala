package de.belsavo.util

/**
 * Writes a duration in milliseconds as hours, minutes and seconds, such as "1:02:03" for 3,723,000.
 */
class SimpleDurationFormatter {

  def valueToString(millis: Long): String = {
    val seconds = millis / 1000
    f"${seconds / 3600}%d:${seconds / 60 % 60}%02d:${seconds % 60}%02d"
  }
}
