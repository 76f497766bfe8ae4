/*
 * Bundle of login inputs (base URL, typed address, account, password, OTP code and trust-device
 * choice) assembled through the nested Builder and passable between Android components as a
 * Parcelable. The Builder collects values in any order, and build copies them into a new instance
 * that exposes only getters. Only the base URL, account and password cross a Parcel; after
 * unparceling, the address and OTP code are null and the trust flag is false.
 */
package com.zalvono.moments.network;

import android.os.Parcel;
import android.os.Parcelable;

import okhttp3.HttpUrl;

public class MyAccount implements Parcelable {
    private HttpUrl baseUrl;
    private String userInputAddress;
    private String account;
    private String password;
    private String otpCode;
    private boolean trustDevice;

    /**
     * Copies the builder's current values, so later builder calls do not change this instance.
     */
    private MyAccount(Builder builder) {
        baseUrl = builder.baseUrl;
        userInputAddress = builder.userInputAddress;
        account = builder.account;
        password = builder.password;
        otpCode = builder.otpCode;
        trustDevice = builder.trustDevice;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public HttpUrl getBaseUrl() {
        return baseUrl;
    }

    public String getUserInputAddress() {
        return userInputAddress;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public boolean isTrustDevice() {
        return trustDevice;
    }

    // Parcelable
    private MyAccount(Parcel in) {
        baseUrl = HttpUrl.parse(in.readString());
        account = in.readString();
        password = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // baseUrl must be non-null here, because its string form is written first; the reading
        // side restores it through HttpUrl.parse.
        dest.writeString(baseUrl.toString());
        dest.writeString(account);
        dest.writeString(password);
    }

    /**
     * Required by the Parcelable contract to rebuild instances from a Parcel and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<MyAccount> CREATOR = new Parcelable.Creator<MyAccount>() {
        public MyAccount createFromParcel(Parcel in) {
            return new MyAccount(in);
        }

        public MyAccount[] newArray(int size) {
            return new MyAccount[size];
        }
    };

    // Builder
    public static class Builder {
        /**
         * Builder fields start null or false, and any setter left uncalled passes that default
         * into the built account.
         */
        private HttpUrl baseUrl;
        private String userInputAddress;
        private String account;
        private String password;
        private String otpCode;
        private boolean trustDevice;

        public Builder baseUrl(HttpUrl baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder userInputAddress(String userInputAddress) {
            this.userInputAddress = userInputAddress;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder otpCode(String otpCode) {
            this.otpCode = otpCode;
            return this;
        }

        public Builder trustDevice(boolean trustDevice) {
            this.trustDevice = trustDevice;
            return this;
        }

        /**
         * Each call creates a new MyAccount from the current values, so one builder can produce
         * several accounts.
         */
        public MyAccount build() {
            return new MyAccount(this);
        }
    }
}
