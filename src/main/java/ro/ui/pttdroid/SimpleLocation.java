package ro.ui.pttdroid;

import android.os.Parcel;
import android.os.Parcelable;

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

    /**
     * Latitude and longitude are fixed at construction and can be passed between components as a
     * parcel.
     */
    public static class Point
        implements Parcelable
    {
        /**
         * The CREATOR object necessary for parcelable objects.
         */
        public static final Parcelable.Creator CREATOR =
            new PointCreator();

        /**
         * The latitude.
         */
        public final double latitude;

        /**
         * The longitude.
         */
        public final double longitude;

        /**
         * @return no special contents.
         */
        @Override
        public int describeContents()
        {
            // Only two doubles are written, with no file descriptors, so no content flags apply.
            return 0;
        }

        /**
         * Return a string with comma-separated latitude and longitude. Mostly
         * useful for debug.
         * 
         * @return a string with comma-separated latitude and longitude.
         */
        @Override
        public String toString()
        {
            return "(" + latitude + ", " + longitude + ")";
        }

        @Override
        public void writeToParcel( Parcel out, int flags )
        {
            // Write order must match the parcel constructor: latitude first, then longitude.
            out.writeDouble( latitude );
            out.writeDouble( longitude );
        }

        /**
         * Create a point from a {@link Parcel}.
         * 
         * @param in
         *            the parcel to read from.
         */
        private Point( Parcel in )
        {
            // Reads follow the order writeToParcel used; swapping them would exchange the coordinates.
            latitude = in.readDouble();
            longitude = in.readDouble();
        }

        /**
         * Package access to the parcel constructor, used by the creator.
         */
        Point( Parcel in, byte marker )
        {
            // The marker byte is ignored; it only gives this constructor a signature distinct from the
            // private one.
            this( in );
        }

    }
}
