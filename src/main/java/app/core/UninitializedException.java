/*
 * Unchecked exception that carries only a message and adds no state of its own.
 */
package app.core;

public final class UninitializedException extends RuntimeException {
    public UninitializedException(String message) {
        super(message);
    }
}
