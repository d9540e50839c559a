package com.ericsson.rbs.clitool.session;

/**
 * Interface for EMCLI SessionExecutors.
 *
 */
public interface Executor {

	// Executes the command
    void execute();
        
    // Sets the next SessionExecutor 
    Executor setNext(Executor nextExecutor);
    
    //Returns true if he has a next SessionExecutor.
    Boolean hasNext();
    
    //Returns the next SessionExecutor.
    Executor getNext();
}
