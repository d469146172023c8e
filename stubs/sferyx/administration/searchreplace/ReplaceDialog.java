/*
 * Stand-in for the find-and-replace dialog of the Sferyx HTML editor, a commercial component that
 * no registry serves. It is not Sferyx's class: a small Swing dialog with the constructors and the
 * method that de.belsavo.util.gui.text.internal.JSyndrome calls, finding and replacing text in its
 * target component. Not in the library's jar.
 */
package sferyx.administration.searchreplace;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import sferyx.administration.search.SearchDialog;

public class ReplaceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected final JTextField findField = new JTextField(15);
	protected final JTextField replaceField = new JTextField(15);
	protected final JButton replaceButton = new JButton("Replace");
	protected final JButton replaceAllButton = new JButton("Replace all");
	private JTextComponent target;

	public ReplaceDialog(Frame owner, boolean modal) {
		super(owner, "Replace", modal);
		layOut();
	}

	public ReplaceDialog(Dialog owner, boolean modal) {
		super(owner, "Replace", modal);
		layOut();
	}

	private void layOut() {
		setName("ReplaceDialog");
		findField.setName("find");
		replaceField.setName("replace");
		replaceButton.setName("replaceNext");
		replaceAllButton.setName("replaceAll");
		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel("Find:"));
		getContentPane().add(findField);
		getContentPane().add(new JLabel("Replace with:"));
		getContentPane().add(replaceField);
		getContentPane().add(replaceButton);
		getContentPane().add(replaceAllButton);
		replaceButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				replaceFrom(target == null ? 0 : target.getSelectionStart());
			}
		});
		replaceAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int from = 0; from >= 0; from = replaceFrom(from)) {
					// until no occurrence is left
				}
			}
		});
		pack();
	}

	public void setTargetTextComponent(JTextComponent target) {
		this.target = target;
	}

	/**
	 * Replaces the next occurrence of the searched text at or after the given position.
	 *
	 * @return the position after the replacement, or -1 if there was no occurrence
	 */
	public int replaceFrom(int from) {
		final String searched = findField.getText();
		if (target == null || searched.isEmpty()) {
			return -1;
		}
		final int start = SearchDialog.textOf(target).indexOf(searched, from);
		if (start < 0) {
			return -1;
		}
		target.select(start, start + searched.length());
		target.replaceSelection(replaceField.getText());
		return start + replaceField.getText().length();
	}
}
