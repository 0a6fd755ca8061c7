package sentinel;

/** Marks a value not computed yet (app.core.Lazy). */
public final class Uninitialized {
	public static final Uninitialized INSTANCE = new Uninitialized();
}
