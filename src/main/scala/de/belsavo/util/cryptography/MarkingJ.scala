/**
 * Additional methods to handle marked strings for Java.
 */
package de.belsavo.util.cryptography

object MarkingJ {
  def isMarked(s: String) = s.isMarked
  def isUnmarked(s: String) = s.isUnmarked
  def mark(s: String) = s.mark
  def unmark(s: String) = s.unmark
}
