/*
 * Builds a modal confirmation dialog with an icon chosen from the message type and an HTML-wrapped
 * message. It can add a read-only item list, a checkbox, and one to three buttons picked by Style.
 * Every constructor leads to the full one, which stores type, title and message and then calls
 * layoutComponents to create the buttons, key bindings, GroupLayout and focus policy. A button
 * click stores its code in val, then hides and disposes the dialog, after which the caller reads
 * getValue and getCheckBoxValue. The text setters and the set...Initial methods work on the
 * buttons created during construction.
 */
package de.belsavo.util.gui;

import com.google.common.collect.Lists;

import de.belsavo.util.XMLUtils;
import de.belsavo.util.collection.CollectionUtils;
import de.belsavo.util.functional.Option;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.annotation.Nullable;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.GroupLayout.SequentialGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Dialog mit bis zu drei Schaltflächen: Ja/Nein (und abbrechen) bzw. Ok (und abbrechen)
 */
public class JConfirmDialog extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger         = Logger.getLogger(JConfirmDialog.class);

    /**
     * Selects which buttons join the layout and which button Escape triggers. The No and Cancel
     * buttons are created for every style but laid out only where the style names them.
     */
    public enum Style
    {
        /** Buttons: Ok */
        OK,
        /** Buttons: Ok Cancel */
        OK_CANCEL,
        /** Buttons: Ja Nein (Standard) */
        YES_NO,
        /** Buttons: Ja Nein Abbrechen */
        YES_NO_CANCEL
    }

    /**
     * Kept as fields because layoutComponents reads title and message instead of taking them as
     * arguments.
     */
    private final String   title;
    private final String   message;
    /**
     * Assigned in layoutComponents rather than here. All three buttons exist for every style, so
     * the button setters find a non-null button whatever the style.
     */
    private JButton        btYes;
    private JButton        btNo;
    private JButton        btCancel;
    /**
     * Null unless a checkbox message was given. In that case getCheckBoxValue reports false, and
     * setCheckBoxValue and setCheckBoxName throw.
     */
    private JCheckBox      checkBox;
    /**
     * Null unless items were supplied.
     */
    private JTable         itemsList;

    // Rückgabewert
    private int            val         = -1;
    /**
     * JOptionPane message type: WARNING_MESSAGE and INFORMATION_MESSAGE pick their own icons, and
     * every other value shows the question icon.
     */
    private final int      type;

    /**
     * Legt einen Bestätigungsdialog an.
     * 
     * @param parent Eigentümer des Dialogfensters
     * @param message Anzuzeigende Nachricht
     * @param title Dialogtitel
     * @throws HeadlessException wenn die Umgebung grafische Elemente nicht unterstützt
     */
    public JConfirmDialog(Frame parent, String message, String title) throws HeadlessException
    {
        // Defaults to the question icon and Yes/No buttons, with no checkbox and no item list.
        this(parent, message, title, JOptionPane.QUESTION_MESSAGE, Style.YES_NO);
    }

    /**
     * Legt einen Dialog ohne Checkbox an.
     * 
     * @param parent Eigentümer des Dialogfensters
     * @param message Anzuzeigende Nachricht
     * @param title Dialogtitel
     * @param style Anordnung der Schaltflächen
     * @throws HeadlessException wenn die Umgebung grafische Elemente nicht unterstützt
     */
    public JConfirmDialog(Frame parent, String message, String title, int type, Style style) throws HeadlessException
    {
        this(parent, message, title, type, style, null);
    }

    /**
     * Legt einen Dialog mit optionaler Checkbox an.
     * 
     * @param parent Eigentümer des Dialogfensters
     * @param message Anzuzeigende Nachricht
     * @param title Dialogtitel
     * @param style Anordnung der Schaltflächen
     * @param checkBoxMessage Anzuzeigende Nachricht der Checkbox
     * @throws HeadlessException wenn die Umgebung grafische Elemente nicht unterstützt
     */
    public JConfirmDialog(Frame parent, String message, String title, int type, Style style, @Nullable String checkBoxMessage)
            throws HeadlessException
    {
        // Option.none() means no item table is built.
        this(parent, message, title, type, style, checkBoxMessage, Option.<List<String>> none());
    }

    /**
     * Legt einen Dialog an.
     * 
     * @param parent Eigentümer des Dialogfensters
     * @param message Anzuzeigende Nachricht
     * @param title Dialogtitel
     * @param style Anordnung der Schaltflächen
     * @param checkBoxMessage Anzuzeigende Nachricht der Checkbox
     * @param items Zusätzliche Items, die angezeigt werden sollen
     * @throws HeadlessException wenn die Umgebung grafische Elemente nicht unterstützt
     */
    public JConfirmDialog(Frame parent, String message, String title, //
            int type, // 1 = info, 2 = Warning; sonst Fragezeichen
            Style style, String checkBoxMessage, Option<List<String>> items) throws HeadlessException
    {
        // true makes the dialog modal, so setVisible(true) blocks the caller until a button hides
        // the dialog. That is what lets callers read getValue right after showing it.
        super(parent, true);
        setName("Confirmation Dialog");
        // type, title and message must be assigned before layoutComponents runs, because it reads
        // all three.
        this.type = type;

        this.title = title;
        this.message = message;
        layoutComponents(style, checkBoxMessage, items);
        // pack sizes the dialog from the GroupLayout before setLocationRelativeTo, so centring
        // over parent uses the final size.
        pack();
        setLocationRelativeTo(parent);

        getRootPane().revalidate();
    }

    /**
     * Builds every component and the layout in one pass. The style decides the laid-out buttons,
     * the Escape target and the linked sizes. items adds a table above the optional checkbox.
     */
    private void layoutComponents(Style style, String checkBoxMessage, Option<List<String>> items)
    {
        setTitle(title);
        JPanel pane = new JPanel();
        GroupLayout layout = new GroupLayout(pane);
        pane.setLayout(layout);

        // Automatic gaps add standard spacing between components and at the panel border, on top
        // of the explicit gaps added below.
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // Icon
        JLabel iconLabel = new JLabel();
        Icon icon = null;
        if (type == JOptionPane.WARNING_MESSAGE)
        {
            icon = UIManager.getIcon("OptionPane.warningIcon");
        }
        else if (type == JOptionPane.INFORMATION_MESSAGE)
        {
            icon = UIManager.getIcon("OptionPane.informationIcon");
        }
        else
        {
            icon = UIManager.getIcon("OptionPane.questionIcon");
        }
        // Without a look-and-feel icon the label stays empty and only a debug line is logged. The
        // empty label still takes its place in the layout.
        if (icon == null)
        {
            logger.debug("null");
        }
        else
        {
            iconLabel.setIcon(icon);
        }

        final List<Component> focusTraversalOrder = Lists.newArrayList();
        focusTraversalOrder.add(btYes);
        if (style == Style.YES_NO)
        {
            focusTraversalOrder.add(btNo);
        }
        else if (style == Style.YES_NO_CANCEL)
        {
            focusTraversalOrder.add(btNo);
            focusTraversalOrder.add(btCancel);
        }
        else if (style == Style.OK_CANCEL)
        {
            focusTraversalOrder.add(btCancel);
        }
        if (checkBoxMessage != null)
        {
            focusTraversalOrder.add(checkBox);
        }

        // The html wrapper lets the label span several lines. Newlines are turned into <br/> only
        // after XMLUtils.escape, so the inserted breaks stay markup while the message text itself
        // is escaped.
        JLabel topMessageText = new JLabel("<html><body>"
                + XMLUtils.escape(message).replaceAll("\n", "<br/>")
                + "</body></html>");

        // The OK styles reuse btYes with the OK text and the name "ok". actionPerformed still
        // reports a click on it as 0.
        if ((style == Style.OK) || (style == Style.OK_CANCEL))
        {
            this.btYes = new JButton(UIManager.getString("OptionPane.okButtonText"));
            btYes.setName("ok");
        }
        else
        {
            this.btYes = new JButton(UIManager.getString("OptionPane.yesButtonText"));
            btYes.setName("yes");
        }

        btYes.addActionListener(this);
        // No and Cancel are built for every style, so setters and the Initial methods always find
        // them, even when the style leaves them out of the layout.
        btNo = new JButton(UIManager.getString("OptionPane.noButtonText"));
        btNo.setName("no");
        btNo.addActionListener(this);
        btCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        btCancel.setName("cancel");
        btCancel.addActionListener(this);

        // Binds Enter to the same pressed and released actions as Space while the button has
        // focus, so Enter clicks whichever button is focused. Both press and release are copied
        // because the press arms the button and the release fires the click.
        btNo.registerKeyboardAction( // return als Leertaste
                btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        btNo.registerKeyboardAction( // return als Leertaste
                btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
        btYes.registerKeyboardAction( // return als Leertaste
                btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        btYes.registerKeyboardAction( // return als Leertaste
                btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);
        btCancel.registerKeyboardAction( // return als Leertaste
                btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), JComponent.WHEN_FOCUSED);
        btCancel.registerKeyboardAction( // return als Leertaste
                btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), JComponent.WHEN_FOCUSED);

        // Escape is bound window-wide to the button that backs out: Cancel when shown, No for
        // YES_NO, and the OK button for OK. Each style therefore has an Escape target that closes
        // the dialog with a value.
        if (style == Style.YES_NO_CANCEL || style == Style.OK_CANCEL)
        {
            btCancel.registerKeyboardAction( // escape wie cancel
                    btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
            btCancel.registerKeyboardAction( // escape wie cancel
                    btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
        else
        {
            if (style == Style.YES_NO)
            {
                btNo.registerKeyboardAction( // escape wie nein
                        btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
                btNo.registerKeyboardAction( // escape wie nein
                        btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
            else
            {
                btYes.registerKeyboardAction( // escape wie ok
                        btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, true)),
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), JComponent.WHEN_IN_FOCUSED_WINDOW);
                btYes.registerKeyboardAction( // escape wie ok
                        btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false)),
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
        }

        // horizontalMain stacks the message, item table and checkbox in one column right of the
        // icon. verticalMain holds only what sits under the message, because the message shares
        // its row with the icon.
        ParallelGroup horizontalMain = layout.createParallelGroup().addComponent(topMessageText);
        SequentialGroup verticalMain = layout.createSequentialGroup();

        if (items.isSome())
        {
            this.itemsList = new JTable();
            final Vector<Vector<String>> data = new Vector<Vector<String>>();
            for (String item : items.some())
            {
                // Each item becomes one row of a single column whose name is empty. The header is
                // removed below, so only the strings show.
                data.add(new Vector<String>(CollectionUtils.list(item)));
            }
            final Vector<String> columnNames = new Vector<String>(CollectionUtils.list(""));
            // The anonymous model refuses every edit, which keeps the list read-only.
            itemsList.setModel(new DefaultTableModel(data, columnNames)
            {
                @Override
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            });
            itemsList.setTableHeader(null);

            final JScrollPane scroller = new JScrollPane(this.itemsList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            // A preferred width of 0 lets the other components decide the column width while the
            // height stays 100. The minimum keeps the list at least 200 by 100. With the
            // horizontal scrollbar off, the list never scrolls sideways.
            scroller.setPreferredSize(new Dimension(0, 100));
            scroller.setMinimumSize(new Dimension(200, 100));
            horizontalMain.addComponent(scroller);
            verticalMain.addComponent(scroller);
            focusTraversalOrder.add(this.itemsList);
        }
        if (checkBoxMessage != null)
        {
            // The 10 px gap separates the checkbox from the message or list above it.
            verticalMain.addGap(10);
            this.checkBox = new JCheckBox(checkBoxMessage);
            horizontalMain.addComponent(this.checkBox);
            verticalMain.addComponent(this.checkBox);
        }

        // Flexible container gaps on both sides of the button row grow equally, which centres the
        // buttons across the dialog.
        SequentialGroup horizontalButtons = layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(this.btYes);

        // The baseline group lines up the buttons' text vertically.
        ParallelGroup verticalButtons = layout.createBaselineGroup(true, true).addComponent(this.btYes);

        if (style == Style.YES_NO_CANCEL)
        {
            horizontalButtons.addComponent(this.btNo);
            verticalButtons.addComponent(this.btNo);
            horizontalButtons.addComponent(btCancel);
            verticalButtons.addComponent(btCancel);
            // linkSize gives all shown buttons the size of the largest one, so they match whatever
            // their text.
            layout.linkSize(this.btYes, this.btNo, btCancel);
        }
        else if (style == Style.YES_NO)
        {
            horizontalButtons.addComponent(this.btNo);
            verticalButtons.addComponent(this.btNo);
            layout.linkSize(this.btYes, this.btNo);
        }
        else if (style == Style.OK_CANCEL)
        {
            horizontalButtons.addComponent(btCancel);
            verticalButtons.addComponent(btCancel);
            layout.linkSize(this.btYes, btCancel);
        }

        horizontalButtons.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);

        // Two rows share the horizontal axis. The first is the icon, a 10 px gap, the main column
        // and a fixed 20 px right margin; the second is the button row across the full width.
        layout.setHorizontalGroup(layout.createParallelGroup() //
                .addGroup(layout.createSequentialGroup() //
                        .addComponent(iconLabel) //
                        .addGap(10) //
                        .addGroup(horizontalMain) //
                        .addContainerGap(20, 20)) //
                .addGroup(horizontalButtons));

        // Vertically the icon and message are centred against each other, followed by the list and
        // checkbox, a 16 px gap and the buttons.
        layout.setVerticalGroup(layout.createSequentialGroup() //
                .addGroup(layout.createParallelGroup(Alignment.CENTER) //
                        .addComponent(iconLabel) //
                        .addComponent(topMessageText)) //
                .addGroup(verticalMain) //
                .addGap(16) //
                .addGroup(verticalButtons));

        getContentPane().add(pane);

        // With btYes as default button, Enter while no button has focus clicks Yes or OK.
        // setNoButtonInitial and setCancelButtonInitial replace this default.
        getRootPane().setDefaultButton(this.btYes);

        // Fokusreihenfolge: Ja, Nein, Abbrechen, Liste, Checkbox
        setFocusTraversalPolicyProvider(true);
        // The policy is given Yes, No, Cancel, the item table and the checkbox, in that order. It
        // skips the missing ones and the buttons the style does not show.
        setFocusTraversalPolicy(new ComponentListFocusTraversalPolicy(CollectionUtils.list(
                (Component) this.btYes, //
                (Component) this.btNo, //
                (Component) this.btCancel, //
                (Component) this.itemsList, //
                (Component) this.checkBox //
                        )));
    }

    /**
     * Focus is requested before showing. For this modal dialog, super.setVisible(true) then blocks
     * until actionPerformed hides it.
     */
    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            requestFocusInWindow();
        }
        super.setVisible(b);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Only button events count. val becomes 0 for Yes/OK, 1 for No and 2 for Cancel. It stays
        // -1 if the dialog is closed without a button, for example through the window's close box.
        if (e.getSource() instanceof JButton)
        {
            JButton bt = (JButton) e.getSource();
            if (bt == btYes)
            {
                val = 0;
                setVisible(false);
            }
            if (bt == btNo)
            {
                val = 1;
                setVisible(false);
            }
            if (bt == btCancel)
            {
                val = 2;
                setVisible(false);
            }

            // dispose releases the window after hiding it. The fields stay readable, so getValue
            // and getCheckBoxValue still work afterwards.
            dispose();
        }
    }

    /**
     * Replaces the look-and-feel text. Text set on a button that the style leaves out of the
     * layout is never seen.
     */
    public void setYesButtonText(String text)
    {
        btYes.setText(text);
    }

    public void setNoButtonText(String text)
    {
        btNo.setText(text);
    }

    public void setCancelButtonText(String text)
    {
        btCancel.setText(text);
    }

    /**
     * The mnemonic gives the button a keyboard shortcut in addition to the new text.
     */
    public void setYesButtonTextAndMnemonic(String text, char mnemonic)
    {
        btYes.setText(text);
        btYes.setMnemonic(mnemonic);
    }

    public void setNoButtonTextAndMnemonic(String text, char mnemonic)
    {
        btNo.setText(text);
        btNo.setMnemonic(mnemonic);
    }

    public void setCancelButtonTextAndMnemonic(String text, char mnemonic)
    {
        btCancel.setText(text);
        btCancel.setMnemonic(mnemonic);
    }

    public int getValue()
    {
        return val;
    }

    /**
     * Returns false both when the box is unchecked and when the dialog has no checkbox, so callers
     * cannot tell these two cases apart.
     */
    public boolean getCheckBoxValue()
    {
        if (checkBox == null)
        {
            return false;
        }
        else
        {
            return checkBox.isSelected();
        }
    }

    /**
     * Sets a value for checkbox.
     */
    public void setCheckBoxValue(boolean value)
    {
        if (checkBox == null)
        {
            throw new IllegalStateException("Checkbox was not initialized.");
        }
        checkBox.setSelected(value);
    }

    /**
     * Puts no button and cancel button on the most left position or right focused component position.
     * 
     * @param isYesNoCancel true for yesNoCancel buttons
     */
    public void setNoButtonInitial(boolean isYesNoCancel)
    {
        // Rebuilds the focus order with No first and makes No the default button, so Enter without
        // a focused button answers No. isYesNoCancel puts Cancel right after No.
        final Vector<Component> focusTraversalOrder = new Vector<Component>();
        focusTraversalOrder.add(btNo);
        if (isYesNoCancel)
        {
            focusTraversalOrder.add(btCancel);
        }
        if (checkBox != null)
        {
            focusTraversalOrder.add(itemsList);
        }
        focusTraversalOrder.add(btYes);

        setFocusTraversalPolicy(new ComponentListFocusTraversalPolicy(focusTraversalOrder));
        getRootPane().setDefaultButton(btNo);
    }

    /**
     * Puts cancel button on the most left position or right focused component position.
     * 
     * @param isYesNoCancel true for yesNoCancel buttons
     */
    public void setCancelButtonInitial(boolean isYesNoCancel)
    {
        // Makes Cancel first in focus order and the default button. isYesNoCancel appends No after
        // Yes.
        final Vector<Component> focusTraversalOrder = new Vector<Component>();
        focusTraversalOrder.add(btCancel);
        if (checkBox != null)
        {
            focusTraversalOrder.add(itemsList);
        }
        focusTraversalOrder.add(btYes);
        if (isYesNoCancel)
        {
            focusTraversalOrder.add(btNo);
        }

        setFocusTraversalPolicy(new ComponentListFocusTraversalPolicy(focusTraversalOrder));
        getRootPane().setDefaultButton(btCancel);
    }

    /**
     * Like setCheckBoxValue, this requires that a checkbox message was passed at construction.
     */
    public void setCheckBoxName(String name)
    {
        if (checkBox == null)
        {
            throw new IllegalStateException("Checkbox was not initialized.");
        }
        checkBox.setName(name);
    }
}
