/* Stand-in for InstallAnywhere's custom code API (the host is not available here); only the members the SybInstall code calls. */
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess {
    Frame getFrame();
    void setNextButtonEnabled(boolean enabled);
    void setNextButtonVisible(boolean visible);
    void setPreviousButtonEnabled(boolean enabled);
    void setPreviousButtonVisible(boolean visible);
    void goNext();
    void goPrevious();
}
