package ro.ui.pttdroid;

import java.util.Random;

/**
 * Final holder for a shared square-root constant and a single random source.
 */
public final class SimpleLocation
{
    /**
     * Constant <tt>Math.sqrt( 2 )</tt>.
     */
    private static final double sqrtTwo = Math.sqrt( 2 );

    /**
     * A random number generator.
     */
    private static final Random random = new Random();

}
