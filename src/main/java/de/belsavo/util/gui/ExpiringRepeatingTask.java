package de.belsavo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class ExpiringRepeatingTask extends Timer {

	private static final long serialVersionUID = 1L;

	/**
	 * Measured in the same unit as the delay. elapsed adds up delays, not wall-clock time. With
	 * delay 100 and expireTime 250, run executes at elapsed 0, 100 and 200, and the fourth tick
	 * stops the timer.
	 */
	private final int expireTime;

	private long elapsed;

	public ExpiringRepeatingTask(int delay, int expireTime) {
		super(delay, null);
		this.expireTime = expireTime;
		addActionListener(new InnerActionListener());
	}

	public abstract void run();

	private class InnerActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Step 1: check for expire and end running, if time has elapsed
			if (elapsed >= expireTime) {
				// stop leaves elapsed unchanged, so after a restart the timer stops again on its
				// next tick.
				ExpiringRepeatingTask.this.stop();
			}
			else {
				// Step 2: run our method
				ExpiringRepeatingTask.this.run();

				// Step 3: record cycle info
				elapsed += ExpiringRepeatingTask.this.getDelay();
			}
		}

	}

}
