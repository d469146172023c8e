/*
 * One-shot Swing Timer that runs a Runnable once, on the event dispatch thread, after the given
 * delay in milliseconds.
 */
package de.belsavo.util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class DelayedTask extends Timer {

	private static final long serialVersionUID = 1L;

	public DelayedTask(int delay, Runnable task) {
		super(delay, null);
		addActionListener(new InnerActionListener(task));
		setRepeats(false);
	}

	/**
	 * Creates and starts the timer in one step; the returned timer can be stopped to cancel the
	 * task before it fires.
	 */
	public static DelayedTask start(int delay, Runnable task) {
		DelayedTask timer = new DelayedTask(delay, task);
		timer.start();
		return timer;
	}

	private static class InnerActionListener implements ActionListener {
		private final Runnable task;

		InnerActionListener(Runnable task) {
			this.task = task;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			task.run();
		}
	}

}
