/*
 * Marker type exposing one shared INSTANCE with a fixed string form.
 */
package app.core;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    @Override
    public final String toString() {
        return "kotlin.Unit";
    }
}
