/*
 * Supplies fixed Latin placeholder paragraphs and joins a requested number of them into one
 * string. When more paragraphs are asked for than are stored, the stored ones are cycled from the
 * start. The stored paragraphs are held as an ordered sequence, and apply picks from it by index.
 */
package de.belsavo.util.gui

/**
 * Extending App gives the object a main method, but the body only defines members and prints or
 * returns nothing. Running it has no visible effect, so callers use text and apply directly.
 */
object LoremIpsum extends App {
  /**
   * The seven placeholder paragraphs, in a fixed order, each built from concatenated string
   * pieces. Being lazy, the sequence is built on first access instead of in the App body, which
   * only runs when main is invoked. This lets apply work without main ever being called. The order
   * matters because apply picks paragraphs by position.
   */
  lazy val text = Seq(
    "Lorem ipsum dolor sit amet, " +
      "consectetur adipiscing elit. " +
      "Etiam interdum venenatis magna, quis imperdiet quam porta in. " +
      "Praesent nec velit nibh, nec cursus quam. " +
      "Nunc ligula elit, imperdiet tempus mollis quis, " +
      "ultricies ac elit. " +
      "Etiam magna nisl, sollicitudin sit amet placerat" +
      " in, egestas non ligula. ",
    "Mauris lacus lorem, consequat non tristique quis," +
      " vestibulum sit amet quam. " +
      "Donec ultrices volutpat aliquet. " +
      "Sed massa orci, molestie at sodales at, facilisis malesuada " +
      "nisi. Sed pulvinar suscipit luctus. " +
      "Phasellus pretium arcu nec tortor aliquam eu ultricies nisl posuere. " +
      "Praesent tincidunt imperdiet egestas. Vivamus a elit placerat " +
      "dui condimentum vehicula.",
    "Curabitur id elementum lorem. Maecenas ornare nisl et felis sagittis" +
      " volutpat. Integer vitae odio et lacus mattis fringilla et in " +
      "lectus. Integer lacus tortor, feugiat nec blandit mollis, congue " +
      "in arcu. Ut vel justo nunc. Nam ut convallis felis. Fusce id nibh" +
      " vulputate leo commodo eleifend nec fringilla arcu. Nunc bibendum" +
      " mollis dui, quis ultrices sapien interdum ut. Pellentesque mollis " +
      "velit vel augue dapibus scelerisque varius leo euismod. Vivamus ullamcorper ligula elementum massa lacinia faucibus. Etiam in sapien erat. Vivamus blandit enim in lorem cursus tristique. Proin lectus odio, dictum a dictum vitae, convallis et sapien. Cras sed ipsum erat. Ut quis enim urna.",
    "Mauris pulvinar dui eget leo tincidunt ut bibendum nunc consequat. Aenean risus felis, accumsan ut fringilla vel, sagittis sed risus. Donec eget lacus tortor, aliquam scelerisque massa. Fusce ligula quam, sollicitudin at porta sed, dictum id purus. Nam sit amet sem ut libero tincidunt volutpat sed vitae orci. Sed vel metus nisl, nec vehicula mauris. Nullam ornare tellus non massa tincidunt consectetur. Sed ipsum purus, egestas ut faucibus nec, blandit in dolor. Donec ultrices, lorem in dignissim interdum, risus est hendrerit nibh, et tristique dui nulla quis lorem.",
    "Ut condimentum blandit lorem, a pretium " +
      "dolor hendrerit non. Aenean risus odio, " +
      "sagittis sit amet ullamcorper at, " +
      "euismod eget tortor. Donec consectetur imperdiet consequat. " +
      "Donec ac massa leo, ac hendrerit sem. " +
      "Donec vitae varius justo. " +
      "Donec ut velit eros. Quisque imperdiet " +
      "pretium lorem id ornare.",
    "Integer felis metus, blandit a elementum lobortis, " +
      "auctor ac urna. Ut et dictum massa. Morbi massa nulla," +
      " molestie non sagittis quis, vestibulum id nibh. " +
      "Curabitur id placerat sapien. Nam vestibulum " +
      "scelerisque arcu, bibendum placerat diam malesuada et. " +
      "Suspendisse eros magna, ullamcorper sed varius non, " +
      "mattis eget est. Praesent vitae metus accumsan " +
      "mi sollicitudin pretium. Nullam lobortis quam sed " +
      "nibh facilisis pellentesque. Aliquam pretium quam ac " +
      "tortor mollis eleifend. Integer egestas faucibus mi, " +
      "quis placerat libero consectetur quis.",
    "Pellentesque dapibus condimentum eros, " +
      "eu ultrices ipsum gravida in. " +
      "Sed tincidunt ante vitae metus faucibus sed mattis velit accumsan. " +
      "Nulla sagittis sollicitudin suscipit. " +
      "Sed ut magna id dui fringilla sollicitudin dapibus sit amet erat. " +
      "Curabitur ligula dolor, bibendum a iaculis in, mollis sit amet massa. " +
      "Cras porttitor pretium orci vel ornare. Proin enim tortor, " +
      "vestibulum eget vulputate sed, blandit eget arcu. Sed sit amet mauris erat. " +
      "Fusce lacinia lacinia mattis. Donec laoreet, lectus ut tincidunt venenatis, " +
      "nisi elit tincidunt sapien, sagittis vehicula velit dui quis diam. " +
      "Donec ultricies nibh nec quam tincidunt porta at sed sapien. " +
      "Sed mi enim, fringilla eu consectetur sagittis, " +
      "laoreet at felis. Vestibulum ac nulla nec mauris " +
      "feugiat ornare et ullamcorper augue.")

  /**
   * Picks paragraph i modulo the stored count, so the output wraps around. For example, apply(3)
   * returns paragraphs 0, 1 and 2, and apply(9) returns 0 through 6 followed by 0 and 1, because 7
   * % 7 is 0 and 8 % 7 is 1. The separator, a blank line by default, goes only between paragraphs,
   * never after the last one. A count of zero or less gives an empty range and so an empty string.
   */
  def apply(paragraphs : Int, separator : String = "\n\n") =
    (0 until paragraphs).map(i => text(i % text.length)).mkString(separator)

}
