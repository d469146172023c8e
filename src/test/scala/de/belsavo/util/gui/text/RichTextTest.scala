/*
 * JUnit tests for the rich-text Swing components: a table cell renderer, a text height calculator,
 * an embedded editor (JSyndrome) with its toolbar, popup menu, dialogs and link clicks, and an
 * overlay editor that mirrors an embedded twin. Most tests run wholly inside onEdt, and each one
 * builds fresh, visible frames through embedded(). Tests that simulate keystrokes with typeKeys or
 * wait with eventually run on the test thread and wrap only single reads and writes in onEdt, so
 * the event thread stays free to handle the input. After each test every open window is disposed,
 * so frames and dialogs never carry over.
 */
package de.belsavo.util.gui.text

import java.awt.{ BorderLayout, Color, Toolkit }
import java.awt.datatransfer.DataFlavor
import java.awt.event.{ KeyEvent, MouseEvent }
import java.net.URI
import java.util.Locale
import javax.swing._

import de.belsavo.util.functional.{ Option => JOption }
import de.belsavo.util.gui.SwingSupport._
import de.belsavo.util.gui.text.internal._
import de.belsavo.util.gui.text.internal.overlay.{ OverlayEnvironment, Twin }
import de.belsavo.util.gui.text.internal.toolbar.{ ToolbarController, ToolbarFactory }
import de.belsavo.util.transfer.richtext.RichTextVO
import org.junit.Assert._
import org.junit.{ After, Test }

import scala.concurrent.Await
import scala.concurrent.duration._

class RichTextTest {

  /**
   * Fixtures shared by every editor in the tests: the default colour config, settings whose
   * opensInNewWindow is false, and a factory that creates one ToolbarController per editor.
   */
  private val colors = new ColorConfig {}
  private val settings = new Settings { def opensInNewWindow() = false }
  private val toolbars = new ToolbarFactory[ToolbarController] { def createToolbar(editor: JSyndrome) = new ToolbarController(editor) }
  /**
   * Sample content with bold text and a link; its plain text is "Hello world and a link", which
   * several assertions compare against.
   */
  private val html = "<html><body><p>Hello <b>world</b> and <a href=\"http://localhost/doc\">a link</a></p></body></html>"

  private var frames = List.empty[JFrame]

  /**
   * Disposes every AWT window, including find and replace dialogs and the frames from embedded(),
   * so dialog lookups by name in the next test cannot find a stale window.
   */
  @After def disposeWindows(): Unit = onEdt(java.awt.Window.getWindows.foreach(_.dispose()))

  /**
   * Builds an editor and shows it in a 600x300 frame; it must be visible because the toolbar is
   * only placed once the editor is painted. Callers invoke it inside onEdt.
   */
  private def embedded(context: Context = Context.PANEL, environment: JOption[TableEnvironment] = JOption.none()): JSyndrome = {
    val editor = new JSyndrome(colors, settings, toolbars, context, environment)
    val frame = new JFrame
    frame.add(editor)
    frame.setSize(600, 300)
    frame.setVisible(true)
    editor
  }

  /**
   * Finds a popup menu item by its component name; .get throws when no item has that name, which
   * fails the test, and it cannot be used after uninstall because the popup menu is then null.
   */
  private def menuItem(editor: JSyndrome, name: String) =
    editor.getInternalJEditorPane.getComponentPopupMenu.getComponents.collectFirst { case i: JMenuItem if i.getName == name => i }.get

  /**
   * The adapter gives RED text when not selected and WHITE when selected, and a YELLOW background
   * on even rows and GREEN on odd rows whatever the selection; the renderer returns itself and
   * keeps its editor pane as child 0.
   */
  @Test def cellRendererJob(): Unit = onEdt {
    val renderer = new RichTextCellRenderer(new CellColorAdapter {
      def getTableCellForeground(t: JTable, selected: Boolean, enabled: Boolean) = if (selected) Color.WHITE else Color.RED
      def getTableRowBackground(row: Int, t: JTable, selected: Boolean) = if (row % 2 == 0) Color.YELLOW else Color.GREEN
    })
    val table = new JTable(2, 1)
    assertSame(renderer, renderer.getTableCellRendererComponent(table, new RichTextVO(html, "plain"), false, false, 0, 0))
    val pane = renderer.getComponent(0).asInstanceOf[JEditorPane]
    assertTrue(pane.getText, pane.getText.contains("<b>world</b>"))
    assertEquals(Color.RED, pane.getForeground)
    assertEquals(Color.YELLOW, renderer.getBackground)
    assertEquals(200, renderer.getPreferredSize.width)

    // A null value must clear the text from the previous call, since the same pane is reused; row
    // 1 is odd, so the background is GREEN.
    renderer.getTableCellRendererComponent(table, null, true, false, 1, 0)
    assertFalse(pane.getText.contains("world"))
    assertEquals(Color.GREEN, renderer.getBackground)
    renderer.getTableCellRendererComponent(table, new RichTextVO("<html><body>x</body></html>", "x"), true, false, 1, 0)
    assertEquals(Color.WHITE, pane.getForeground)
    assertEquals(Color.GREEN, renderer.getBackground)
  }

  /**
   * Paints a real two-row table into an image to check that the text is drawn in the adapter's
   * colour and not in the default black.
   */
  @Test def cellRendererDrawsTheTextInTheAdaptersColour(): Unit = onEdt {
    val table = new JTable(new javax.swing.table.DefaultTableModel(Array[Array[AnyRef]](
      Array(new RichTextVO("<html><body>MMMM</body></html>", "MMMM")), Array(new RichTextVO("<html><body>WWWW</body></html>", "WWWW"))), Array[AnyRef]("Text")))
    table.setDefaultRenderer(classOf[Object], new RichTextCellRenderer(new CellColorAdapter {
      def getTableCellForeground(t: JTable, selected: Boolean, enabled: Boolean) = if (selected) Color.WHITE else Color.RED
      def getTableRowBackground(row: Int, t: JTable, selected: Boolean) = if (selected) Color.BLUE else Color.YELLOW
    }))
    table.setRowHeight(30)
    table.setRowSelectionInterval(1, 1)
    val frame = new JFrame
    frame.add(table)
    frame.pack()
    frame.setVisible(true)
    // Rows are 30 pixels high, so 60 pixels covers both rows; the sampled bands 2 until 28 and 32
    // until 58 stay clear of the row edges and grid lines.
    val image = new java.awt.image.BufferedImage(table.getWidth, 60, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    table.paint(g)
    g.dispose()
    // Collects the distinct colours across the full table width for the given pixel rows.
    def colours(rows: Range) = (for (x <- 0 until table.getWidth; y <- rows) yield new Color(image.getRGB(x, y))).toSet
    assertTrue(colours(2 until 28).contains(Color.RED))
    assertFalse(colours(2 until 28).contains(Color.BLACK))
    // Row 1 is selected, so its text must be WHITE on BLUE.
    assertTrue(colours(32 until 58).contains(Color.WHITE))
    assertFalse(colours(32 until 58).contains(Color.BLACK))
  }

  /**
   * At the same width, longer text must be taller; the same text at 150 instead of 400 must wrap
   * into more lines and be taller still.
   */
  @Test def spaceCalculatorJob(): Unit = {
    def vo(text: String) = new RichTextVO(s"<html><body>$text</body></html>", text)
    val calculator = RichTextSpaceCalculator.instance
    val long = "many words " * 40
    val (short, wide, narrow) = onEdt((calculator.getHeightBlocking(vo("short"), 400), calculator.getHeightBlocking(vo(long), 400),
      calculator.getHeightBlocking(vo(long), 150)))
    assertTrue(s"$short < $wide", short < wide)
    assertTrue(s"$wide < $narrow", wide < narrow)
    // The asynchronous getHeight is awaited on the test thread, outside onEdt, for up to ten
    // seconds, and must match the blocking result.
    assertEquals(wide, Await.result(calculator.getHeight(vo(long), 400), 10.seconds))
    assertTrue(calculator.containsParagraph(vo("<p>a</p>")))
    assertFalse(calculator.containsParagraph(vo("a<br>b")))
    // A paragraph only counts when it is closed: "<p>a</p>" does, a line break or an unclosed <p>
    // does not.
    assertFalse(calculator.containsParagraph(new RichTextVO("<p>unclosed", "")))
  }

  @Test def embeddedEditorJob(): Unit = {
    val editor = onEdt(embedded())
    // The toolbar only becomes a child of the editor after painting, so this polls rather than
    // checking once.
    eventually("toolbar placed on painting")(onEdt(SwingUtilities.isDescendingFrom(editor.boldButton, editor)))
    onEdt(embeddedEditorRules(editor))
  }

  /**
   * Runs on the event thread. READ access disables editing controls (bold, paste, cut, replace)
   * but keeps copy and find enabled; uninstall removes the toolbar and the popup menu.
   */
  private def embeddedEditorRules(editor: JSyndrome): Unit = {
    editor.setContent(html)
    assertEquals("Hello world and a link", editor.getPlainText)
    assertTrue(editor.getContent.contains("<b>world</b>"))

    editor.setAccess(Access.WRITE)
    assertTrue(editor.isEnabled && editor.boldButton.isEnabled && menuItem(editor, "paste").isEnabled)
    editor.setAccess(Access.READ)
    assertEquals(Access.READ, editor.getAccess)
    assertFalse(editor.isEnabled || editor.boldButton.isEnabled || editor.pasteButton.isEnabled)
    assertFalse(menuItem(editor, "cut").isEnabled || menuItem(editor, "paste").isEnabled || menuItem(editor, "replace").isEnabled)
    assertTrue(editor.copyButton.isEnabled && menuItem(editor, "copy").isEnabled && menuItem(editor, "find").isEnabled)
    assertEquals(Context.PANEL, editor.getContext)

    editor.uninstall()
    assertFalse(SwingUtilities.isDescendingFrom(editor.boldButton, editor))
    assertNull(editor.getInternalJEditorPane.getComponentPopupMenu)
  }

  @Test def editorContextRules(): Unit = onEdt {
    // A TABLE context without a table environment must throw IllegalArgumentException; fail()
    // raises an AssertionError, which this catch does not swallow.
    try { embedded(Context.TABLE); fail() } catch { case _: IllegalArgumentException => }
    val inTable = embedded(Context.TABLE, JOption.some(new TableEnvironment {}))
    assertEquals(Context.TABLE, inTable.getContext)
    assertTrue(inTable.tableEnvironment.isSome)

    val original = Locale.getDefault
    Locale.setDefault(Locale.GERMANY)
    // Button text follows the default locale when the editor is built; the finally restores it so
    // the next assertion, which expects English, and later tests see the original locale.
    try assertEquals("Fett", embedded().boldButton.getText) finally Locale.setDefault(original)
    assertEquals("Bold", embedded().boldButton.getText)
  }

  @Test def clipboardAndLinks(): Unit = onEdt {
    val editor = embedded()
    editor.setAccess(Access.WRITE)
    editor.setContent(html)
    val pane = editor.getInternalJEditorPane
    // Offsets come from the document text, not the HTML source, because selection works on
    // document positions.
    val text = pane.getDocument.getText(0, pane.getDocument.getLength)
    pane.select(text.indexOf("world"), text.indexOf("world") + 5)
    editor.copyPlainTextToClipboard()
    assertEquals("world", Toolkit.getDefaultToolkit.getSystemClipboard.getData(DataFlavor.stringFlavor))

    // Selects six characters, "Hello " with its trailing space, so cutting leaves "world and a
    // link".
    pane.select(text.indexOf("Hello"), text.indexOf("Hello") + 6)
    menuItem(editor, "cut").doClick()
    assertEquals("world and a link", editor.getPlainText)

    var browsed = List.empty[URI]
    val follower = new HyperlinkFollower(editor, uri => browsed ::= uri)
    // The document text is read again because the cut shifted every offset; the click lands one
    // character into "a link" and one pixel below the top of its view rectangle.
    val linkAt = pane.modelToView(pane.getDocument.getText(0, pane.getDocument.getLength).indexOf("a link") + 1)
    follower.mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, linkAt.x, linkAt.y + 1, 1, false))
    assertEquals(List(new URI("http://localhost/doc")), browsed)
    val wordAt = pane.modelToView(pane.getDocument.getText(0, pane.getDocument.getLength).indexOf("world") + 1)
    // A click on plain text must not reach the callback, so the list still holds only the one
    // link.
    follower.mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, wordAt.x, wordAt.y + 1, 1, false))
    assertEquals(1, browsed.size)
  }

  /**
   * Stays off the event thread so that the simulated keystrokes can be processed there.
   */
  @Test def readAccessTakesNoTypingOrPasting(): Unit = {
    val editor = onEdt { val e = embedded(); e.setContent(html); e.setAccess(Access.READ); e }
    val pane = editor.getInternalJEditorPane
    val clipboard = Toolkit.getDefaultToolkit.getSystemClipboard
    onEdt(clipboard.setContents(new java.awt.datatransfer.StringSelection("pasted "), null))
    eventually("pane focus") { onEdt(pane.requestFocusInWindow()); onEdt(pane.isFocusOwner) }
    typeKeys(KeyEvent.VK_X)
    typeKeys(KeyEvent.VK_CONTROL, KeyEvent.VK_V)
    // A change that must not happen cannot be polled for, so the test waits a fixed time before
    // checking that typing and pasting were ignored.
    Thread.sleep(200)
    assertEquals("Hello world and a link", onEdt(editor.getPlainText))
    onEdt(editor.setAccess(Access.WRITE))
    typeKeys(KeyEvent.VK_CONTROL, KeyEvent.VK_V)
    eventually("pasted with WRITE access")(onEdt(editor.getPlainText).contains("pasted"))
  }

  /**
   * Polls until a showing window with the given name exists, then returns it as a JDialog.
   */
  private def dialogNamed(name: String): JDialog = {
    eventually(name)(onEdt(java.awt.Window.getWindows.exists(w => w.isShowing && w.getName == name)))
    onEdt(java.awt.Window.getWindows.find(w => w.isShowing && w.getName == name).get.asInstanceOf[JDialog])
  }

  @Test def findAndReplaceDialogsOpenOnTheEditor(): Unit = {
    val editor = onEdt { val e = embedded(); e.setAccess(Access.WRITE); e.setContent(html); e }
    onEdt(editor.searchButton.doClick())
    val find = dialogNamed("SearchDialog")
    onEdt {
      named[JTextField](find.getContentPane, "find").setText("world")
      named[JButton](find.getContentPane, "findNext").doClick()
      assertEquals("world", editor.getInternalJEditorPane.getSelectedText)
      find.dispose()
    }
    onEdt(editor.replaceButton.doClick())
    val replace = dialogNamed("ReplaceDialog")
    onEdt {
      named[JTextField](replace.getContentPane, "find").setText("o")
      named[JTextField](replace.getContentPane, "replace").setText("oo")
      // Replacing "o" with "oo" touches only "Hello" and "world", giving "Helloo woorld and a
      // link".
      named[JButton](replace.getContentPane, "replaceAll").doClick()
      assertEquals("Helloo woorld and a link", editor.getPlainText)
      replace.dispose()
    }
  }

  /**
   * The overlay takes its access, context and text from the twin and follows the twin's later
   * content changes while keeping its own caret.
   */
  @Test def overlayMirrorsItsEmbeddedTwinJob(): Unit = onEdt {
    val twin = embedded()
    twin.setAccess(Access.WRITE)
    twin.setContent(html)
    var closed = 0
    val environment = new OverlayEnvironment {
      def embeddedTwin(): Twin = twin
      def uninstall(): Unit = closed += 1
    }
    val overlay = new JSyndrome(colors, settings, toolbars, environment)
    assertEquals(Access.WRITE, overlay.getAccess)
    assertEquals(Context.PANEL, overlay.getContext)
    assertEquals("Hello world and a link", overlay.getPlainText)

    overlay.restoreCaret(3)
    twin.setContent("<html><body>changed text</body></html>")
    assertEquals("changed text", overlay.getPlainText)
    assertEquals(3, overlay.caretPosition)
    assertEquals(0, closed)

    // Losing WRITE access closes the overlay through the environment's uninstall, which the
    // counter records; closing the twin's frame closes it a second time.
    twin.setAccess(Access.READ)
    assertEquals(Access.READ, overlay.getAccess)
    assertEquals("closed when its access is lost", 1, closed)
    twin.internalFrameClosing()
    assertEquals("closed with its twin", 2, closed)
  }

  /**
   * The overlay sits in its own frame so it can own the focus; after the twin's content changes,
   * focus must return to it.
   */
  @Test def overlayKeepsTheFocusWhenItsTwinChanges(): Unit = {
    val (twin, overlay) = onEdt {
      val twin = embedded()
      twin.setAccess(Access.WRITE)
      twin.setContent(html)
      val overlay = new JSyndrome(colors, settings, toolbars, new OverlayEnvironment {
        def embeddedTwin(): Twin = twin
        def uninstall(): Unit = ()
      })
      val frame = new JFrame
      frame.add(overlay)
      frame.setSize(600, 300)
      frame.setVisible(true)
      (twin, overlay)
    }
    val pane = overlay.getInternalJEditorPane
    eventually("overlay focus") { onEdt(pane.requestFocusInWindow()); onEdt(pane.isFocusOwner) }
    onEdt {
      overlay.restoreCaret(4)
      twin.setContent("<html><body>changed text</body></html>")
    }
    eventually("focus back on the overlay")(onEdt(pane.isFocusOwner))
    typeKeys(KeyEvent.VK_X)
    // The expected "chaxnged text" puts x after the third plain-text character, so document offset
    // 4 matches plain-text index 3 here.
    eventually("typed at the caret")(onEdt(overlay.getPlainText) == "chaxnged text")
  }
}
