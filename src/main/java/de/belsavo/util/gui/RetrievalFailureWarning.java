package de.belsavo.util.gui;

import de.belsavo.util.image.RetrievalFailureHandler;

import java.awt.Component;
import java.awt.EventQueue;
import java.net.URI;
import java.util.Map;

/**
 * Zeigt beim Abrufen aufgetretene Fehler in einem {@link WarningDialog} an.
 */
public final class RetrievalFailureWarning implements RetrievalFailureHandler
{
    private final Component owner;

    private RetrievalFailureWarning(Component owner)
    {
        this.owner = owner;
    }

    /**
     * The owner is only used to look up its window when the warning is shown.
     */
    public static RetrievalFailureHandler modalOn(Component owner)
    {
        return new RetrievalFailureWarning(owner);
    }

    /**
     * Zeigt die Fehler in einem WarningDialog an.
     * 
     * @param failures fehlgeschlagene Adressen mit ihrer Fehlermeldung
     */
    @Override
    public void takeCareOf(final Map<URI, String> failures)
    {
        // Dialog im Event-Dispatch-Thread anzeigen
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // invokeLater lets takeCareOf be called from any thread, while the dialog is built
                // on the event dispatch thread.
                new WarningDialog(SwingUtils.windowOf(owner), failures).setVisible(true);
            }
        });
    }
}
