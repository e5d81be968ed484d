/* Stand-in for the SyLAPI licence API (Sybase's SySAM library is not available here); only the members the SybInstall code calls. */
package com.sybase.sylapi;

public interface SyLAPIListener {
    void displayMsg(int severity, int code, String message);

    void expiryHandler(String feature, String version, String expiry, String type, int daysLeft);
}
