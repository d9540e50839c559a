package com.ericsson.rbs.clitool.session;

import java.util.logging.Logger;

import se.ericsson.security.launcher.ProgressListenerInterface;
import se.ericsson.security.launcher.ui.SplashWindow;

/**
 * Provide default implementation for showing progress.
 * 
 **/
public class ProgressManagerImpl implements ProgressManager {
	
	private static final Logger LOGGER = Logger.getLogger(ProgressManager.class.getName());
	
	/** Listener interface **/
	private ProgressListenerInterface progressListenerInterface = null;

	/** This flag is used by the progress thread in order to know whether more updates are needed, also a way to interrupt the thread. **/
	boolean showProgressWindow = false;
	

		public ProgressManagerImpl(final ProgressListenerInterface progressListenerInterface) {
			this.progressListenerInterface = progressListenerInterface;			
		}
		
		
		public ProgressListenerInterface getProgressListenerInterface() {
			return progressListenerInterface;
		}
		
	    /*
	     * (non-Javadoc)
	     * com.ericsson.rbs.clitool.session.ProgressManager#doStepProgress(java.lang.String, int)
	     */
	    public synchronized void doStepProgress(final String msg, final int step) {

	        // Steps above 100 are ignored; with no listener, no call does anything.
	        if (progressListenerInterface != null && step <= MAX_PROGRESS_VALUE) {
	            // do progress bar updater
	            progressListenerInterface.setProgress(msg, step, MAX_PROGRESS_VALUE);
	            if (progressListenerInterface instanceof SplashWindow) {
	            	((SplashWindow) progressListenerInterface).showSplash();
	            }
	            // set state variable to show the window
	            showProgressWindow = true;

				LOGGER.info("Progress step : " + msg + ", " + step + "%");
			}
		}

		
	    /*
	     * (non-Javadoc)
	     * com.ericsson.rbs.clitool.session.ProgressManager#createProgressUpdater(java.lang.String, int, int, int)
	     */
	    public synchronized void createProgressUpdater( final String msg,
	                                                    final int fromStep,
	                                                    final int toStep,
	                                                    final int estimated_total_time_ms) {

			// A task with fromStep equal to toStep makes totalSteps zero, and the division below
			// then throws ArithmeticException.
			final int totalSteps = toStep - fromStep;
			// Integer division: 0 to 100 over 40000 ms gives a 400 ms sleep per step.
			final int intervalSleepingTime = estimated_total_time_ms / totalSteps;

			final Thread pmThread = new Thread() {
	            @Override
	            public void run() {
					// Runs toStep minus fromStep plus one updates; after each sleep it stops early
					// once stopProgress has cleared the flag.
					for (int step = fromStep; step <= toStep; step++) {
						synchronized (ProgressManagerImpl.this) {
							// interrupt thread logic
							if (step > fromStep && !showProgressWindow) {
								// The flag is checked under the same lock as the update and
								// stopProgress, so no update can follow stopProgress.
								return;
							}
							// update the actual progress bar
							doStepProgress(msg, step);
						}
						try {
	                       // sleep until next update
							sleep(intervalSleepingTime);
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			pmThread.start();
		}
		
	    /*
	     * (non-Javadoc)
	     * com.ericsson.rbs.clitool.session.ProgressManager#stopProgress()
	     */
	    public synchronized void stopProgress() {
	        if (progressListenerInterface != null) {
	            // Clearing the flag is how the updater thread is told to stop; the thread is never
	            // interrupted directly.
	            showProgressWindow = false;
	            progressListenerInterface.close();
				LOGGER.info("Progress Window is closed!");
			}
		}
}
