/*
 * A text field whose getText rewrites input that starts with a dollar sign: that dollar becomes an
 * asterisk and a dollar is appended, so "$abc" reads back as "*abc$".
 */
package de.belsavo.util.gui.text;

import javax.swing.JTextField;

public class JCustomTextField extends JTextField {

    public JCustomTextField() {
        super();
    }

    public JCustomTextField(int columns) {
        super(columns);
    }

    public JCustomTextField(String text) {
        super(text);
    }

    public JCustomTextField(String text, int columns) {
        super(text, columns);

    }


    @Override
    public String getText() {
        String enteredText = super.getText();
        if (!enteredText.isEmpty() &&
                enteredText.substring(0,1).matches("\\$")) {
            enteredText =  enteredText.replaceFirst("\\$", "*");
            enteredText = enteredText + "$";
        }
        return enteredText;
    }

}
