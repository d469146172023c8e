package de.belsavo.util.process

import scalaz._

object CommandParser {
  // an argument is either a double-quoted string (group 1) or a run of non-blank, non-quote characters (group 2)
  private val arg = """(?:"([^"]*)"|([^" ]+))"""
  private val grammar = s"""^($arg( +$arg)*)?$$""".r
  private val args = arg.r

  def parse(command: String): Option[NonEmptyList[String]] = {
    grammar.findFirstIn(command.trim).flatMap { c =>
      args.findAllMatchIn(c).toList match {
        case h :: t => Some(NonEmptyList.nel(h, t).map(m => (Option(m.group(1)).getOrElse(m.group(2)))))
        case _  => None
      }
    }
  }
}
