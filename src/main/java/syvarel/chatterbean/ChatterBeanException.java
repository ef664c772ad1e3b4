/*
 * Unchecked exception for the chatterbean package, built from a message or by wrapping another
 * exception as its cause.
 */
package syvarel.chatterbean;

public class ChatterBeanException extends RuntimeException {
    private static final long serialVersionUID = 8L;

    public ChatterBeanException(Exception e) {
        super(e);
    }

    public ChatterBeanException(String msg) {
        super(msg);
    }
}
