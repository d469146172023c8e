package de.belsavo.util

/**
 * Provides methods to format tables.
 * 
 * @param dataEdge the character to use as an edge of data rows.
 */
sealed abstract class Tabulator(dataEdge: String) {
	/**
	 * Formats the data as a table, with the header row set off by separator lines.
	 * 
	 * @param header the header for the table
	 * @param data the data for the table, defining the number of columns
	 * 
	 * @return a sequence of lines for the formatted table
	 */
	def lines(header: Seq[Any], data: Seq[Seq[Any]]): Seq[String] = {
		// Empty data yields no lines at all, so even a non-empty header is not printed.
		if (data.isEmpty) {
			Seq()
		}
		else {
			val table = if (header.isEmpty) data else header +: data
			// Every row, header included, must have the same number of cells, or transpose throws.
			// A null cell counts as width 0.
			val sizes = table map (_ map (cell => if (cell == null) 0 else cell.toString.length))
			val colSizes = (sizes.transpose map (_.max))
			
			val dataRows = for (row <- data) yield formatRow(row, colSizes)
			
			if (header.isEmpty) {
				dataRows
			} else {
				val headerRow = formatRow(header, colSizes)
				if (dataEdge.isEmpty) {
					// For column widths 3 and 5 this gives 3+5+2+1 = 11 dashes.
					formatSimpleRows(headerRow, "-" * (colSizes.sum + colSizes.size + 1), dataRows)
				}
				else {
					// For widths 3 and 5 this gives "+-----+-------+", lining up with "| abc |
					// abcde |".
					formatRows(headerRow, rowSeparator(colSizes), dataRows)
				}
			}
		}
	}
	
	/** Joins lines of a generated table with "\n". For more details see [[de.belsavo.util.Tabulator#lines]]. */
	def format(header: Seq[Any], data: Seq[Seq[Any]]): String = lines(header, data) mkString "\n"
	
	/** Format a table with fancy borders. */
	private def formatRows(headerRow: String, rowSeparator: String, rows: Seq[String]): Seq[String] =
		Seq(rowSeparator, headerRow, rowSeparator) ++ rows :+ rowSeparator
	
	/** Format a simple table. */
	private def formatSimpleRows(headerRow: String, rowSeparator: String, rows: Seq[String]): Seq[String] =
		Seq(headerRow, rowSeparator) ++ rows
	
	/**
	 * Format one table row using the specified column sizes.
	 * The cells of the row are padded to match colSizes and prefixed/suffixed/separated with Tabulator.dataEdge
	 */
	private def formatRow(row: Seq[Any], colSizes: Seq[Int]): String = {
		val cells =
			for {
				(item, size) <- row zip colSizes
			} yield {
				// A zero width means every cell in the column is null or empty. The cell is left
				// blank instead of building a zero-width format pattern; a null cell is blank too.
				if (size == 0) "" else "%-" + size + "s" format (if (item == null) "" else item)
			}
		cells.mkString(dataEdgeLeft, dataEdgeMiddle, dataEdgeRight)
	}
	
	/** A separation line according to colSizes */
	private def rowSeparator(colSizes: Seq[Int]): String =
		colSizes map (separatorSpace * _) mkString (separatorEdgeLeft, separatorEdgeMiddle, separatorEdgeRight)
	
	val separatorSpace = "-"
	val separatorEdge = "+"
	val separatorEdgeLeft = separatorEdge + separatorSpace
	val separatorEdgeMiddle = separatorSpace + separatorEdge + separatorSpace
	val separatorEdgeRight = separatorSpace + separatorEdge
	val dataEdgeLeft = if (dataEdge.isEmpty) "" else dataEdge + " "
	val dataEdgeMiddle = if (dataEdge.isEmpty) "  " else " " + dataEdge + " "
	val dataEdgeRight = if (dataEdge.isEmpty) "" else " " + dataEdge
}

/** Provides methods to format tables. */
case object Table extends Tabulator("|")

/** Provides methods to format usage or help messages. */
case object Usage extends Tabulator("")
