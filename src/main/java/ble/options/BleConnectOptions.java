/*
 * Holds the retry counts and timeouts for a BLE connection and for the service discovery after it,
 * and carries them across a Parcel. Values come either from a Builder or from a Parcel. The
 * constructor that reads a Parcel must read the fields in exactly the order that writeToParcel
 * writes them.
 */
package ble.options;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringBuilders;

public final class BleConnectOptions implements Parcelable {
    /**
     * Rebuilds an instance through the Parcel constructor, so the read order there has to match
     * writeToParcel.
     */
    public static final Parcelable.Creator<BleConnectOptions> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new BleConnectOptions(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new BleConnectOptions[i];
        }
    };
    public int connectRetry;
    public int connectTimeout;
    public int serviceDiscoverRetry;
    public int serviceDiscoverTimeout;

    /**
     * Mutable holder of the starting values: no retries and 30000 for each timeout, with the unit
     * set by whoever reads the options.
     */
    public static final class Builder {
        public int connectRetry = 0;
        public int serviceDiscoverRetry = 0;
        public int connectTimeout = 30000;
        public int serviceDiscoverTimeout = 30000;
    }

    /**
     * Copies each Builder field once; later changes to the builder do not reach this instance.
     */
    public BleConnectOptions(Builder builder) {
        this.connectRetry = builder.connectRetry;
        this.serviceDiscoverRetry = builder.serviceDiscoverRetry;
        this.connectTimeout = builder.connectTimeout;
        this.serviceDiscoverTimeout = builder.serviceDiscoverTimeout;
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    public final String toString() {
        StringBuilder builder = StringBuilders.newBuilder("BleConnectOptions{connectRetry=");
        builder.append(this.connectRetry);
        builder.append(", serviceDiscoverRetry=");
        builder.append(this.serviceDiscoverRetry);
        builder.append(", connectTimeout=");
        builder.append(this.connectTimeout);
        builder.append(", serviceDiscoverTimeout=");
        builder.append(this.serviceDiscoverTimeout);
        builder.append('}');
        return builder.toString();
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.connectRetry);
        parcel.writeInt(this.serviceDiscoverRetry);
        parcel.writeInt(this.connectTimeout);
        parcel.writeInt(this.serviceDiscoverTimeout);
    }

    /**
     * Reads the four ints in the same order that writeToParcel writes them. A mismatch would
     * silently swap values, for example a retry count ending up as a timeout.
     */
    public BleConnectOptions(Parcel parcel) {
        this.connectRetry = parcel.readInt();
        this.serviceDiscoverRetry = parcel.readInt();
        this.connectTimeout = parcel.readInt();
        this.serviceDiscoverTimeout = parcel.readInt();
    }
}
