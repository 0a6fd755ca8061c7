package functions;

/** Computes a value on request (app.core.Lazy's initializer). */
public interface Producer<T> {
	T produce();
}
