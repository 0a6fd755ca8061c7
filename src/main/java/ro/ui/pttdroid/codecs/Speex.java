/*
 * Loads the speex_jni native library when the class initializes, then exposes native open, encode
 * and decode between short samples and bytes, plus a per-mode frame-size lookup.
 */
package ro.ui.pttdroid.codecs;

import android.util.Log;

public class Speex {
        
    static {
        try {
            System.loadLibrary( "speex_jni" );
        } catch( Exception e ) {
            Log.e( "BTRX", "No JNI LINK ERROR" );
        }
    }
    
    public static final int[] frameSizes = { 6, 10, 15, 20, 20, 28, 28, 38, 38, 46, 62 };
    
    /**
     * Mode indexes the table directly, so only modes 0 to 10 are valid; any other mode throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getFrameSize( int mode ) { return frameSizes[mode]; }
    public static native void open( int compression );
    public static native int decode( byte encoded[], int length, short lin[] );
    public static native int encode( short lin[], byte encoded[] );

}
