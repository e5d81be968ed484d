/* Stand-in for InstallAnywhere's product registry API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub.registry;

public interface Product {
    String getLocation();
    String getName();
}
