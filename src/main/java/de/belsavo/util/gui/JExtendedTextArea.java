package de.belsavo.util.gui;

import javax.swing.JTextArea;

/**
 * Öffnet die Zeilenhöhe der {@link JTextArea}
 */
class JExtendedTextArea extends JTextArea
{

    private static final long serialVersionUID = 1L;

    /**
     * Leitet an eine geschützte Methode aus {@link JTextArea} weiter.
     * 
     * @return die Standardzeilenhöhe des aktuellen Fonts
     */
    int getDefaultRowHeight()
    {
        // getRowHeight is protected in JTextArea. This package-private method makes it reachable
        // within the package.
        return this.getRowHeight();
    }

}
