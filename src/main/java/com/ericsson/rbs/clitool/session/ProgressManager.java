package com.ericsson.rbs.clitool.session;

import se.ericsson.security.launcher.ProgressListenerInterface;

/**
 * The progress manager is responsible to feed progress objects.
 *
 */
public interface ProgressManager {

	/** Max progress value. **/
	public static final int MAX_PROGRESS_VALUE = 100;

	
	/**
	 * Gets the listener interface of the progress manager.
	 * @return ProgressListenerInterface
	 */
	public ProgressListenerInterface getProgressListenerInterface();	
		
	
	/**
     * Sets the progress to the given step and shows the progress window.
     * 
     * @param msg
     *            the progress message
     * @param step
     *            the progress value, ignored if it is above MAX_PROGRESS_VALUE
     */
    public void doStepProgress(String msg, int step);

    /**
     * Creates progress updater service. A progress updater is a thread, that sleeps, in order to wake up and update the progress bar.
     * 
     * @param msg
     *            the progress message, i.e. ("Configuring server..." )
     * @param fromStep
     *            the start of the progress, i.e. for 10% of the progress interval, here the value should be 10.
     * @param toStep
     *            the end of the progress, i.e. for 60% of the progress interval, here the value should be 60.
     * @param estimated_total_time_ms
     *            the estimated time in ms, for the task &#40;after which we will hope that the task is ready &#41;. Ex. Processing a cTool
     *            could take around 24000ms
     */
    public void createProgressUpdater(final String msg, final int fromStep, final int toStep,
            final int estimated_total_time_ms);
		
	/**
     * Stops progress.
     */
    public void stopProgress();
    
}
