/*
 * Stand-in for the find dialog of the Sferyx HTML editor, a commercial component that no registry
 * serves. It is not Sferyx's class: a small Swing dialog with the constructors and the method that
 * de.belsavo.util.gui.text.internal.JSyndrome calls, finding text in its target component.
 * Not in the library's jar.
 */
package sferyx.administration.search;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class SearchDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final JTextField findField = new JTextField(20);
	protected final JButton findButton = new JButton("Find next");
	private JTextComponent target;

	public SearchDialog(Frame owner, boolean modal) {
		super(owner, "Find", modal);
		layOut();
	}

	public SearchDialog(Dialog owner, boolean modal) {
		super(owner, "Find", modal);
		layOut();
	}

	private void layOut() {
		setName("SearchDialog");
		findField.setName("find");
		findButton.setName("findNext");
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel("Find:"));
		getContentPane().add(findField);
		getContentPane().add(findButton);
		getRootPane().setDefaultButton(findButton);
		findButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		pack();
	}

	public void setTargetTextComponent(JTextComponent target) {
		this.target = target;
	}

	/**
	 * Selects the next occurrence of the searched text after the caret, starting again at the top
	 * when there is none below.
	 *
	 * @return whether the text was found
	 */
	public boolean findNext() {
		final String searched = findField.getText();
		if (target == null || searched.isEmpty()) {
			return false;
		}
		final String text = textOf(target);
		int start = text.indexOf(searched, target.getSelectionEnd());
		if (start < 0) {
			start = text.indexOf(searched);
		}
		if (start < 0) {
			return false;
		}
		target.select(start, start + searched.length());
		return true;
	}

	/** The text of the document, whose offsets are the component's positions. */
	public static String textOf(JTextComponent target) {
		try {
			return target.getDocument().getText(0, target.getDocument().getLength());
		} catch (BadLocationException exc) {
			throw new IllegalStateException(exc);
		}
	}
}
