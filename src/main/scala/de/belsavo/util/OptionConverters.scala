/*
 * Lets any Scala Option convert to java.util.Optional through an implicit asJava method.
 */
package de.belsavo.util

object OptionConverters
{
	implicit class RichOption[T](val o:Option[T]) {
	    def asJava: java.util.Optional[T] = o match {
	      case Some(x) => java.util.Optional.of(x)
	      case None    => java.util.Optional.empty()
	    }
	}
}
