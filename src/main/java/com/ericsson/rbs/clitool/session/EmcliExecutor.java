package com.ericsson.rbs.clitool.session;

import com.ericsson.rbs.clitool.com.ConnectionManager;
import com.ericsson.rbs.clitool.moshell.MoShellManager;

/**
 * Abstract class.
 *
 */
public abstract class EmcliExecutor implements Executor{
	
	 /**
	  * These fields are read from the session once, at construction, so the session's managers
	  * must already exist when an executor is created.
	  */
	 protected SessionImpl sessionImpl;	
	 protected ConnectionManager connectionManager;	
	 protected MoShellManager moShellManager;
	 protected MoShellManager moShellManager3PP;	
	 protected ProgressManager pm;
     private Executor next;
	 

	 /**
	 * Constructor.
	 * It needs SessionImpl as a parameter. Session Impl is containing the 
	 * other Managers.
	 */	
	 public EmcliExecutor(SessionImpl aSession){		 
		sessionImpl = aSession;	
	    connectionManager = sessionImpl.getConnectionManager();
	    moShellManager = sessionImpl.getMoShellManager();
		moShellManager3PP = sessionImpl.getMoShellManager3PP();
		pm = sessionImpl.getProgressManager();
	} 
	
	/**
	 * Executes this step, then the next one if set.
	 */
	@Override
	public void execute() {
		// Next is read after executeImpl returns, so whatever executeImpl set decides the step
		// that follows.
		executeImpl();
		// Recursive: each step runs inside the previous one, so a long reconnect loop deepens the
		// call stack.
		if (hasNext()) {
            next.execute();
        }
	}

	/**
	 * Abstract method to execute.
	 */
	public abstract void executeImpl();
	
	
	@Override
    public Executor setNext(Executor nextExecutor) {
        // Returns the argument, not this, so a chained call goes on from the new step.
        next = nextExecutor;
        return nextExecutor;
    }


    @Override
    public Boolean hasNext() {
        return next != null;
    }


    @Override
    public Executor getNext() {
        return next;
    }
}
