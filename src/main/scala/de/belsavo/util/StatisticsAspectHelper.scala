/*
 * Renders a Java map of (caller, callee) call counts as text, with the highest count first.
 */
package de.belsavo.util

object StatisticsAspectHelper
{
  def formatStats(mapJ: java.util.Map[_ <: scala.Tuple2[String, String], Integer]) =
  {
    import scala.collection.JavaConverters._
    val stats = mapJ.asScala.map{case (k,v) => k -> v}
    // Sorting by the negated count gives descending order, so a count of 7 comes before 3.
    val mostFrequentFirst = stats.toList.sortBy(- _._2)
    
    mostFrequentFirst.map {case ((caller, callee), i) => i + " times: " + callee + "\n  by " + caller}.mkString("\n")
  }
}
