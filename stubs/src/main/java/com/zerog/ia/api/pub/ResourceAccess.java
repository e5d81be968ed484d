/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

import java.io.File;
import java.net.URL;

public interface ResourceAccess {
    URL getResource(String name);
    File saveURLContentToFile(URL url);
}
