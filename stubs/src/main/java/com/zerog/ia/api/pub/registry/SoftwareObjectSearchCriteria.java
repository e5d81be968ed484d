/* Stand-in for InstallAnywhere's product registry API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub.registry;

public class SoftwareObjectSearchCriteria {
    // read by the stand-in's registry (ZeroGRegistry)
    String uniqueID;
    String location;

    public void setUniqueID(String id) {
        uniqueID = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
