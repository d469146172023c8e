/*
 * Polls a condition on a repeating Swing Timer and runs a task once, the first time the condition
 * holds. It is built with when(condition), optionally withDelayBetweenChecks, then thenDo(task).
 * Nothing is polled until start() is called.
 */
package de.belsavo.util.gui;

import com.google.common.base.Predicate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

final public class DelayedByConditionTask {

	final private Timer timer;

	private DelayedByConditionTask(Predicate<Void> condition, int delay, Runnable task) {
		timer = new Timer(delay, null);
		timer.setCoalesce(true);
		timer.addActionListener(new ActionListener() {
			private boolean hasAlreadyRun = false;

			@Override
			public void actionPerformed(ActionEvent e) {
				// The flag keeps the task to a single run even if a tick is already queued when
				// the timer stops; the condition is still evaluated on such a tick.
				if (condition.apply(null) && !hasAlreadyRun) {
					hasAlreadyRun = true;
					timer.stop();
					task.run();
				}
			}
		});
	}

	public void start() {
		timer.start();
	}

	public static DelayedByConditionTaskBuilder when(Predicate<Void> condition) {
		return new DelayedByConditionTaskBuilder(condition);
	}

	public static class DelayedByConditionTaskBuilder {
		private final Predicate<Void> condition;
		/**
		 * Milliseconds between checks; 10 unless overridden.
		 */
		private int delay = 10;

		DelayedByConditionTaskBuilder(Predicate<Void> condition) {
			this.condition = condition;
		}

		public DelayedByConditionTaskBuilder withDelayBetweenChecks(int newDelay) {
			delay = newDelay;
			return this;
		}

		public DelayedByConditionTask thenDo(Runnable task) {
			return new DelayedByConditionTask(condition, delay, task);
		}

	}

}
