/*
 * Holds one device's IP, version, type, model and a selection flag, and lets it be passed between
 * Android components as a Parcelable. writeToParcel and readFromParcel must keep the same field
 * order: IP string, version and type widened to int, then model. The selection flag is not
 * written, so a copy rebuilt through CREATOR starts with it false.
 */
package com.selnolix.service;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfo implements Parcelable {

    private String devIp;
    private short  devVersion;
    private short  devType;
    private boolean isSelect;
    private String  devModel;

    public String getIp() {
        return devIp;
    }

    public void setIp(String devIp) {
        this.devIp = devIp;
    }

    public String getModel() {
        return devModel;
    }

    public void setModel(String devModel) {
        this.devModel = devModel;
    }

    public short getVersion() {
        return devVersion;
    }

    public void setVersion(short devVersion) {
        this.devVersion = devVersion;
    }

    public short getType() {
        return devType;
    }

    public void setType(short devType) {
        this.devType = devType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public DeviceInfo(String devIp, short devVersion, short devType, String devModel) {
        super();
        this.devIp = devIp;
        this.devVersion = devVersion;
        this.devType = devType;
        this.devModel = devModel;
        setSelect(false);
    }

    private DeviceInfo(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(devIp);
        // Shorts go out as ints; readFromParcel narrows them back with a cast, which gives the
        // same value because each one began as a short.
        out.writeInt(devVersion);
        out.writeInt(devType);
        out.writeString(devModel);
    }

    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; swapping two reads would shift values, for
     * example putting the model text into the IP field.
     */
    public void readFromParcel(Parcel in) {
        devIp = in.readString();
        devVersion = (short)in.readInt();
        devType = (short)in.readInt();
        devModel = in.readString();

    }
}
