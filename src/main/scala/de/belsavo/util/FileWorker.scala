package de.belsavo.util

import java.io.BufferedReader

/**
 * Does something with the reader of a file, see [[Files.processFile]].
 */
trait FileWorker[A] {
  def apply(reader: BufferedReader): A
}
