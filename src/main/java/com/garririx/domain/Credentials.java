/*
 * Mutable holder for one login's uid and key, plus an optional email, MAC address and service
 * type; isValid checks only uid and key, so the other fields may be left unset.
 */
package com.garririx.domain;

import com.garririx.platform.LoginManager;

public class Credentials {

    private String uid;
    private String key;
    /**
     * Starts as an empty string rather than null, so callers get a string back even if it is never
     * set.
     */
    private String macAddress = "";
    private String email;
    private LoginManager.ServiceType type;

    public Credentials() {
    }

    public Credentials(String uid, String key) {
        this.uid = uid;
        this.key = key;
    }

    public String getEmail() {
        return email;
    }

    public String getKey() {
        return key;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public LoginManager.ServiceType getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public boolean isValid() {
        return uid != null && key != null;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setType(LoginManager.ServiceType type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
