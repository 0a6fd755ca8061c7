/*
 * Represents failure as a Failure object wrapping a Throwable, so a result value holding any other
 * object counts as success. exceptionOrNull pulls the throwable out of such a value. Failure
 * compares and hashes by its exception.
 */
package app.core;

import java.io.Serializable;

import checks.Checks;

public final class Result<T> implements Serializable {

    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            // A Failure cannot be built without an exception, so hashCode can call
            // exception.hashCode without a null check.
            Checks.checkParameterNotNull(exception, "exception");
            this.exception = exception;
        }

        @Override
        public final boolean equals(Object other) {
            return (other instanceof Failure) && Checks.areEqual(this.exception, ((Failure) other).exception);
        }

        @Override
        public final int hashCode() {
            return this.exception.hashCode();
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Failure(");
            sb.append(this.exception);
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Any argument that is not a Failure, including null, yields null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        if (obj instanceof Failure) {
            return ((Failure) obj).exception;
        }
        return null;
    }
}
