/*
 * Stand-in for jglobus's GRAM client org.globus.gram.GramException: a job that could not be
 * submitted or cancelled.
 */
package org.globus.gram;

public class GramException extends Exception {

    public GramException(String message) {
        super(message);
    }
}
