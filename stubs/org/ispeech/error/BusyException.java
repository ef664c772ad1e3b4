/*
 * Stand-in for the cloud speech SDK's BusyException (org.ispeech, not served by any registry).
 */
package org.ispeech.error;

public class BusyException extends Exception {
    public BusyException(String message) {
        super(message);
    }
}
