/*
 * Carries a label, an int type, an optional key, an optional binder and an arbitrary data object
 * across a Parcel. setData stores an object and sets the label to its class name. When type is 1
 * it keeps only an empty object of the same kind, so type must be set before setData is called.
 * Reading and writing share one layout, in which a 0 flag comes before each optional value that is
 * present.
 */
package payload;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.remote.ParcelHelper;

import logging.Logger;

public final class DataPayload extends BasePayload implements Parcelable {
    public static final String TAG = DataPayload.class.getSimpleName();
    public static final Parcelable.Creator<DataPayload> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public DataPayload createFromParcel(Parcel parcel) {
            DataPayload dataPayload = new DataPayload();
            dataPayload.label = parcel.readString();
            dataPayload.type = parcel.readInt();
            // A flag of 0 means a key follows; 1 means none was written, and the field stays null.
            if (parcel.readInt() == 0) {
                dataPayload.key = parcel.readString();
            }
            if (parcel.readInt() == 0) {
                dataPayload.binder = parcel.readStrongBinder();
            }
            dataPayload.data = ParcelHelper.readArray(DataPayload.class.getClassLoader(), parcel);
            return dataPayload;
        }

        @Override // android.os.Parcelable.Creator
        public DataPayload[] newArray(int i) {
            return new DataPayload[i];
        }
    };
    public IBinder binder;
    public Object data;
    public String key;
    /**
     * A value of 1 makes setData swap the given object for an empty one of the same kind.
     */
    public int type = 0;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Returns this, so calls can be chained. A null object also clears the label.
     */
    public final DataPayload setData(Object obj) {
        this.data = obj;
        if (obj == null) {
            this.label = null;
            return this;
        }
        Class<?> cls = obj.getClass();
        this.label = cls.getName();
        // Type 1 keeps only an empty instance of the same type
        if (this.type == 1) {
            if (cls.isArray()) {
                Class<?> componentType = cls.getComponentType();
                String name = cls.getName();
                Object original = this.data;
                // Arrays are replaced with a new array that has the same component type and
                // length, filled with default values; for example int[3] becomes three zeros. The
                // name checks pick the right primitive cast to read the length; every other array
                // is read as Object[].
                this.data = Array.newInstance(componentType, !name.equals("[B") ? !name.equals("[C") ? !name.equals("[D") ? !name.equals("[F") ? !name.equals("[I") ? !name.equals("[J") ? !name.equals("[S") ? !name.equals("[Z") ? ((Object[]) original).length : ((boolean[]) original).length : ((short[]) original).length : ((long[]) original).length : ((int[]) original).length : ((float[]) original).length : ((double[]) original).length : ((char[]) original).length : ((byte[]) original).length);
            } else if (List.class.isAssignableFrom(cls)) {
                this.data = new ArrayList();
            } else if (Map.class.isAssignableFrom(cls)) {
                this.data = new HashMap();
            } else {
                // Other types need a no-argument declared constructor. If creating the instance
                // fails, the error is logged and the original object stays in data.
                try {
                    this.data = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                } catch (Exception e) {
                    Logger.error(TAG, "[setData][newInstance]", e);
                }
            }
        }
        return this;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeInt(this.type);
        // The 0 or 1 flags let createFromParcel know whether a key or binder follows. The order
        // must stay label, type, key, binder, data.
        if (this.key != null) {
            parcel.writeInt(0);
            parcel.writeString(this.key);
        } else {
            parcel.writeInt(1);
        }
        if (this.binder != null) {
            parcel.writeInt(0);
            parcel.writeStrongBinder(this.binder);
        } else {
            parcel.writeInt(1);
        }
        ParcelHelper.writeArray(parcel, this.data, flags, false);
    }
}
