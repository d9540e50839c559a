/*
 * Holds the launcher data, connection manager, the two MoShell managers and the progress manager
 * for one client session, and builds the executors, each of which receives this session.
 * startSession creates the four executors and runs the initial one. It then returns the status
 * flag, which executors can change through setStartSessionStatus. Helper methods check Cygwin
 * through the Windows connection manager, download the MoShell files from the node with retries,
 * and build user messages that point at the node's index page. exit notifies the launcher and then
 * nulls every held reference, so the getters and helpers cannot be used afterwards.
 */
package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.com.ConnectionManagerForWindows;
import com.ericsson.rbs.clitool.exceptions.EmcliException;
import com.ericsson.rbs.clitool.launch.LauncherData;
import com.ericsson.rbs.clitool.moshell.AbstractMoShellData;
import com.ericsson.rbs.clitool.moshell.MoShellManager;

import java.util.logging.Logger;

/*
 * This Session class is resposible of holding the objects for the time the session is available at client side.
 * When the session is terminated these objects will be set to null.
 */
public class SessionImpl implements Session {

	private static final String CLASSNAME = SessionImpl.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

	public static final String USING_OLD_LAUNCHER = "USING_OLD_LAUNCHER";
	public static final String EM_INSTALL_FULL_NAME = "EM_INSTALL_FULL_NAME";
	/**
	 * Static flag read by the executors as well. Its negation is passed wherever a dialog or
	 * display argument is taken, and when it is true the reconnect prompts are replaced by a fixed
	 * "do not reconnect".
	 */
	public static boolean autoTest = false;

	private static final String INDEX_FILE = "/em/index.html";

	public final String CYGWIN_REQUIRED = "Cygwin is required on this client!";
	private static final String CYGWIN_NOT_INSTALLED_TEXT = "Cygwin is not installed on this client!\n"
			+ "Install Cygwin before using EMCLI!\n" + "Cygwin can be fetched from the node.";
	private static final String MOSHELL_DOWNLOAD_FAILED = "EMCLI tool tried to download Moshell installation files from the node but failed!";

	private LauncherData launcherData;
	private ConnectionManager conManager;
	private MoShellManager moShellManager;
	private MoShellManager moShellManager3PP;
	private ProgressManager pm;

	// Session Executors
	public UpgradeExecutor upgradeState;
	/**
	 * These are public so that executors can name the next state, as UpgradeExecutor does with
	 * connectionState. All four are null until createExecutors runs.
	 */
	public ConnectionExecutor connectionState;
	public InitialExecutor initialState;
	public InstallationExecutor installationState;

	/**
	 * Starts true, so startSession reports success unless an executor clears it through
	 * setStartSessionStatus.
	 */
	private boolean startSessionStatus = true;

	public SessionImpl(final LauncherData launcherData, final ConnectionManager conManager, final MoShellManager moShellManager,
			final MoShellManager moShellManager3PP, final ProgressManager pm) {
		this.launcherData = launcherData;
		this.conManager = conManager;
		this.moShellManager = moShellManager;
		this.moShellManager3PP = moShellManager3PP;
		this.pm = pm;
	}

	@Override
	public LauncherData getLauncherData() {
		return launcherData;
	}

	@Override
	public ConnectionManager getConnectionManager() {
		return conManager;
	}

	@Override
	public MoShellManager getMoShellManager() {
		return moShellManager;
	}

	@Override
	public MoShellManager getMoShellManager3PP() {
		return moShellManager3PP;
	}

	/**
	 * Each call replaces all four executors with new instances bound to this session. It must run
	 * before any executor field is read.
	 */
	public void createExecutors() {
		initialState = new InitialExecutor(this);
		installationState = new InstallationExecutor(this);
		connectionState = new ConnectionExecutor(this);
		upgradeState = new UpgradeExecutor(this);
	}

	@Override
	public boolean startSession() {
		LOGGER.info("Entering startSession");
		createExecutors();
		// Only the initial executor is started here. The value returned is whatever the executors
		// left in startSessionStatus by the time execute returns.
		initialState.execute();
		LOGGER.info("Exiting startSession with: " + getStartSessionStatus());
		return getStartSessionStatus();
	}

	public boolean cygwinVersionIsOk() throws Exception {
		final String methodName = "cygwinVersionIsOk()";
		LOGGER.entering(CLASSNAME, methodName);
		boolean cygwinIsOk = false;
		// Returns false without checking when the connection does not require Cygwin. When Cygwin
		// is required, the manager is cast to the Windows variant, which compares the installed
		// version against the MoShell data.
		if (conManager.isCygwinRequired()) {
			final AbstractMoShellData moShellData = moShellManager.getMoShellData();
			cygwinIsOk = ((ConnectionManagerForWindows) conManager).isInstalledCygwinVersionEnough(moShellData);
		}
		LOGGER.exiting(CLASSNAME, methodName, cygwinIsOk);
		return cygwinIsOk;
	}

	public boolean cygwinPackagesValid() throws Exception {
		final String methodName = "cygwinPackagesValid()";
		LOGGER.entering(CLASSNAME, methodName);
		boolean cygwinPackagesValid = false;
		// Follows the same pattern as cygwinVersionIsOk: false unless Cygwin is required, and
		// otherwise the Windows manager validates the packages against the MoShell data.
		if (conManager.isCygwinRequired()) {
			final AbstractMoShellData moShellData = moShellManager.getMoShellData();
			cygwinPackagesValid = ((ConnectionManagerForWindows) conManager).areValidCygwinPackages(moShellData);
		}
		LOGGER.exiting(CLASSNAME, methodName, cygwinPackagesValid);
		return cygwinPackagesValid;
	}

	/**
	 * The main MoShell file is fetched before the 3PP file. If the first download throws, the
	 * second is never attempted.
	 */
	public void fetchMoshellLmFromNode() throws Exception {
		final String methodName = "fetchMoshellLmFromNode()";
		LOGGER.entering(CLASSNAME, methodName);
		getMoShellFromNode(moShellManager);
		LOGGER.finer("Fetched Moshell file path! File name: " + moShellManager.getAbsoluteFileName());
		getMoShellFromNode(moShellManager3PP);
		LOGGER.finer("Fetched Moshell3PP file path! File name: " + moShellManager3PP.getAbsoluteFileName());
		LOGGER.exiting(CLASSNAME, methodName);
	}

	public void timeOutTimer(final long milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (final InterruptedException e) {
			throw new RuntimeException("Don't know how to handle this", e);
		}
	}

	/**
	 * Polls getFile until it returns true, sleeping one second before each retry. Because the
	 * counter is tested after the sleep, four failed calls run: counts 1, 2 and 3 pass and count 4
	 * throws, after about four seconds.
	 */
	public void getMoShellFromNode(final MoShellManager moShellMgr) throws Exception {
		final String methodName = "getMoShellFromNode(MoShellManager moShellMgr)";
		LOGGER.entering(CLASSNAME, methodName);
		int retryTimes = 0;
		while (!moShellMgr.getFile()) {
			LOGGER.info("getFileFromNode retry:" + retryTimes);

			timeOutTimer(1000);
			if (++retryTimes > 3) {
				LOGGER.severe("SessionImple.java: getMoShellFromNode() failed!  " + moShellMgr.getClass().getName());
				final String debugMessage = this.getClass().getName() + ": getMoShellFromNode(MoShellManager moShellMgr) Error: "
						+ getMoshellFromNodeFailedMsg();

				throw new EmcliException(EmcliException.MOSHELL_NEW_NOT_FOUND, new Exception(debugMessage), !autoTest);
			}
		}
		LOGGER.exiting(CLASSNAME, methodName);
	}

	protected String getCygwinNoInstalledMsg() {
		return CYGWIN_NOT_INSTALLED_TEXT + "\n"
				+ "See: " + launcherData.getProtocol() + "://" + launcherData.getIpAddress() + ":" + launcherData.getHttpPortNumber()
				+ INDEX_FILE;
	}

	protected String getCygwinOldVersionMsg() {
		final String methodName = "getCygwinOldVersionMsg()";
		LOGGER.entering(CLASSNAME, methodName);
		// Returns null when the connection manager is not the Windows variant. Both version
		// figures come from that Windows manager.
		if (conManager instanceof ConnectionManagerForWindows) {
			final StringBuffer sb = new StringBuffer(
					"");
			sb.append("The new EMCLI requires minimum Cygwin version("
					+ ((ConnectionManagerForWindows) conManager).getMoshellCygwinMinVersion()
					+ "). ");
			sb.append("Currently installed Cygwin version(" + ((ConnectionManagerForWindows) conManager).getInstalledCygwinVersion()
					+ ") is too old.\n" + "Please install new Cygwin from " + launcherData.getProtocol() + "://" + launcherData.getIpAddress()
					+ ":" + launcherData.getHttpPortNumber() + INDEX_FILE);
			LOGGER.info(sb.toString());
			LOGGER.exiting(CLASSNAME, methodName, sb.toString());
			return sb.toString();
		} else {
			return null;
		}
	}

	protected String getCygwinInvalidPackagesMsg() {
		final String methodName = "getCygwinInvalidPackagesMsg()";
		LOGGER.entering(CLASSNAME, methodName);
		if (conManager instanceof ConnectionManagerForWindows) {
			final StringBuffer sb = new StringBuffer(
					"");
			sb.append("The following packages are missing or invalid:\n");
			// Lists every package the Windows connection manager reports as bad, one per line,
			// each prefixed with " - ".
			for (final String pkg : ((ConnectionManagerForWindows) conManager).getBadCygwinPackages()) {
				sb.append(" - " + pkg + "\n");
			}
			sb.append("\nPlease fix this by following installation procedure from " + launcherData.getProtocol() + "://"
					+ launcherData.getIpAddress() + ":" + launcherData.getHttpPortNumber() + INDEX_FILE + "\n");
			LOGGER.info(sb.toString());
			LOGGER.exiting(CLASSNAME, methodName, sb.toString());
			return sb.toString();
		} else {
			return null;
		}
	}

	protected String getMoshellFromNodeFailedMsg() {
		return MOSHELL_DOWNLOAD_FAILED;
	}

	@Override
	public void exit() {
		final String methodName = "exit()";
		LOGGER.entering(CLASSNAME, methodName);
		LOGGER.info("Exit RBS... launcherData.ipAddress " + launcherData.getProtocol() + "://" + launcherData.getIpAddress() + ":"
				+ launcherData.getHttpPortNumber());
		// onExit has to run before launcherData is set to null, because launcherData is the only
		// route to the launcher interface and the launchable.
		launcherData.getLauncherInterface().onExit(launcherData.getLaunchable());
		LOGGER.finer("After launcherData.launcher.onExit()");
		// After these assignments the getters return null. The Cygwin checks and message builders
		// would then throw NullPointerException, so the session cannot be reused.
		launcherData = null;
		conManager = null;
		moShellManager = null;
		moShellManager3PP = null;
		pm = null;
		LOGGER.finer("Session is closed");
		LOGGER.exiting(CLASSNAME, methodName);
	}

	public ProgressManager getProgressManager() {
		return pm;
	}

	public boolean getStartSessionStatus() {
		return startSessionStatus;
	}

	public void setStartSessionStatus(final boolean startSessionStatus) {
		this.startSessionStatus = startSessionStatus;
	}

}
