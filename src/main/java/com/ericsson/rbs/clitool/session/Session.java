package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.MoShellManager;

/**
 * Interface for access to the EMCLI session.
 *
 */
public interface Session {
	/**
	 * Gets the launcher data..
	 * @return The launcher data.
	 */
	public LauncherData getLauncherData();
	
	/**
     * Gets the connection manager.
     * @return The connection manager.
     */
    public ConnectionManager getConnectionManager();
    
    /** 
     * Gets the moshell manager interface.
     * @return The moshell manager interface.
     */
    public MoShellManager getMoShellManager();
	
    /** 
     * Gets 3pp moshell manager.
     * @return The 3pp moshell manager.
     */
    public MoShellManager getMoShellManager3PP();
    
    /**
     * Runs the session.
     * Starts the EMCLI session.
     */
    public boolean startSession();

    /**
     * Method to be called on client exiting.
     */
    public void exit();

}
