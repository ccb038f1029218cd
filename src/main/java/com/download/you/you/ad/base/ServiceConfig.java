/*
 * A plain holder for one server entry's address, port, password, method and rate, with a getter
 * and setter for each field. It has no logic of its own, so callers do any parsing or checking of
 * these values.
 */
package com.download.you.you.ad.base;

/**
 * One VPN server of the service config. rate is the cumulative threshold (1 to 10) that
 * MainActivity.foundLocation draws against.
 */
public class ServiceConfig {
    private String ip;
    private int remotePort;
    private String password;
    private String method;
    /**
     * No range check is made here, so a value outside 1 to 10 is stored as given.
     */
    private int rate;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
