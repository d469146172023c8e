/*
 * Tooltip that reformats its text. Text with several lines, or with a line as wide as a third of
 * the screen, is escaped and wrapped in an HTML table of fixed width. Shorter single-line text is
 * passed through unchanged. Null text is treated as empty.
 */
package de.belsavo.util.gui;

import java.awt.GraphicsEnvironment;

import javax.swing.JToolTip;

import org.apache.commons.lang3.StringEscapeUtils;

public class JMultiLineToolTip extends JToolTip
{
    private static final long serialVersionUID = 1L;

    /**
     * Recomputed on every call from the default screen's current display mode, for example 1920 px
     * wide gives 640.
     */
    private static int maxWidth()
    {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayMode().getWidth() / 3;
    }

    @Override
    public void setTipText(String tipText)
    {
        final String nullCheckedTipText = tipText == null ? "" : tipText;

        // Maximale Zeilenlänge bestimmen
        int maxFound = 0;
        for (String str : nullCheckedTipText.split("\\n"))
        {
            final int width = getFontMetrics(getFont()).stringWidth(str);
            if (width > maxFound)
            {
                maxFound = width;
            }
        }

        // Mehrzeiliger oder zu langer Text wird umgebrochen, sonst unverändert übernommen
        if (nullCheckedTipText.split("\\n").length >= 2 || maxFound >= maxWidth())
        {
            // HTML für mehrere Zeilen im Tooltip verwenden
            int width = Math.min(maxFound, maxWidth()) + 10;
            // The table width is the widest line capped at maxWidth, plus 10. For example, a 900
            // px line on a 1920 px screen gives 650.
            final String escaped = StringEscapeUtils.escapeHtml4(nullCheckedTipText);
            final String withLineBreaks = escaped.replaceAll("\\n", "<br>");
            super.setTipText("<html>" + "<table " //
                    + "cellspacing=\"0\" cellpadding=\"5\" border=\"0\" frame=\"none\"" //
                    + "width=\"" + width + "\">" //
                    + "<tr><td>" + withLineBreaks + "</td></tr>" //
                    + "</table>" //
                    + "</html>");
        }
        else
        {
            // A short single line keeps its plain text, with no HTML.
            super.setTipText(nullCheckedTipText);
        }
    }
}
