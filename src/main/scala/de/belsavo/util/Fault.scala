/*
 * Builds error values that carry a message, typed details with a Show instance, the stack trace
 * captured when they are created and an optional printed cause. fault and faultN record the trace
 * and print the cause; apply rebuilds a fault from strings it already has. The Show instance
 * renders all four parts, leaving out the trace or cause when a system property says so. Equality
 * and hashing use only the message and details.
 */
package de.belsavo.util

import java.io.{ PrintWriter, StringWriter }
import scalaz._, Scalaz._

object Fault {
   import Predef.{ any2stringadd => _, _ }

   @noinline def fault[A: Show](message: String, details: A, cause: Option[Throwable] = None): Fault[A] =
      new Fault(message, details, trace, cause map print)

   @noinline def faultN(message: String, cause: Option[Throwable] = None): FaultN =
      new Fault[NoDetails](message, NoDetails.Instance, trace, cause map print)

   def apply[A: Show](message: String, details: A, trace: String, cause: Option[String]): Fault[A] =
      new Fault(message, details, trace, cause)

   def unapply[A](f: Fault[A]) = Some((f.message, f.details, f.trace, f.cause))

   sealed trait NoDetails
   object NoDetails {
      implicit val NoDetailsCanShow: Show[NoDetails] =
         Show.shows(_ => "no details")

      case object Instance extends NoDetails {
         override def toString = NoDetailsCanShow shows this
      }
   }

   type FaultN = Fault[NoDetails]

   private def print(thrown: Throwable): String = {
      val buffer = new StringWriter
      val printer = new PrintWriter(buffer)
      thrown.printStackTrace(printer)
      printer.close()
      // Normalizes line endings and swaps a leading tab for two spaces, so "\tat X.y" becomes "
      // at X.y".
      buffer.toString.split("\r?\n").map(_.replaceFirst("^\t", "  ")).mkString("\n")
   }

   /**
    * Must stay a separate frame called directly from fault or faultN, so that dropping three
    * frames starts the trace at their caller.
    */
   @noinline private def trace: String =
      Thread.currentThread.getStackTrace.toList
         .drop(3) // Thread.getStackTrace, Fault.trace, Fault.fault / Fault.faultN
         .map(ste => s"    at $ste")
         .mkString("\n")

   implicit def FaultCanShow[A: Show]: Show[Fault[A]] =
      Show.shows { f =>
         s"""Fault: "${f.message}"""" + detailsOf(f) + traceOf(f) + causeOf(f)
      }

   private def detailsOf[A: Show](f: Fault[A]) =
      s"\n  Details: ${indent(f.details.shows)}"

   private def traceOf(f: Fault[_]) = (!suppressTrace).fold(s"\n  Trace:\n${f.trace}", "")

   private def causeOf(f: Fault[_]) =
      (!suppressCause).fold(
         f.cause.fold("") { c => s"\n  Caused by ${indent(c)}" }
         , "")

   /**
    * Indents continuation lines by four spaces to nest them under the heading, so "a\nb" becomes
    * "a\n    b".
    */
   private def indent(s: String) = s.split("\r?\n").mkString("\n    ")

   private def suppressTrace: Boolean =
      // A missing property, or any value other than a case-insensitive "true", leaves the trace
      // shown.
      sys.props.get("de.belsavo.util.Fault.suppressTrace").fold(false){ java.lang.Boolean.parseBoolean }

   private def suppressCause: Boolean =
      sys.props.get("de.belsavo.util.Fault.suppressCause").fold(false){ java.lang.Boolean.parseBoolean }

   private[Fault] val seed = scala.util.hashing.MurmurHash3.stringHash("classOf[Fault]")
}

final class Fault[+A: Show] private (
              val message: String,
              val details: A,
              val trace: String,
              val cause: Option[String]
          ) {
   // Simulate case class but compare only message and details.
   override def equals(any: Any) = any match {
      // Faults built at different call sites are equal when their message and details match.
      case Fault(m, d, _, _) => message == m && details == d
      case _ => false
   }
   /**
    * Mixes the seed with the message and details hashes only, to stay consistent with equals.
    */
   override def hashCode =
      scala.util.hashing.MurmurHash3.finalizeHash(
         scala.util.hashing.MurmurHash3.mixLast(
            scala.util.hashing.MurmurHash3.mix(
               Fault.seed
               , scala.util.hashing.MurmurHash3.stringHash(message))
            , scala.runtime.ScalaRunTime.hash(details)
         )
         , 2)
   override def toString = Fault.FaultCanShow[A] shows this
}
