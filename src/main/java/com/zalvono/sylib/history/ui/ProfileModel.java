/*
 * Holds one saved profile: its row type, display name, address, HTTP and HTTPS admin ports,
 * account, password and an HTTPS flag. Each setter assigns only when the new value differs (by
 * reference for strings), which leaves the same state as a plain assignment. Equality and hashing
 * use only name, address and both ports. Two profiles that differ only in account, password, type
 * or HTTPS flag therefore count as equal, and the adapter's list removal matches entries this way.
 */
package com.zalvono.sylib.history.ui;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ProfileModel {
    private ProfileActivity.ProfileType type;
    private String name;
    private String address;
    private long adminHttpPort;
    private long adminHttpsPort;
    private String account;
    private String password;
    private boolean isHttps;

    /*---------------------------------------------------
        Public Method
      ---------------------------------------------------*/
    public ProfileActivity.ProfileType getType() {
        return type;
    }

    public void setType(ProfileActivity.ProfileType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (this.name != name) {
            this.name = name;
        }
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        if (this.address != address) {
            this.address = address;
        }
    }

    public long getAdminHttpPort() {
        return adminHttpPort;
    }

    public void setAdminHttpPort(long adminHttpPort) {
        if (this.adminHttpPort != adminHttpPort) {
            this.adminHttpPort = adminHttpPort;
        }
    }

    public long getAdminHttpsPort() {
        return adminHttpsPort;
    }

    public void setAdminHttpsPort(long adminHttpsPort) {
        if (this.adminHttpsPort != adminHttpsPort) {
            this.adminHttpsPort = adminHttpsPort;
        }
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        if (this.account != account) {
            this.account = account;
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if (this.password != password) {
            this.password = password;
        }
    }

    public boolean isHttps() {
        return isHttps;
    }

    public void setHttps(boolean isHttps) {
        if (this.isHttps != isHttps) {
            this.isHttps = isHttps;
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals compares, so equal profiles always share a hash; 17
        // and 31 are the builder's odd seed and multiplier.
        return new HashCodeBuilder(17, 31)
                .append(name)
                .append(address)
                .append(adminHttpPort)
                .append(adminHttpsPort)
                .hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // isAssignableFrom accepts ProfileModel and any subclass; null or any other class gives
        // false.
        if ((obj != null) && ProfileModel.class.isAssignableFrom(obj.getClass())) {
            final ProfileModel model = (ProfileModel) obj;
            result =
                    new EqualsBuilder()
                            .append(name, model.getName())
                            .append(address, model.getAddress())
                            .append(adminHttpPort, model.getAdminHttpPort())
                            .append(adminHttpsPort, model.getAdminHttpsPort())
                            .isEquals();
        }
        return result;
    }
}
