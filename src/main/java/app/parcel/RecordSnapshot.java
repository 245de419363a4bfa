/*
 * Parcels a record made of a count, an optional label, optional tags, a timestamp and a payload
 * object. writeToParcel and createFromParcel share one field order (count, label, tags, timestamp,
 * payload) that differs from the declaration order. Label and tags are each preceded by an int
 * marker, while payload is handed to ParcelHelper with no marker.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import payload.DataPayload;

import app.remote.ParcelHelper;

public final class RecordSnapshot implements Parcelable
{
	public int count;
	public String label;
	public Object payload;
	public long timestamp;
	public DataPayload[] tags;
	
	@Override
	public final int describeContents()
	{
		return 0;
	}
	
	public static final Parcelable.Creator<RecordSnapshot> CREATOR = new Parcelable.Creator<RecordSnapshot>()
	{
		@Override
		public final RecordSnapshot createFromParcel(Parcel parcel)
		{
			RecordSnapshot record = new RecordSnapshot();
			record.count = parcel.readInt();
			// A leading 0 marks a present value, 1 an absent one
			if (parcel.readInt() == 0)
			{
				record.label = parcel.readString();
			}
			// When this marker is 1, tags stays null and nothing more is read for it, so the next
			// value read is the timestamp.
			if (parcel.readInt() == 0)
			{
				ClassLoader loader = RecordSnapshot.class.getClassLoader();
				record.tags = (DataPayload[])ParcelHelper.readArray(loader, parcel);
			}
			record.timestamp = parcel.readLong();
			ClassLoader loader = RecordSnapshot.class.getClassLoader();
			record.payload = ParcelHelper.readArray(loader, parcel);
			return record;
		}
		
		@Override
		public final RecordSnapshot[] newArray(int size)
		{
			return new RecordSnapshot[size];
		}
		
	};
	
	/**
	 * True for any non-zero count, negative ones included.
	 */
	public final boolean hasCount()
	{
		return count != 0;
	}
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(count);
		if (label != null)
		{
			parcel.writeInt(0);
			parcel.writeString(label);
		}
		else
		{
			parcel.writeInt(1);
		}
		if (tags != null)
		{
			parcel.writeInt(0);
			ParcelHelper.writeArray(parcel, tags, flags, true);
		}
		else
		{
			parcel.writeInt(1);
		}
		parcel.writeLong(timestamp);
		ParcelHelper.writeArray(parcel, payload, flags, true);
	}
	
}
