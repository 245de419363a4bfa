/*
 * Moves a start value payload, an end array payload and an array of data payloads through a
 * Parcel. The write order start, end, items is mirrored by createFromParcel, which rebuilds each
 * payload with its own creator and the items array through ParcelHelper using this class's loader.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import payload.ArrayPayload;
import payload.DataPayload;
import payload.ValuePayload;

import app.remote.ParcelHelper;

public final class LayoutSnapshot implements Parcelable
{
	public ArrayPayload end;
	public DataPayload[] items;
	public ValuePayload start;

	@Override
	public final int describeContents()
	{
		return 0;
	}

	public static final Parcelable.Creator<LayoutSnapshot> CREATOR = new Parcelable.Creator<LayoutSnapshot>()
	{
		@Override
		public final LayoutSnapshot createFromParcel(Parcel parcel)
		{
			LayoutSnapshot snapshot = new LayoutSnapshot();
			snapshot.start = ValuePayload.CREATOR.createFromParcel(parcel);
			snapshot.end = ArrayPayload.CREATOR.createFromParcel(parcel);
			ClassLoader loader = LayoutSnapshot.class.getClassLoader();
			snapshot.items = (DataPayload[])ParcelHelper.readArray(loader, parcel);
			return snapshot;
		}

		@Override
		public final LayoutSnapshot[] newArray(int size)
		{
			return new LayoutSnapshot[size];
		}
	};

	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		// Neither payload carries a null marker, so start and end must both be set before writing.
		start.writeToParcel(parcel, flags);
		end.writeToParcel(parcel, flags);
		ParcelHelper.writeArray(parcel, items, flags, true);
	}
}
