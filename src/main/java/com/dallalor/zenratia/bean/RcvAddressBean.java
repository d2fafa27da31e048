/*
 * Holds one delivery address and can be passed between Android components as a Parcelable:
 * writeToParcel flattens the fields into a Parcel and CREATOR rebuilds an instance through the
 * protected Parcel constructor. Both sides handle the same eleven fields in one fixed order, ten
 * strings plus the int isDefault in seventh place. A field added to one side must be added at the
 * same position on the other.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RcvAddressBean implements Parcelable {

    public String ID;
    public String name;
    public String tel;
    public String area;
    public String areaID;
    public String address;
    /**
     * A newly constructed bean starts at 2, while a bean rebuilt from a Parcel takes whatever
     * value was written.
     */
    public int isDefault = 2;
    public String addressAll;
    public String receiveProvinceID;
    public String receiveCityID;
    public String receiveDistrictID;

    public RcvAddressBean(){
    }
    public String receiveFullAddress;
    public String receiveName;
    public String receiveTelephone;
    public String receiveAddress;
    public ArrayList<DistrictBean> areaNews;

    /**
     * Reads strictly in the order writeToParcel writes; one field out of place shifts every later
     * value.
     */
    protected RcvAddressBean(Parcel in) {
        ID = in.readString();
        name = in.readString();
        tel = in.readString();
        area = in.readString();
        areaID = in.readString();
        address = in.readString();
        isDefault = in.readInt();
        addressAll = in.readString();
        receiveProvinceID = in.readString();
        receiveCityID = in.readString();
        receiveDistrictID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeString(tel);
        dest.writeString(area);
        dest.writeString(areaID);
        dest.writeString(address);
        // Written with writeInt, so the constructor must read it back with readInt at this same
        // position.
        dest.writeInt(isDefault);
        dest.writeString(addressAll);
        dest.writeString(receiveProvinceID);
        dest.writeString(receiveCityID);
        dest.writeString(receiveDistrictID);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    public static final Creator<RcvAddressBean> CREATOR = new Creator<RcvAddressBean>() {
        @Override
        public RcvAddressBean createFromParcel(Parcel in) {
            return new RcvAddressBean(in);
        }

        @Override
        public RcvAddressBean[] newArray(int size) {
            // Lets Android allocate typed arrays when it unparcels lists of addresses.
            return new RcvAddressBean[size];
        }
    };
}
