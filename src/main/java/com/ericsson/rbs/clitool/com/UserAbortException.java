package com.ericsson.rbs.clitool.com;

/**
 * Thrown when the user aborts an operation.
 *
 */
public class UserAbortException extends RuntimeException
{

    private static final long serialVersionUID = 821301670896657359L;

    public UserAbortException(String msg)
    {
        super(msg);
    }
}
