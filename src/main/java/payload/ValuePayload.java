/*
 * Carries a label, a kind string and a count across a Parcel. createFromParcel reads them in the
 * same order that writeToParcel writes them: label, kind, count.
 */
package payload;

import android.os.Parcel;
import android.os.Parcelable;

public final class ValuePayload extends BasePayload implements Parcelable {
    /**
     * Creates an empty payload, then assigns each field from the Parcel in write order.
     */
    public static final Creator<ValuePayload> CREATOR = new Creator() {
        @Override
        public ValuePayload createFromParcel(Parcel parcel) {
            ValuePayload valuePayload = new ValuePayload();
            valuePayload.label = parcel.readString();
            valuePayload.kind = parcel.readString();
            valuePayload.count = parcel.readInt();
            return valuePayload;
        }

        @Override
        public ValuePayload[] newArray(int size) {
            return new ValuePayload[size];
        }
    };
    public String kind;
    public int count;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeString(this.kind);
        parcel.writeInt(this.count);
    }
}
