/*
 * Runs RestartableThread through Worker, whose loop blocks in waitBusy, clears busy and releases
 * one permit per round, so tests count rounds by acquiring permits. Tests poll until the thread is
 * parked in WAITING before restarting. A stop only clears flags, so a restart afterwards is what
 * wakes the thread to exit.
 */
package com.talronor.calories.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Job 24: start, restart, waitBusy and stop.
 */
public class RestartableThreadTest {

	/** Does one round of work each time it is restarted, until it is stopped. */
	static class Worker extends RestartableThread {
		/**
		 * Starts with no permits; each completed round adds one.
		 */
		final Semaphore rounds = new Semaphore(0);

		Worker() {
			super("worker");
		}

		@Override
		public void run() {
			while (isRunning()) {
				waitBusy();
				// Checked again after waking, so a restart that follows stopRunning ends the loop
				// without counting a round.
				if (!isRunning())
					break;
				synchronized (this) {
					// Clearing busy makes the next waitBusy block until another restart or
					// notifyBusy.
					setBusy(false);
				}
				rounds.release();
			}
		}
	}

	@Test(timeout = 20000)
	public void restartWakesWaitingThreadAndStopEndsIt() throws Exception {
		Worker worker = new Worker();
		worker.startRunning();
		assertTrue(worker.isRunning());

		for (int round = 0; round < 2; round++) {
			waitUntilWaiting(worker);
			// Without a restart, no round runs.
			assertFalse(worker.rounds.tryAcquire(100, TimeUnit.MILLISECONDS));
			worker.restart();
			assertTrue(worker.rounds.tryAcquire(5, TimeUnit.SECONDS));
		}

		waitUntilWaiting(worker);
		worker.stopRunning();
		assertFalse(worker.isRunning());
		assertFalse(worker.isBusy());
		assertFalse(worker.isWorking());
		// Stopping only clears the flags; the next restart lets the thread see it and end.
		worker.restart();
		worker.join(5000);
		assertFalse(worker.isAlive());
		// No round ran after the stop.
		assertEquals(0, worker.rounds.availablePermits());
	}

	@Test(timeout = 20000)
	public void notifyBusyWakesTheWaitingThread() throws Exception {
		Worker worker = new Worker();
		worker.startRunning();
		waitUntilWaiting(worker);
		worker.notifyBusy();
		assertTrue(worker.rounds.tryAcquire(5, TimeUnit.SECONDS));
		worker.stopRunning();
		worker.restart();
		worker.join(5000);
	}

	@Test(timeout = 5000)
	public void waitBusyReturnsAtOnceWhenBusy() {
		Worker worker = new Worker();
		worker.restart();
		// The thread was never started; busy is already set by restart, so this returns at once
		// instead of hanging until the timeout.
		worker.waitBusy();
		assertTrue(worker.isBusy());
	}

	private static void waitUntilWaiting(Thread thread) throws InterruptedException {
		// Polls every 5 ms; the test timeouts bound the wait.
		while (thread.getState() != Thread.State.WAITING)
			Thread.sleep(5);
	}
}
