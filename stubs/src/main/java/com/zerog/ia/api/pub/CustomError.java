/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

public interface CustomError {
    void appendMessage(String message);
    void appendError(String message, int severity);
    void log();
}
