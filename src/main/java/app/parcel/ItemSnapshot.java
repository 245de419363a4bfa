/*
 * Carries a title, a style payload and an array of data payloads through a Parcel. writeToParcel
 * writes title, then style, then entries, and CREATOR reads them back in that same order, so the
 * two sequences must change together.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import payload.ArrayPayload;
import payload.DataPayload;

import app.remote.ParcelHelper;

public final class ItemSnapshot implements Parcelable
{
	public DataPayload[] entries;
	public boolean flagged;
	public ArrayPayload style;
	public long stamp;
	public String title;
	
	@Override
	public final int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<ItemSnapshot> CREATOR = new Parcelable.Creator<ItemSnapshot>()
	{
		@Override
		public final ItemSnapshot createFromParcel(Parcel parcel)
		{
			ItemSnapshot snapshot = new ItemSnapshot();
			snapshot.title = parcel.readString();
			// Style is rebuilt in place by ArrayPayload's own creator and has no presence marker,
			// so writeToParcel needs style to be non-null.
			snapshot.style = ArrayPayload.CREATOR.createFromParcel(parcel);
			ClassLoader loader = ItemSnapshot.class.getClassLoader();
			snapshot.entries = (DataPayload[])ParcelHelper.readArray(loader, parcel);
			return snapshot;
		}
		
		@Override
		public final ItemSnapshot[] newArray(int size)
		{
			return new ItemSnapshot[size];
		}
	};
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(title);
		style.writeToParcel(parcel, flags);
		// The long returned by writeArray is kept in stamp; createFromParcel reads nothing for
		// stamp, so a rebuilt snapshot keeps its default of 0.
		stamp = ParcelHelper.writeArray(parcel, entries, flags, true);
	}
	
}
