/*
 * Holds one city name that can be passed between Android components as a Parcelable and sorted.
 * The parcel carries only the city string, so writeToParcel and the Parcel constructor must read
 * and write the same single value.
 */
package com.dallalor.zenratia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市；按名称排序
 */
public class CityBean implements Parcelable, Comparable<CityBean> {
    public String city;

    public CityBean() {
    }

    protected CityBean(Parcel in) {
        city = in.readString();
    }

    @Override
    public int compareTo(CityBean o) {
        // A null name compares as the empty string. For example, null against "A" compares "" with
        // "A" and gives a negative result, so unnamed cities sort ahead of named ones.
        String a = city == null ? "" : city;
        String b = o.city == null ? "" : o.city;
        return a.compareTo(b);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityBean> CREATOR = new Creator<CityBean>() {
        @Override
        public CityBean createFromParcel(Parcel in) {
            return new CityBean(in);
        }

        @Override
        public CityBean[] newArray(int size) {
            return new CityBean[size];
        }
    };
}
