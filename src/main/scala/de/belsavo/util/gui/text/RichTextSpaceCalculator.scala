/*
 * Measures how many pixels of height a rich-text HTML snippet needs at a given width by laying it
 * out in an HTML editor inside a hidden utility frame. One editor and frame are reused for every
 * measurement, and the monitor keeps calls from interleaving. getHeight submits the blocking
 * measurement to the Swing event-thread execution context and returns a Future. Text containing p
 * or div elements gets half of a measured one-line height subtracted.
 */
package de.belsavo.util.gui.text

import java.awt._
import javax.swing._
import sferyx.administration.editors.HTMLEditor
import de.belsavo.util.transfer.richtext.RichTextVO
import scala.xml.XML
import scala.util.Try
import de.belsavo.util.FutureWithSideEffects
import scala.concurrent.Future
import de.belsavo.util.gui.SwingUtils

object RichTextSpaceCalculator {
  /**
   * One lazily created calculator that all callers share, so the hidden frame is built at most
   * once.
   */
  lazy val instance = new RichTextSpaceCalculator
}
class RichTextSpaceCalculator {
  private[this] val monitor = new Object
  private[this] val editorPanel = new JPanel {
    setLayout(new BorderLayout)
    removeAll
    val edi = new HTMLEditor(false, false, false, false, false, false); edi.setAsYouTypeSpellcheckingEnabled(false)
    val inner = edi.getInternalJEditorPane()
    edi.setBorder(BorderFactory.createEmptyBorder)
    // The 15 px bottom and 5 px side insets are part of the pane size, so they are included in
    // every measured height.
    inner.setBorder(BorderFactory.createEmptyBorder(0, 5, 15, 5))
    add(BorderLayout.CENTER, inner.getParent());
    inner.setOpaque(false)
    inner.setBackground(new Color(0, 0, 0, 0))
    edi.setSourceEditorVisible(false)
    edi.setPreviewVisible(false)
    SferyxStyleSheet.installOn(edi)
    edi.setWordWrapMode(false); edi.setWordWrapMode(true)
    edi.setShowRulers(false)
    edi.setDisableSpellcheckerDialog(true)
  }
  private[this] val editor = editorPanel.edi

  private[this] val editorPane = editor.getInternalJEditorPane
  /**
   * The cast relies on the pane sitting inside a viewport, whose parent was added to the panel
   * above.
   */
  private[this] val viewport = editorPane.getParent.asInstanceOf[JViewport]

  // invisible frame hosting the editor, used only for layout measurement
  private[this] val frame = de.belsavo.init(new JFrame) { f =>
    f.setVisible(false)
    f.setType(java.awt.Window.Type.UTILITY)
    f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
    f.setLayout(new BorderLayout)
    f.add(editorPanel)
    f.pack()
  }
  /**
   * Measured once, at width 400, on first use. The sample has no p or div, so measuring it never
   * triggers the correction and never reads this value again.
   */
  private[this] lazy val heightOfOneLineOfText = {
    val vo = new RichTextVO("<html><body>testgXIJj</body></html>", "testgXIJj")
    getHeightBlocking(vo, 400)
  }

  def getHeight(richTextVO: RichTextVO, width: Int): Future[Int] = FutureWithSideEffects(getHeightBlocking(richTextVO, width))(SwingUtils.edtExecutionContext)

  def getHeightBlocking(richTextVO: RichTextVO, width: Int): Int = SwingUtils.assumeEDT {
    monitor.synchronized {
      // Fixes the width while keeping the current viewport height, then packs before and after
      // loading the content so the pane wraps at that width.
      SwingUtils.fixSize(viewport, new Dimension(width, viewport.getHeight()))
      frame.pack()
      SwingUtilities.updateComponentTreeUI(frame)
      editor.setContent(richTextVO.html)
      frame.pack()

      // For example, a 90 px pane with paragraphs and a 20 px reference line gives 90 - 10 = 80.
      editorPane.getSize().getHeight.toInt + paragraphCorrection(richTextVO)
    }
  }

  // texts with paragraphs or divs are reduced by half a line height
  private def paragraphCorrection(richTextVO: RichTextVO) = if (containsParagraph(richTextVO)) -(heightOfOneLineOfText / 2) else 0

  /**
   * HTML that is not well-formed XML fails to parse and counts as having no paragraph.
   */
  def containsParagraph(richTextVO: RichTextVO) = {
    val hasParagraph =
      for {
        xml ← Try(XML.loadString(richTextVO.html)).toOption
        // The double backslash searches descendants at any depth, not only direct children.
        ps = xml \\ "p" nonEmpty;
        ds = xml \\ "div" nonEmpty;
        e = ps || ds
      } yield e
    hasParagraph.getOrElse(false)
  }
}
