/*
 * Exercises the Swing helpers of this package on real windows and the event dispatch thread.
 * Windows made through shown are packed, made visible and remembered so that disposeWindows can
 * close them after each test. Work that touches components runs inside onEdt. Effects that arrive
 * later (timers, background futures, focus, dialogs) are polled with eventually from the test
 * thread. Tests that send real key presses through a robot need a display and a window that can
 * take focus.
 */
package de.belsavo.util.gui

import java.awt.{ Cursor, Dimension, Rectangle }
import java.awt.event.{ ActionEvent, KeyEvent, MouseEvent, WindowEvent }
import java.net.URI
import java.util.concurrent.atomic.AtomicInteger
import javax.swing._
import javax.swing.table.{ DefaultTableModel, TableCellRenderer }

import de.belsavo.util.gui.SwingSupport._
import de.belsavo.util.gui.text.JCustomTextField
import org.junit.Assert._
import org.junit.{ After, Test }

import scala.collection.JavaConverters._
import scala.concurrent.Promise
import scala.concurrent.duration._

class SwingTest {

  /**
   * Windows opened by shown in the current test. JUnit builds a new instance for each test method,
   * so the list starts empty and disposeWindows only closes this test's windows.
   */
  private var windows = List.empty[java.awt.Window]

  /**
   * The by-name parameter makes the window get built on the EDT as well as packed and shown there.
   * The list is also updated on the EDT, the same thread that reads it in disposeWindows.
   */
  private def shown[W <: java.awt.Window](window: => W): W = onEdt {
    val w = window
    w.pack()
    w.setVisible(true)
    windows ::= w
    w
  }

  @After def disposeWindows(): Unit = onEdt(windows.foreach(_.dispose()))

  /**
   * The assertions expect the following. linkPreferredSizes gives both buttons the larger
   * preferred size, the one of the longer text. fixSize sets both the maximum and the current
   * size. windowOf finds the frame from a child and from the frame itself. assumeEDT hands back
   * its value when called on the EDT.
   */
  @Test def swingUtilitiesJob(): Unit = onEdt {
    val a = new JButton("a")
    val b = new JButton("a much longer text")
    SwingUtils.linkPreferredSizes(a, b)
    assertEquals(b.getPreferredSize, a.getPreferredSize)
    SwingUtils.fixSize(a, new Dimension(30, 20))
    assertEquals(new Dimension(30, 20), a.getMaximumSize)
    assertEquals(new Dimension(30, 20), a.getSize())
    val frame = new JFrame
    frame.add(a)
    assertSame(frame, SwingUtils.windowOf(a))
    assertSame(frame, SwingUtils.windowOf(frame))
    assertEquals(1, SwingUtils.assumeEDT(1))
    val label = SwingUtils.boldLabel("bold")
    assertTrue(label.getFont.isBold)
    // This frame was not registered through shown, so it is disposed here directly.
    frame.dispose()
  }

  /**
   * The order of checks matters. Right after the call the glass pane is already visible, so input
   * is blocked. The cursor is not yet the wait cursor, because the 500 ms delay has not passed.
   * Only later does eventually see the wait cursor.
   */
  @Test def backgroundTaskBlocksInputAndShowsTheWaitCursorAfterItsDelay(): Unit = {
    val frame = shown(new JFrame("task"))
    // The delay override makes the gap between blocking and the cursor change long enough to
    // observe. container names the frame whose glass pane is used.
    val feedback = new DelayedBlockingWithWaitCursor {
      def container = frame
      override def delay = 500.millis
    }
    val promise = Promise[String]()
    val handled = Promise[(String, Boolean)]()
    // The success handler records the value and whether it ran on the EDT. The later assertion of
    // ("done", true) therefore shows that results are delivered on the GUI thread.
    SwingUtils.processInBackgroundAndHandleResultsInGUIThread[String](promise.future,
      value => handled.success((value, SwingUtilities.isEventDispatchThread)), feedback, e => handled.failure(e))
    assertTrue(onEdt(frame.getGlassPane.isVisible))
    assertNotEquals(Cursor.WAIT_CURSOR, onEdt(frame.getGlassPane.getCursor.getType))
    eventually("wait cursor")(onEdt(frame.getGlassPane.getCursor.getType) == Cursor.WAIT_CURSOR)
    // The promise is completed only after the wait cursor appeared, so this checks a task that
    // outlives its delay. Once handled, the glass pane must be hidden and the cursor back to
    // default.
    promise.success("done")
    eventually("handled")(handled.isCompleted)
    // Once isCompleted held, value is Some of a Success here, so neither get throws.
    assertEquals(("done", true), handled.future.value.get.get)
    assertFalse(onEdt(frame.getGlassPane.isVisible))
    assertEquals(Cursor.DEFAULT_CURSOR, onEdt(frame.getGlassPane.getCursor.getType))

    // The second part uses an already failed future and no feedback. The success handler calls
    // fail, and the error handler must receive the very same exception instance, not a wrapper.
    val failed = Promise[Throwable]()
    val failure = new IllegalStateException("failed")
    SwingUtils.processInBackgroundAndHandleResultsInGUIThread[String](scala.concurrent.Future.failed(failure),
      _ => fail(), BackgroundTaskWithoutFeedback, e => failed.success(e))
    eventually("error handled")(failed.isCompleted)
    assertSame(failure, failed.future.value.get.get)
  }

  /**
   * Real key events go to whichever window has focus. The frame must own focus first, or a count
   * of zero would prove nothing.
   */
  @Test def blockedWindowTakesNoKeys(): Unit = {
    val pressed = new AtomicInteger
    // The anonymous JFrame subclass exposes start as a field, which is why frame.start can be
    // reached later. The action can be fired both by Enter, as the default button, and by its
    // mnemonic Alt+S.
    val frame = shown(new JFrame("keys") {
      val start = new JButton(new AbstractAction("Start") { def actionPerformed(e: ActionEvent) = pressed.incrementAndGet })
      start.setMnemonic(KeyEvent.VK_S)
      add(start)
      getRootPane.setDefaultButton(start)
    })
    eventually("window focus")(onEdt(frame.isFocused))
    // Waiting until the glass pane owns the focus makes sure the typed keys reach the blocked
    // window.
    onEdt(LengthyTask.showGlassPane(frame))
    eventually("glass pane focus")(onEdt(frame.getGlassPane.isFocusOwner))
    typeKeys(KeyEvent.VK_ENTER)
    typeKeys(KeyEvent.VK_ALT, KeyEvent.VK_S)
    // There is no event to wait for when nothing should happen. A fixed pause gives the key events
    // time to be dispatched before checking that the action never ran.
    Thread.sleep(200)
    assertEquals(0, pressed.get)
    // setDefaultCursor lifts the block. Enter on the focused button must now fire exactly once,
    // showing that the earlier zero came from blocking and not from lost keys.
    onEdt(LengthyTask.setDefaultCursor(frame))
    onEdt(frame.start.requestFocusInWindow())
    eventually("button focus")(onEdt(frame.start.isFocusOwner))
    typeKeys(KeyEvent.VK_ENTER)
    eventually("unblocked")(pressed.get == 1)
  }

  /**
   * Three timer helpers run at once in real time. The condition task must not run while ready is
   * false, which is checked after 100 ms. After expiry and a further 100 ms pause, the counts must
   * be one run each for the delayed and conditional tasks and five for the expiring repeater, so
   * none of them runs again.
   */
  @Test def timersJob(): Unit = {
    val delayed = new AtomicInteger
    DelayedTask.start(20, new Runnable { def run() = delayed.incrementAndGet })
    val conditional = new AtomicInteger
    // Volatile because the predicate reads ready on the timer's thread while the test thread
    // writes it.
    @volatile var ready = false
    DelayedByConditionTask.when(new com.google.common.base.Predicate[Void] { def apply(v: Void) = ready })
      .withDelayBetweenChecks(5).thenDo(new Runnable { def run() = conditional.incrementAndGet }).start()
    val repeated = new AtomicInteger
    val expiring = new ExpiringRepeatingTask(10, 50) { def run() = repeated.incrementAndGet }
    expiring.start()
    Thread.sleep(100)
    assertEquals(0, conditional.get)
    ready = true
    eventually("condition task")(conditional.get == 1)
    eventually("expiry")(!expiring.isRunning)
    Thread.sleep(100)
    assertEquals(1, delayed.get)
    assertEquals(1, conditional.get)
    assertEquals(5, repeated.get)
  }

  /**
   * The model holds a text row and a blank " " row, with the flags true and false, and take(rows)
   * trims it. Column 1 reports Boolean so that the Boolean renderer applies. Editability is one
   * flag for the whole table, so read-only rendering can be tested.
   */
  private def table(rows: Int, editable: Boolean = true) = new JTable(new DefaultTableModel(
    Array[Array[AnyRef]](Array("text", java.lang.Boolean.TRUE), Array(" ", java.lang.Boolean.FALSE)).take(rows), Array[AnyRef]("Name", "Flag")) {
    override def getColumnClass(c: Int) = if (c == 1) classOf[java.lang.Boolean] else classOf[String]
    override def isCellEditable(r: Int, c: Int) = editable
  })

  /**
   * prepareRenderer runs the table's own preparation, so the tooltip and enabled state set by an
   * installed renderer are seen as they would be when painted.
   */
  private def rendered(t: JTable, row: Int, column: Int) =
    t.prepareRenderer(t.getCellRenderer(row, column), row, column).asInstanceOf[JComponent]

  /**
   * The String renderer is expected to show the cell text as its tooltip, and none for the blank
   * cell. The Boolean renderer shows "on" or "off" per value. The header renderer shortens column
   * 1's title "Flag" to "F" and puts the full title in the tooltip. The row index -1 stands for
   * the header row.
   */
  @Test def tableRenderersJob(): Unit = onEdt {
    val t = table(2)
    DefaultTableCellRendererWithTooltips.installOn(t, classOf[String])
    DefaultBooleanTableCellRendererWithTooltips.installOn(t, "on", "off")()
    HeaderRendererWithShortColumnTitles.installOn(t, Set[Integer](1).asJava)
    assertEquals("text", rendered(t, 0, 0).getToolTipText)
    assertNull(rendered(t, 1, 0).getToolTipText)
    assertEquals("on", rendered(t, 0, 1).getToolTipText)
    assertEquals("off", rendered(t, 1, 1).getToolTipText)
    assertTrue(rendered(t, 0, 1).isEnabled)
    val header = t.getTableHeader.getDefaultRenderer.getTableCellRendererComponent(t, "Flag", false, false, -1, 1)
    assertEquals("F", header.asInstanceOf[JLabel].getText)
    assertEquals("Flag", header.asInstanceOf[JComponent].getToolTipText)

    // With no editable cells, the Boolean renderer is expected to render disabled, while the
    // editable table above renders enabled.
    val readOnly = table(1, editable = false)
    DefaultBooleanTableCellRendererWithTooltips.installOn(readOnly, "on", "off")()
    assertFalse(rendered(readOnly, 0, 1).isEnabled)
  }

  /**
   * Column 1's cell text is wider than its header "B", so its optimal width is the cell renderer's
   * preferred width plus 2 (cellWidth). The steps below then check four rules in order. The width
   * is computed once per mode change, not on every layout. A manual resize stops recalculation. A
   * moved column is still measured by its own values. Other modes pass straight through to JTable.
   */
  @Test def optimalColumnWidthJob(): Unit = {
    val t = onEdt(new JTableOptimalColumnWidth(new DefaultTableModel(Array[Array[AnyRef]](Array("x", "a rather long cell text")), Array[AnyRef]("Header", "B"))))
    shown { val f = new JFrame; f.add(new JScrollPane(t)); f }
    onEdt {
      val column = t.getColumnModel.getColumn(1)
      // Optimal mode is entered through changedResizeMode. Afterwards the table reports
      // AUTO_RESIZE_OFF as its Swing mode, as asserted below.
      def optimal(): Unit = t.changedResizeMode(new TableResizeModeEvent(t, JTableOptimalColumnWidth.AUTO_RESIZE_OPTIMAL_WIDTH))
      val cellWidth = t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getPreferredSize.width + 2
      optimal()
      t.doLayout()
      assertEquals(JTable.AUTO_RESIZE_OFF, t.getAutoResizeMode)
      assertEquals(JTableOptimalColumnWidth.preferredWidthOfColumnHeader(t, 0), t.getColumnModel.getColumn(0).getPreferredWidth)
      assertEquals(cellWidth, column.getPreferredWidth)
      assertEquals(cellWidth, column.getWidth)

      // 33 is just a width that differs from cellWidth. It survives a plain doLayout, so the
      // optimal width is not reapplied on each layout.
      column.setPreferredWidth(33)
      t.doLayout()
      assertEquals("computed once per mode change", 33, column.getPreferredWidth)
      optimal()
      t.doLayout()
      assertEquals(cellWidth, column.getPreferredWidth)

      // This mimics a user dragging a column in the header. Both widths are set to 33, the table
      // is fitted to the total column width, and one layout runs with the column marked as
      // resizing. After the mark is cleared, 33 must stay until optimal mode is requested again.
      optimal()
      column.setPreferredWidth(33)
      column.setWidth(33)
      t.setSize(t.getColumnModel.getTotalColumnWidth, t.getHeight)
      t.getTableHeader.setResizingColumn(column)
      t.doLayout()
      t.getTableHeader.setResizingColumn(null)
      t.doLayout()
      assertEquals("stopped by a manual resize", 33, column.getPreferredWidth)
      optimal()
      t.doLayout()
      assertEquals(cellWidth, column.getPreferredWidth)

      // Column 1 now sits at view index 0. The check shows its width comes from its own data, not
      // from the position it occupies.
      t.moveColumn(1, 0)
      optimal()
      t.doLayout()
      assertEquals("measured by its own values when moved", cellWidth, column.getPreferredWidth)

      // A standard JTable mode sent through the same event must be applied unchanged.
      t.changedResizeMode(new TableResizeModeEvent(t, JTable.AUTO_RESIZE_ALL_COLUMNS))
      assertEquals(JTable.AUTO_RESIZE_ALL_COLUMNS, t.getAutoResizeMode)
    }
  }

  /**
   * Nine rows are measured with a one-digit sample and ten rows with a two-digit one. Each width
   * adds 1 to the renderer's preferred width, and the column is never narrower than its header.
   */
  @Test def rowNumberColumnResizerFollowsTheRowCount(): Unit = onEdt {
    val model = new DefaultTableModel(Array[AnyRef]("", "B"), 9)
    val t = new JTableOptimalColumnWidth(model)
    def width(s: String) = t.getCellRenderer(0, 0).getTableCellRendererComponent(t, s, false, false, 0, 0).getPreferredSize.width + 1
    val header = JTableOptimalColumnWidth.preferredWidthOfColumnHeader(t, 0)
    val resizer = RowNumberColumnResizer.createAndInstallOn(t)
    // The maximum width is checked before the row is added and the minimum width after. Both
    // bounds follow the row count, and the user cannot resize the column.
    assertEquals(math.max(header, width("8")), t.getColumnModel.getColumn(0).getMaxWidth)
    model.addRow(Array[AnyRef]("", ""))
    assertEquals(math.max(header, width("88")), t.getColumnModel.getColumn(0).getMinWidth)
    assertFalse(t.getColumnModel.getColumn(0).getResizable)
    // After uninstall the resizer stops following the model: 100 more rows leave the minimum at
    // the two-digit width.
    resizer.uninstall()
    (1 to 100).foreach(_ => model.addRow(Array[AnyRef]("", "")))
    assertEquals(math.max(header, width("88")), t.getColumnModel.getColumn(0).getMinWidth)

    // In this variant the last row number is shown as "*", so a single row sizes the column for
    // the asterisk.
    val asterisk = new JTable(new DefaultTableModel(Array[AnyRef]("", "B"), 1))
    RowNumberColumnResizer.whereLastRowNumberIsAnAsterisk().createAndInstallOn(asterisk)
    assertEquals(math.max(JTableOptimalColumnWidth.preferredWidthOfColumnHeader(asterisk, 0), width("*")), asterisk.getColumnModel.getColumn(0).getMaxWidth)
  }

  /**
   * setVisible on a modal dialog blocks until the dialog closes, so it is called with invokeLater.
   * The test thread waits until the dialog shows, acts, waits until it is hidden, then returns
   * getValue.
   */
  private def confirm(dialog: JConfirmDialog)(act: JConfirmDialog => Unit): Int = {
    SwingUtilities.invokeLater(new Runnable { def run() = dialog.setVisible(true) })
    eventually("dialog shown")(dialog.isShowing)
    act(dialog)
    eventually("dialog hidden")(!dialog.isShowing)
    dialog.getValue
  }

  /**
   * Buttons are found by their component names: yes, no, cancel, ok.
   */
  private def button(dialog: JConfirmDialog, name: String): AbstractButton = named[AbstractButton](dialog.getContentPane, name)

  /**
   * Expected values: the first button of a style gives 0, the second gives 1, cancel in
   * YES_NO_CANCEL gives 2, and closing without a button gives -1.
   */
  @Test def confirmDialogJob(): Unit = {
    import JConfirmDialog.Style._
    def dialog(style: JConfirmDialog.Style, checkBox: String = null) =
      onEdt(new JConfirmDialog(null, "Really?\n<sure>", "Title", JOptionPane.WARNING_MESSAGE, style, checkBox,
        de.belsavo.util.functional.Option.some(List("one", "two").asJava)))
    assertEquals(0, confirm(dialog(YES_NO))(button(_, "yes").doClick()))
    assertEquals(1, confirm(dialog(YES_NO))(button(_, "no").doClick()))
    assertEquals(2, confirm(dialog(YES_NO_CANCEL))(button(_, "cancel").doClick()))
    assertEquals(0, confirm(dialog(OK_CANCEL))(button(_, "ok").doClick()))
    // Closing is simulated with a WINDOW_CLOSING event dispatched on the EDT, the event a window's
    // close control sends.
    assertEquals(-1, confirm(dialog(OK))(d => onEdt(d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)))))

    // The check box value and name are set before showing. The value stays true after closing
    // through yes, and the box's text is the string given to the constructor.
    val withCheckBox = dialog(YES_NO, "remember")
    onEdt { withCheckBox.setCheckBoxValue(true); withCheckBox.setCheckBoxName("remember-box") }
    confirm(withCheckBox)(button(_, "yes").doClick())
    assertTrue(withCheckBox.getCheckBoxValue)
    assertEquals("remember", named[JCheckBox](withCheckBox.getContentPane, "remember-box").getText)
    // The items are expected in a one-column JTable inside a JScrollPane in the first panel of the
    // content pane, one row each, in the given order.
    val items = onEdt(withCheckBox.getContentPane.getComponents.head.asInstanceOf[JPanel].getComponents.collectFirst {
      case s: JScrollPane => s.getViewport.getView.asInstanceOf[JTable] }.get)
    assertEquals(List("one", "two"), (0 until items.getRowCount).map(items.getValueAt(_, 0)).toList)

    // Without check box text the getter reports false and both setters throw
    // IllegalStateException.
    val withoutCheckBox = dialog(YES_NO)
    assertFalse(withoutCheckBox.getCheckBoxValue)
    try { withoutCheckBox.setCheckBoxValue(true); fail() } catch { case _: IllegalStateException => }
    try { withoutCheckBox.setCheckBoxName("x"); fail() } catch { case _: IllegalStateException => }
  }

  /**
   * The default focus order is yes, no, cancel. setNoButtonInitial rotates the cycle to start at
   * no and makes no the default button. setCancelButtonInitial rotates it to start at cancel.
   * Cancel is clicked at the end so that confirm sees the dialog hide.
   */
  @Test def confirmDialogFocusOrder(): Unit = {
    val d = onEdt(new JConfirmDialog(null, "?", "Title", JOptionPane.QUESTION_MESSAGE, JConfirmDialog.Style.YES_NO_CANCEL))
    confirm(d) { d =>
      val Seq(yes, no, cancel) = Seq("yes", "no", "cancel").map(button(d, _))
      val policy = onEdt(d.getFocusTraversalPolicy)
      assertSame(yes, policy.getFirstComponent(d))
      assertSame(no, policy.getComponentAfter(d, yes))
      onEdt(d.setNoButtonInitial(true))
      assertEquals(Seq(no, cancel, yes), onEdt(Seq(d.getFocusTraversalPolicy.getFirstComponent(d), d.getFocusTraversalPolicy.getComponentAfter(d, no),
        d.getFocusTraversalPolicy.getLastComponent(d))))
      assertSame(no, d.getRootPane.getDefaultButton)
      onEdt(d.setCancelButtonInitial(true))
      assertEquals(Seq(cancel, yes, no), onEdt(Seq(d.getFocusTraversalPolicy.getFirstComponent(d), d.getFocusTraversalPolicy.getComponentAfter(d, cancel),
        d.getFocusTraversalPolicy.getLastComponent(d))))
      assertSame(cancel, d.getRootPane.getDefaultButton)
      cancel.doClick()
    }
  }

  /**
   * LinkedHashMap keeps insertion order, which the list assertion relies on: each entry appears as
   * "uri: message". The warning is found by the name WarningDialog among the owner's windows, must
   * be modal, and closes through its default button.
   */
  @Test def retrievalFailureWarningJob(): Unit = {
    val owner = shown(new JFrame("owner"))
    val failures = new java.util.LinkedHashMap[URI, String]
    failures.put(new URI("http://localhost/a.png"), "not found")
    failures.put(new URI("file:/b.png"), "no access")
    // The call must return while the warning is still open, so the test polls for it to show.
    RetrievalFailureWarning.modalOn(owner.getContentPane).takeCareOf(failures)
    eventually("warning shown")(onEdt(owner.getOwnedWindows.exists(w => w.isShowing && w.getName == "WarningDialog")))
    val dialog = onEdt(owner.getOwnedWindows.find(_.getName == "WarningDialog").get.asInstanceOf[JDialog])
    assertTrue(dialog.isModal)
    val list = onEdt(dialog.getContentPane.getComponent(0).asInstanceOf[JScrollPane].getViewport.getView.asInstanceOf[JList[_]])
    assertEquals(List("http://localhost/a.png: not found", "file:/b.png: no access"),
      onEdt((0 until list.getModel.getSize).map(list.getModel.getElementAt(_)).toList))
    onEdt(dialog.getRootPane.getDefaultButton.doClick())
    eventually("warning closed")(!dialog.isShowing)
  }

  @Test def smallComponentsJob(): Unit = onEdt {
    // The combo box is expected to keep its preferred width even though setSize asks for 20.
    val combo = new JComboBox[String](Array("a rather long entry of the combo box")) with ComboBoxWithWidePopUp[String]
    combo.setSize(20, 20)
    assertEquals(combo.getPreferredSize.width, combo.getSize().width)

    // The label escapes "<" and turns each line, the last one included, into text followed by
    // <br>.
    val label = new HTMLLabel("a<b\nc")
    val html = label.getComponent(0).asInstanceOf[JEditorPane].getText
    assertTrue(html, html.contains("a&lt;b<br>") && html.contains("c<br>"))

    // A single-line tip stays plain text. A multi-line tip becomes an HTML table with escaped
    // markup and <br> between lines. null becomes the empty string.
    val tip = new JMultiLineToolTip
    tip.setTipText("short")
    assertEquals("short", tip.getTipText)
    tip.setTipText("first <line>\nsecond")
    assertTrue(tip.getTipText, tip.getTipText.startsWith("<html><table") && tip.getTipText.contains("first &lt;line&gt;<br>second"))
    tip.setTipText(null)
    assertEquals("", tip.getTipText)

    // A leading "$" yields "*abc$", while a "$" inside the text is kept as is. No argument gives
    // empty text.
    assertEquals("*abc$", new JCustomTextField("$abc").getText)
    assertEquals("a$bc", new JCustomTextField("a$bc").getText)
    assertEquals("", new JCustomTextField().getText)

    // Paragraphs are separated by a blank line, or by the given separator. Zero paragraphs give
    // "", and the eighth paragraph equals LoremIpsum(1).
    assertEquals(2, LoremIpsum(2).split("\n\n").length)
    assertEquals(LoremIpsum(1), LoremIpsum(8, "|").split("\\|")(7))
    assertEquals("", LoremIpsum(0))

    assertEquals(de.belsavo.util.functional.Option.some("v"), DoNothingWhenFinishedEditing[String]().writeBack("v"))
  }

  /**
   * Editability follows isEnabled. After setEnabled(false) the model must stop the running editor,
   * leaving the table not editing.
   */
  @Test def accessControlledTableModelStopsTheEditorWhenDisabled(): Unit = onEdt {
    val t = new JTable
    val model = new AbstractAccessControlledTableModel(t) {
      def getRowCount = 1
      def getColumnCount = 1
      def getValueAt(r: Int, c: Int) = "v"
      override def isCellEditable(r: Int, c: Int) = isEnabled
    }
    t.setModel(model)
    assertTrue(t.editCellAt(0, 0))
    model.setEnabled(false)
    assertFalse(t.isEditing)
    assertFalse(model.isEnabled)
  }

  /**
   * The adapter is driven by hand-made events. Entering sets the move cursor and exiting restores
   * the default, except during a drag: after a left press and drag, the move cursor stays until
   * release. A right-button press must not reach leftMousePressed, so the counts end at one and
   * one.
   */
  @Test def dragWithCustomCursorAdapterRules(): Unit = onEdt {
    val component = new JPanel
    component.setSize(100, 100)
    var pressed, dragged = 0
    val adapter = new DragWithCustomCursorAdapter(component, component, Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR)) {
      protected def leftMousePressed(e: MouseEvent) = pressed += 1
      protected def leftMouseDragged(e: MouseEvent) = dragged += 1
    }
    // Events default to the left button with its down mask. x = 200 lies outside the 100 by 100
    // panel.
    def event(id: Int, x: Int, button: Int = MouseEvent.BUTTON1, modifiers: Int = java.awt.event.InputEvent.BUTTON1_DOWN_MASK) =
      new MouseEvent(component, id, 0, modifiers, x, 5, 1, false, button)
    adapter.mouseEntered(event(MouseEvent.MOUSE_ENTERED, 5))
    assertEquals(Cursor.MOVE_CURSOR, component.getCursor.getType)
    adapter.mouseExited(event(MouseEvent.MOUSE_EXITED, 200))
    assertEquals(Cursor.DEFAULT_CURSOR, component.getCursor.getType)
    adapter.mouseEntered(event(MouseEvent.MOUSE_ENTERED, 5))
    adapter.mousePressed(event(MouseEvent.MOUSE_PRESSED, 5))
    adapter.mouseDragged(event(MouseEvent.MOUSE_DRAGGED, 200))
    adapter.mouseExited(event(MouseEvent.MOUSE_EXITED, 200))
    assertEquals(Cursor.MOVE_CURSOR, component.getCursor.getType)
    adapter.mouseReleased(event(MouseEvent.MOUSE_RELEASED, 200))
    assertEquals(Cursor.DEFAULT_CURSOR, component.getCursor.getType)
    adapter.mousePressed(event(MouseEvent.MOUSE_PRESSED, 5, MouseEvent.BUTTON3, java.awt.event.InputEvent.BUTTON3_DOWN_MASK))
    assertEquals((1, 1), (pressed, dragged))
  }

  /**
   * The frame's own policy makes first the default. shallBeThe(second) installs a forwarding
   * policy that reports second as the default and initial component and as the one after first.
   * After a second shallBeThe, a single uninstall restores the original policy.
   */
  @Test def forwardingFocusTraversalPolicyWithDefault(): Unit = {
    val first = new JButton("first")
    val second = new JButton("second")
    val frame = shown { val f = new JFrame; f.setLayout(new java.awt.FlowLayout); f.add(first); f.add(second); f }
    onEdt {
      val original = frame.getFocusTraversalPolicy
      assertSame(first, original.getDefaultComponent(frame))
      ForwardingFocusTraversalPolicyWithDefault.theComponentWithTheDefaultFocusInThe(frame).shallBeThe(second)
      val policy = frame.getFocusTraversalPolicy.asInstanceOf[ForwardingFocusTraversalPolicyWithDefault]
      assertSame(second, policy.getDefaultComponent(frame))
      assertSame(second, policy.getInitialComponent(frame))
      assertSame(second, policy.getComponentAfter(frame, first))
      ForwardingFocusTraversalPolicyWithDefault.theComponentWithTheDefaultFocusInThe(frame).shallBeThe(first)
      frame.getFocusTraversalPolicy.asInstanceOf[ForwardingFocusTraversalPolicyWithDefault].uninstall()
      assertSame(original, frame.getFocusTraversalPolicy)
    }
  }

  /**
   * The popup needs a showing editor, so the frame is shown first. The CONTEXT_MENU binding must
   * show the component popup both without a magic caret position (null) and with one.
   * uninstallFrom removes both the key binding and its action.
   */
  @Test def contextMenuKeyReactionShowsThePopup(): Unit = {
    val editor = new JEditorPane
    val menu = new JPopupMenu
    menu.add("item")
    val frame = shown { val f = new JFrame; editor.setComponentPopupMenu(menu); f.add(editor); f.setSize(200, 200); f }
    onEdt {
      ContextMenuKeyReaction.installOn(editor)
      val key = editor.getInputMap.get(KeyStroke.getKeyStroke("CONTEXT_MENU"))
      assertNotNull(key)
      for (magic <- Seq(null, new java.awt.Point(3, 4))) {
        editor.getCaret.setMagicCaretPosition(magic)
        editor.getActionMap.get(key).actionPerformed(new java.awt.event.ActionEvent(editor, 0, "menu"))
        assertTrue(menu.isVisible)
        menu.setVisible(false)
      }
      ContextMenuKeyReaction.uninstallFrom(editor)
      assertNull(editor.getInputMap.get(KeyStroke.getKeyStroke("CONTEXT_MENU")))
      assertNull(editor.getActionMap.get(key))
    }
    frame.getClass
  }

  /**
   * Some checks depend on the platform. Opacity 0.5 is checked only when uniform translucency is
   * supported, and otherwise must stay 1. A non-opaque window is checked only with per-pixel
   * translucency. The rectangular shape must come back with the same bounds. The final call only
   * has to complete without throwing.
   */
  @Test def awtUtilitiesJob(): Unit = {
    val window = shown { val w = new JWindow; w.setSize(100, 100); w }
    onEdt {
      val utilities = AWTUtilities.WRAPPER
      utilities.setWindowShape(window, new Rectangle(0, 0, 50, 60))
      assertEquals(new Rectangle(0, 0, 50, 60), utilities.getWindowShape(window).getBounds)
      assertTrue(utilities.isWindowOpaque(window))
      assertEquals(window.getGraphicsConfiguration.isTranslucencyCapable, utilities.isTranslucencyCapable(window.getGraphicsConfiguration))
      if (utilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
        utilities.setWindowOpacity(window, 0.5f)
        assertEquals(0.5f, utilities.getWindowOpacity(window), 0.01f)
      } else assertEquals(1f, utilities.getWindowOpacity(window), 0f)
      if (utilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT)) {
        utilities.setWindowOpaque(window, false)
        assertFalse(utilities.isWindowOpaque(window))
      }
      utilities.setComponentMixingCutoutShape(window.getContentPane, new Rectangle(1, 1))
    }
  }
}
