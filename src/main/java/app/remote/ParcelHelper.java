package app.remote;

import android.os.Parcel;

import java.lang.reflect.Array;

/**
 * Writes any value Parcel.writeValue takes, and keeps the element class of object arrays, so an
 * array such as DataPayload[] comes back with its own type.
 */
public final class ParcelHelper {
    private static final int PLAIN = 0;
    private static final int OBJECT_ARRAY = 1;

    /**
     * Returns the number of bytes written when measure is set, else 0.
     */
    public static long writeArray(Parcel parcel, Object value, int flags, boolean measure) {
        int start = parcel.dataPosition();
        Class<?> type = value == null ? null : value.getClass();
        if (type != null && type.isArray() && !type.getComponentType().isPrimitive()) {
            parcel.writeInt(OBJECT_ARRAY);
            parcel.writeString(type.getComponentType().getName());
            int length = Array.getLength(value);
            parcel.writeInt(length);
            for (int i = 0; i < length; i++) {
                parcel.writeValue(Array.get(value, i));
            }
        } else {
            parcel.writeInt(PLAIN);
            parcel.writeValue(value);
        }
        return measure ? parcel.dataPosition() - start : 0L;
    }

    public static Object readArray(ClassLoader loader, Parcel parcel) {
        if (parcel.readInt() != OBJECT_ARRAY) {
            return parcel.readValue(loader);
        }
        String componentName = parcel.readString();
        int length = parcel.readInt();
        Class<?> componentType;
        try {
            componentType = Class.forName(componentName, false, loader);
        } catch (ClassNotFoundException e) {
            componentType = Object.class;
        }
        Object array = Array.newInstance(componentType, length);
        for (int i = 0; i < length; i++) {
            Array.set(array, i, parcel.readValue(loader));
        }
        return array;
    }
}
