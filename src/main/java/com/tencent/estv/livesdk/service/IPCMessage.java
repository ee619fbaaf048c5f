/*
 * Carries one plugin request across the process boundary as a Parcelable. writeToParcel and
 * CREATOR must keep the same field order: method, param, then bytes.
 */
package com.tencent.estv.livesdk.service;

import android.os.Parcel;
import android.os.Parcelable;

/** A plugin's call into the game's process: method, param and bytes. */
public class IPCMessage implements Parcelable {
    public String method;
    public String param;
    public byte[] bytes;

    public IPCMessage(String method, String param, byte[] bytes) {
        this.method = method;
        this.param = param;
        this.bytes = bytes;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(method);
        dest.writeString(param);
        // writeByteArray accepts null, and createByteArray then reads back null.
        dest.writeByteArray(bytes);
    }

    public static final Creator<IPCMessage> CREATOR = new Creator<IPCMessage>() {
        @Override
        public IPCMessage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads match the write order;
            // reordering them would swap method and param.
            return new IPCMessage(in.readString(), in.readString(), in.createByteArray());
        }

        @Override
        public IPCMessage[] newArray(int size) {
            return new IPCMessage[size];
        }
    };
}
