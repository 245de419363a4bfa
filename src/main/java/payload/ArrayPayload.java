/*
 * Carries a label, an array of strings and a note across a Parcel. createFromParcel reads the
 * three values in the same order that writeToParcel writes them: label, items, note.
 */
package payload;

import android.os.Parcel;
import android.os.Parcelable;

public final class ArrayPayload extends BasePayload implements Parcelable {
    /**
     * Builds the payload with its no-argument constructor, then fills the fields straight from the
     * Parcel.
     */
    public static final Creator<ArrayPayload> CREATOR = new Creator() {
        @Override
        public ArrayPayload createFromParcel(Parcel parcel) {
            ArrayPayload arrayPayload = new ArrayPayload();
            arrayPayload.label = parcel.readString();
            arrayPayload.items = parcel.createStringArray();
            arrayPayload.note = parcel.readString();
            return arrayPayload;
        }

        @Override
        public ArrayPayload[] newArray(int size) {
            return new ArrayPayload[size];
        }
    };
    public String[] items;
    public String note;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeStringArray(this.items);
        parcel.writeString(this.note);
    }
}
