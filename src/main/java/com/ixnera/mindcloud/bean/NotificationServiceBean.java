/*
 * Holds a notification server's IP and port, a hub URL and a TryTime count, with getters, setters
 * and a toString that lists all four.
 */
package com.ixnera.mindcloud.bean;

public class NotificationServiceBean {
    private String NServerIP;
    private int NServerPort;
    private String HubUrl;
    private int TryTime;

    public String getNServerIP() {
        return NServerIP;
    }

    /**
     * These setters assign through this because the parameter has the same name as the field;
     * without it the assignment would change only the parameter.
     */
    public void setNServerIP(String NServerIP) {
        this.NServerIP = NServerIP;
    }

    public int getNServerPort() {
        return NServerPort;
    }

    public void setNServerPort(int NServerPort) {
        this.NServerPort = NServerPort;
    }

    public String getHubUrl() {
        return HubUrl;
    }

    public void setHubUrl(String HubUrl) {
        this.HubUrl = HubUrl;
    }

    public int getTryTime() {
        return TryTime;
    }

    public void setTryTime(int tryTime) {
        TryTime = tryTime;
    }

    @Override
    public String toString() {
        return "NotificationServiceBean [NServerIP=" + NServerIP + ", NServerPort=" + NServerPort + ", HubUrl="
                + HubUrl + ", TryTime=" + TryTime + "]";
    }
}
