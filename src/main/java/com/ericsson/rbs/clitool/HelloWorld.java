/*
 * Keeps one mutable message string that both print methods overwrite, so getMessage returns
 * whichever greeting was set last. printHello sets the world greeting, logs it, then emits one
 * sample record at each java.util.logging level plus a Trace call. printSweden sets the Sweden
 * greeting and writes it to standard output instead of the logger.
 */
package com.ericsson.rbs.clitool;

import com.ericsson.rbs.clitool.common.Trace;

import java.io.IOException;
import java.util.logging.Logger;

public class HelloWorld {
    private final static Logger LOGGER = Logger.getLogger(HelloWorld.class.getName());

    private String HELLO_WORLD = "Hello World";
    private String HELLO_SWEDEN = "Hello Sweden";

    /**
     * Returned by getMessage until setMessage or either print method first replaces it.
     */
    private String message = "default message";
    
    public void printHello() throws SecurityException, IOException {
        LOGGER.entering(getClass().getName(), "Entering printHello()");

        setMessage(HELLO_WORLD);
        LOGGER.info("message is: " + HELLO_WORLD);
        LOGGER.info("Print message:" + getMessage());

        // Under the standard logging configuration, with its INFO threshold, these four
        // lower-level records are dropped unless the configuration lowers it.
        LOGGER.finest("this is finest");
        LOGGER.finer("this is finer");
        LOGGER.fine("this is fine");
        LOGGER.config("this is config");
        LOGGER.info("this is info");
        LOGGER.warning("this is a warning");
        LOGGER.severe("this is severe");

        Trace.fine(this, "Trace fine print out");
        
        LOGGER.exiting(getClass().getName(), "Exiting printHello()");
    }

    public void printSweden() {
        setMessage(HELLO_SWEDEN);
        System.out.println("From printSweden():" + getMessage());
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
