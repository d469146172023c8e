package de.belsavo.util.gui;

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
 * Modal confirmation dialog. After setVisible(true) returns, getValue() gives 0 for yes/OK, 1 for
 * no, 2 for cancel, or -1 if the window was closed without a button.
 */
public class JConfirmDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
private static final Logger logger = Logger.getLogger(JConfirmDialog.class);
	/** the dialog's title*/
	private final String title;
	/** dialog's message*/
	private final String message;
	/** YES button*/
	private JButton btYes;
	/** NO button*/
	private JButton btNo;
	/** Cancel button*/
	private JButton btCancel;
	
	private JCheckBox checkBox;
	
	/** selected value*/
	private int val = -1;
	private final int type;
	
	/** dialog style*/
	public enum Style {
	 OK, OK_CANCEL, YES_NO, YES_NO_CANCEL	};
	
	private JTable itemsList;
	
	/** constructor for YES_NO question dialog
	 * @param owner owner frame
     * @param title dialog's title
     * @param message dialog's message
     * @throws HeadlessException if the environment is headless*/
	public JConfirmDialog (Frame owner, String message, String title) throws HeadlessException {
		// Shows the question icon with Yes and No buttons, and no checkbox or item list.
		this(owner, message, title, JOptionPane.QUESTION_MESSAGE, Style.YES_NO);
	}
	
	/** constructor 
	 * @param owner owner frame
     * @param title dialog's title
     * @param message dialog's message
     * @param type type of the dialog, given by JOptionPane 
     * @param style style of the dialog
     * @throws HeadlessException if the environment is headless*/
	public JConfirmDialog (Frame owner, String message, String title, int type, Style style) throws HeadlessException {
		this(owner, message, title, type, style, null);
	}

	/** constructor 
	 * @param owner owner frame
	 * @param title dialog's title
	 * @param message dialog's message
	 * @param type type of the dialog, given by JOptionPane 
	 * @param style style of the dialog
	 * @param checkBoxMessage message to be displayed next to the checkbox. Use null to hide the checkbox.
	 * @throws HeadlessException if the environment is headless*/
	public JConfirmDialog (Frame owner, String message, String title, int type, Style style, @Nullable String checkBoxMessage) throws HeadlessException {
		// No item list is shown.
		this(owner, message, title, type, style, checkBoxMessage, Option.<List<String>>none());
	}

	/**
	 * Each string in items becomes one row of a read-only, single-column table. A null
	 * checkBoxMessage leaves the checkbox out.
	 */
	public JConfirmDialog (Frame owner, String message, String title, int type, Style style, String checkBoxMessage, Option<List<String>> items) throws HeadlessException {
		// Modal, so setVisible(true) blocks until a button hides the dialog.
		super(owner, true);
		this.setName("Confirmation Dialog");

		this.type = type;
		this.title = title;
		this.message = message;

		// Components must exist before pack() computes the dialog size.
		layoutComponents(style, checkBoxMessage, items);

		pack();
		
		// Runs after pack() so the final size is used when centring.
		setLocationRelativeTo(owner);
		
		getRootPane().revalidate();
	}

	private void layoutComponents(Style style, String checkBoxMessage, Option<List<String>> items) {
		setTitle(title);
		final JPanel pane = new JPanel();
		final GroupLayout layout = new GroupLayout(pane);
		pane.setLayout(layout);
		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		
		JLabel iconLabel = new JLabel();

		Icon icon = null;
		// Any other type, error and plain included, gets the question icon.
		if (type == JOptionPane.WARNING_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.warningIcon");
		} else if (type == JOptionPane.INFORMATION_MESSAGE) {
			icon = UIManager.getIcon("OptionPane.informationIcon");
		} else {
			icon = UIManager.getIcon("OptionPane.questionIcon");
		}
		if (icon == null) {
			logger.debug("null");
		} else {
			iconLabel.setIcon(icon);
		}
		
		// The message is escaped so markup in it shows as text. Newlines become <br/> because HTML
		// labels ignore "\n".
		JLabel topMessageText = new JLabel("<html><body>" + XMLUtils.escape(message).replaceAll("\n", "<br/>") + "</body></html>");
		
		// OK styles reuse btYes with the OK text, so OK still yields value 0.
		if (style == Style.OK || style == Style.OK_CANCEL ) {
			btYes = new JButton(UIManager.getString("OptionPane.okButtonText"));
			btYes.setName("ok");
		} else {
			btYes = new JButton(UIManager.getString("OptionPane.yesButtonText"));
			btYes.setName("yes");
		}
		btYes.addActionListener(this);
		// No and Cancel are always created, even when they are not laid out, so the setters and
		// key bindings never meet null.
		btNo = new JButton(UIManager.getString("OptionPane.noButtonText"));
		btNo.setName("no");
		btNo.addActionListener(this);
		btCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		btCancel.setName("cancel");
		btCancel.addActionListener(this);
		
		// add accelerators
		// ENTER on a focused button triggers the action assigned to SPACE
		btNo.registerKeyboardAction(btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), JComponent.WHEN_FOCUSED);
		// Both press and release are bound. The button's space actions arm on press and fire on
		// release, so binding only one would not click.
		btNo.registerKeyboardAction(btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true), JComponent.WHEN_FOCUSED);
		btYes.registerKeyboardAction(btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), JComponent.WHEN_FOCUSED);
		btYes.registerKeyboardAction(btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true), JComponent.WHEN_FOCUSED);
		btCancel.registerKeyboardAction(btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,false), JComponent.WHEN_FOCUSED);
		btCancel.registerKeyboardAction(btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0,true), JComponent.WHEN_FOCUSED);

		// Escape goes to the least committal button shown: Cancel, else No, else OK.
		// WHEN_IN_FOCUSED_WINDOW makes it work wherever the focus is.
		if (style == Style.YES_NO_CANCEL || style == Style.OK_CANCEL) {
			btCancel.registerKeyboardAction(btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true), JComponent.WHEN_IN_FOCUSED_WINDOW);
			btCancel.registerKeyboardAction(btCancel.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), JComponent.WHEN_IN_FOCUSED_WINDOW);
		} else {
			if (style == Style.YES_NO) {
				btNo.registerKeyboardAction(btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true), JComponent.WHEN_IN_FOCUSED_WINDOW);
				btNo.registerKeyboardAction(btNo.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), JComponent.WHEN_IN_FOCUSED_WINDOW);
			} else {
				btYes.registerKeyboardAction(btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,true)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,true), JComponent.WHEN_IN_FOCUSED_WINDOW);
				btYes.registerKeyboardAction(btYes.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false)), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false), JComponent.WHEN_IN_FOCUSED_WINDOW);
			}
		}
		
		// The message, optional list and optional checkbox stack in one left-aligned column. The
		// message sits in the icon row, so verticalMain holds only the list and the checkbox.
		final GroupLayout.ParallelGroup horizontalMain = layout.createParallelGroup()
				.addComponent(topMessageText);
		final GroupLayout.SequentialGroup verticalMain = layout.createSequentialGroup();
		if (items.isSome()) {
			itemsList = new JTable();
			Vector<Vector<String>> data = new Vector<Vector<String>>();
			for (String item : items.some()) {
				data.add(new Vector<String>(CollectionUtils.list(item)));
			}
			// One column with an empty name; its header is removed below.
			Vector<String> columnNames = new Vector<String>(CollectionUtils.list(""));
			itemsList.setModel(new DefaultTableModel(data, columnNames) {
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			});
			itemsList.setTableHeader(null);
			JScrollPane scroller = new JScrollPane(itemsList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			// Preferred width 0 keeps long items from widening the dialog. The list is 100 px high
			// and at least 200 px wide.
			scroller.setPreferredSize(new Dimension(0, 100));
			scroller.setMinimumSize(new Dimension(200, 100));
			
			horizontalMain.addComponent(scroller);
			verticalMain.addComponent(scroller);
		}

		
		if (checkBoxMessage != null) {
			verticalMain.addGap(10);
			checkBox = new JCheckBox(checkBoxMessage);
			horizontalMain.addComponent(checkBox);
			verticalMain.addComponent(checkBox);
		}
		
		// Stretchable gaps on both sides keep the buttons centred.
		final GroupLayout.SequentialGroup horizontalButtons =
				layout.createSequentialGroup()
				.addContainerGap(-1, Short.MAX_VALUE)
				.addComponent(btYes);
		// A baseline group lines up the button texts.
		final GroupLayout.ParallelGroup verticalButtons =
				layout.createBaselineGroup(true, true)
				.addComponent(btYes);
				
		// OK style adds nothing, so only btYes is shown.
		if (style == Style.YES_NO_CANCEL) {
			
			horizontalButtons.addComponent(btNo);
			verticalButtons.addComponent(btNo);
			horizontalButtons.addComponent(btCancel);
			verticalButtons.addComponent(btCancel);
			
			// The buttons shown get the same size.
			layout.linkSize(new Component[] {btYes, btNo, btCancel});
		} else if (style == Style.YES_NO) {
			horizontalButtons.addComponent(btNo);
			verticalButtons.addComponent(btNo);
			
			layout.linkSize(new Component[] {btYes, btNo});
		} else if (style == Style.OK_CANCEL) {
			horizontalButtons.addComponent(btCancel);
			verticalButtons.addComponent(btCancel);
			
			layout.linkSize(new Component[] {btYes, btCancel});
		}
		horizontalButtons.addContainerGap(-1, Short.MAX_VALUE);
		
		// Top row: icon, 10 px, message column, then a fixed 20 px margin. The button row spans
		// the full width below it.
		layout.setHorizontalGroup(
				layout.createParallelGroup()
				.addGroup(layout.createSequentialGroup()
						.addComponent(iconLabel)
						.addGap(10)
						.addGroup(
								horizontalMain)
						.addContainerGap(20, 20))
						.addGroup(horizontalButtons)
				);
		layout.setVerticalGroup(
				layout.createSequentialGroup()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
						.addComponent(iconLabel)
						.addComponent(topMessageText)
						)
						.addGroup(verticalMain)
						.addGap(16)
						.addGroup(verticalButtons)
			);
		
		getContentPane().add(pane);
		// Enter with no button focused triggers btYes, unless the setters below change the default
		// button.
		getRootPane().setDefaultButton(btYes);
		setFocusTraversalPolicyProvider(true);
	}
	
	/** Requests focus when the dialog is shown.
	 */
	@Override public void setVisible(boolean b) {
		// Focus is requested before showing, because a modal setVisible(true) only returns once
		// the dialog is hidden.
		if (b) requestFocusInWindow();
		super.setVisible(b);
	}
	
	/** Method implementing <code>ActionListener</code> interface.
	 * @param e an action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() instanceof JButton) {
			final JButton bt = (JButton)e.getSource();
			if (bt == btYes) {
				val = 0;
				// Hiding ends the modal wait; val is set first so the caller reads the right
				// value.
				setVisible(false);
			}
			if (bt == btNo) {
				val = 1;
				setVisible(false);
			}
			if (bt == btCancel) {
				val = 2;
				setVisible(false);
			}
			// Disposing does not reset val, so getValue() stays valid afterwards.
			dispose();
		}
	}
	
	// - public access methods
	
	/** Sets the text for the "yes" button. */
	public void setYesButtonText(String text) {
		btYes.setText(text);
	}
	
	/** Sets the text for the "no" button. */
	public void setNoButtonText(String text) {
		btNo.setText(text);
	}
	
	/** Sets the text for the "cancel" button. */
	public void setCancelButtonText(String text) {
		btCancel.setText(text);
	}
	
	/** Sets the text and mnemonic for the "yes" button. */
	public void setYesButtonTextAndMnemonic(String text, char mnemonic) {
		btYes.setText(text);
		btYes.setMnemonic(mnemonic);		
	}
	
	/** Sets the text and mnemonic for the "no" button. */
	public void setNoButtonTextAndMnemonic(String text, char mnemonic) {
		btNo.setText(text);
		btNo.setMnemonic(mnemonic);		
	}

	/** Sets the text and mnemonic for the "cancel" button. */
	public void setCancelButtonTextAndMnemonic(String text, char mnemonic) {
		btCancel.setText(text);
		btCancel.setMnemonic(mnemonic);		
	}

	/** Returns selected value:<br>
	 * 0..yes<br><br>
	 * 1..no<br>
	 * 2..canceled<br>
	 * */
	public int getValue() {
		return val;
	}
	
	
	/**
	 * Returns true if checkbox is selected, else returns false.
	 */
	public boolean getCheckBoxValue() {
		if (checkBox ==null) {
			// Without a checkbox this reports false rather than failing.
			return false;
		}
		return checkBox.isSelected();
	}
	
	
	/**
	 * Sets a value for checkbox.
	 */
	public void setCheckBoxValue(boolean value) {
		if (checkBox ==null) {
			// Only possible when the dialog was built with a null checkBoxMessage.
			throw new IllegalStateException("Checkbox was not initialized.");
		}
		checkBox.setSelected(value);
	}

	/**
	 * Puts no button and cancel button on the most left position or right focused component position.
	 * @param isYesNoCancel   true for yesNoCancel buttons
	 */
	public void setNoButtonInitial(boolean isYesNoCancel) {
		// Puts No first in a new focus order and makes it the default button, so Enter answers No.
		final Vector<Component> focusTraversalOrder = new Vector<Component>();
		focusTraversalOrder.add(btNo);
		if (isYesNoCancel)
			focusTraversalOrder.add(btCancel);

		if (checkBox != null) {
			focusTraversalOrder.add(itemsList);
		}
		
		focusTraversalOrder.add(btYes);

		setFocusTraversalPolicy(new ComponentListFocusTraversalPolicy(focusTraversalOrder));
		getRootPane().setDefaultButton(btNo);
	}

	/**
	 * Puts cancel button on the most left position or right focused component position.
	 * @param isYesNoCancel   true for yesNoCancel buttons
	 */
	public void setCancelButtonInitial(boolean isYesNoCancel) {
		// Puts Cancel first in a new focus order and makes it the default button, so Enter
		// cancels.
		final Vector<Component> focusTraversalOrder = new Vector<Component>();
		focusTraversalOrder.add(btCancel);
		
		if (checkBox != null) {
			focusTraversalOrder.add(itemsList);
		}
		
		focusTraversalOrder.add(btYes);
		if (isYesNoCancel)
			focusTraversalOrder.add(btNo);

		setFocusTraversalPolicy(new ComponentListFocusTraversalPolicy(focusTraversalOrder));
		getRootPane().setDefaultButton(btCancel);
	}

	public void setCheckBoxName(String name){
		if(checkBox!=null) {
			checkBox.setName(name); 
	    }else{
			// Fails when the dialog was built without a checkbox, as setCheckBoxValue does.
			throw new IllegalStateException("Checkbox was not initialized.");
		}
	}

}
