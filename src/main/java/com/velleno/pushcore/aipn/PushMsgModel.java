/*
 * Holds eight string fields, among them a device id, action, agent, token and error code, and lets
 * Android pass the object between components through Parcelable. Parcel returns strings by
 * position, so writeToParcel and the Parcel constructor must handle fields in the same order.
 * CREATOR is what the platform calls to rebuild an instance from a Parcel. The getters and setters
 * do no checking, so any field may be null.
 */
package com.velleno.pushcore.aipn;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgModel implements Parcelable {

    private String did;
    private String action;
    private String agent;
    private String token;
    private String subKey;
    private String errorCode;
    private String nultiChannelStatus;
    private String localLog;

    /**
     * Reads fields in exactly the order writeToParcel writes them. nultiChannelStatus is not read,
     * so it is null on a rebuilt copy.
     */
    public PushMsgModel(Parcel in) {
        did = in.readString();
        action = in.readString();
        agent = in.readString();
        token = in.readString();
        subKey = in.readString();
        errorCode = in.readString();
        localLog = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If a field is added, it must go at the same position here and in the Parcel constructor,
        // or every later field shifts.
        dest.writeString(did);
        dest.writeString(action);
        dest.writeString(agent);
        dest.writeString(token);
        dest.writeString(subKey);
        dest.writeString(errorCode);
        dest.writeString(localLog);

    }

    public static final Creator<PushMsgModel> CREATOR = new Creator<PushMsgModel>() {
        @Override
        public PushMsgModel createFromParcel(Parcel in) {
            return new PushMsgModel(in);
        }

        @Override
        public PushMsgModel[] newArray(int size) {
            return new PushMsgModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Used when an instance is built up through setters rather than read from a Parcel.
     */
    public PushMsgModel() {}

    public String getAction() {
        return action;
    }

    public String getAgent() {
        return agent;
    }

    public String getDid() {
        return did;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getLocalLog() {
        return localLog;
    }

    public String getNultiChannelStatus() {
        return nultiChannelStatus;
    }

    public String getSubKey() {
        return subKey;
    }

    public String getToken() {
        return token;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setLocalLog(String localLog) {
        this.localLog = localLog;
    }

    public void setNultiChannelStatus(String nultiChannelStatus) {
        this.nultiChannelStatus = nultiChannelStatus;
    }

    public void setSubKey(String subKey) {
        this.subKey = subKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
