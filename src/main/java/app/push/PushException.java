/*
 * Checked exception carrying a message together with its underlying cause.
 */
package app.push;

public class PushException extends Exception {
    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
