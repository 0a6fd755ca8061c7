/*
 * Holds the DEFAULT_STATE value 0 and creates a Handler when the class loads.
 */
package app.bluetooth.rx;

import android.os.Handler;

/**
 * Defines UI related constants
 */
public final class UiConstants {

    public static final int DEFAULT_STATE = 0x00;

    static {
        new Handler();
    }
}
