/*
 * Holds a value that a Producer computes on the first getValue call, using double-checked locking.
 * The volatile value field starts as the Uninitialized sentinel. A read without the lock returns
 * the value once it is set; otherwise getValue takes the lock and checks the field again, so the
 * producer runs only once even under concurrent calls.
 */
package app.core;

import java.io.Serializable;

import checks.Checks;
import functions.Producer;
import sentinel.Uninitialized;

public final class Lazy<T> implements Serializable {
    public Producer<? extends T> initializer;
    public final Object lock;
    public volatile Object value;

    public Lazy(Producer<? extends T> initializer) {
        this.initializer = initializer;
        this.value = Uninitialized.INSTANCE;
        this.lock = this;
    }

    public final T getValue() {
        Object t;
        Object current = this.value;
        if (current != Uninitialized.INSTANCE) {
            return (T) current;
        }
        synchronized (this.lock) {
            t = this.value;
            if (t == Uninitialized.INSTANCE) {
                Producer<? extends T> initializer = this.initializer;
                Checks.checkNotNull(initializer);
                t = initializer.produce();
                this.value = t;
                // Once the value is stored, the producer is no longer needed, so the reference to
                // it and anything it captured is dropped.
                this.initializer = null;
            }
        }
        return (T) t;
    }

    @Override
    public final String toString() {
        // Reads the field directly, so printing never triggers initialization.
        return this.value != Uninitialized.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
