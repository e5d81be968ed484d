/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
