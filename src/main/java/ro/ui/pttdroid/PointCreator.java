package ro.ui.pttdroid;

import android.os.Parcel;
import android.os.Parcelable;

/** The CREATOR of SimpleLocation.Point: rebuilds a point from its parcel. */
public final class PointCreator implements Parcelable.Creator<SimpleLocation.Point> {
	@Override
	public SimpleLocation.Point createFromParcel(Parcel in) {
		return new SimpleLocation.Point(in, (byte) 0);
	}

	@Override
	public SimpleLocation.Point[] newArray(int size) {
		return new SimpleLocation.Point[size];
	}
}
