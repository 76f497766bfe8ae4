/*
 * Holds an item's address as nine string levels, from country down to landmark, and can move
 * through a Parcel. Gson fills it by the @SerializedName keys. Because there is a no-arg
 * constructor, fields missing from the json keep their "" default. The Parcel constructor and
 * writeToParcel must read and write the nine strings in the same order, or values land in the
 * wrong level.
 */
package com.zalvono.moments.model.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Geocoded address of an item, from the "address" block of the item additional. Every level may be
 * empty.
 */
public class Address implements Parcelable {
    /**
     * The "" default holds only for keys absent from the json; a key with a json null sets the
     * field to null.
     */
    @SerializedName("country")
    private String country = "";
    @SerializedName("state")
    private String state = "";
    @SerializedName("county")
    private String county = "";
    @SerializedName("city")
    private String city = "";
    @SerializedName("town")
    private String town = "";
    @SerializedName("district")
    private String district = "";
    @SerializedName("village")
    private String village = "";
    @SerializedName("route")
    private String route = "";
    @SerializedName("landmark")
    private String landmark = "";

    /**
     * Every level is "" in the result.
     */
    public static Address getEmptyAddress() {
        return new Address();
    }

    /**
     * Private so outside code gets an empty address only through getEmptyAddress; Gson can still
     * use it by reflection.
     */
    private Address() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Address(Parcel in) {
        country = in.readString();
        state = in.readString();
        county = in.readString();
        city = in.readString();
        town = in.readString();
        district = in.readString();
        village = in.readString();
        route = in.readString();
        landmark = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class has to be written here and read in Address(Parcel) at the
        // same position.
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(county);
        dest.writeString(city);
        dest.writeString(town);
        dest.writeString(district);
        dest.writeString(village);
        dest.writeString(route);
        dest.writeString(landmark);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getCounty() {
        return county;
    }

    public String getCity() {
        return city;
    }

    public String getTown() {
        return town;
    }

    public String getDistrict() {
        return district;
    }

    public String getVillage() {
        return village;
    }

    public String getRoute() {
        return route;
    }

    public String getLandmark() {
        return landmark;
    }
}
