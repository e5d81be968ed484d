/*
 * Stand-in for InstallAnywhere's install log (CustomError): collects the messages and errors
 * of custom code, writes them to stderr on log(), and keeps the worst severity logged.
 */
package iahost;

import com.zerog.ia.api.pub.CustomError;

public class InstallLog implements CustomError {
    private final StringBuilder pending = new StringBuilder();
    private int worst = 0; // 98 warning, 97 non-fatal error, 96 fatal error: lower is worse

    public void appendMessage(String message) {
        pending.append(message).append(System.getProperty("line.separator"));
    }

    public void appendError(String message, int severity) {
        if (worst == 0 || severity < worst) {
            worst = severity;
        }
        pending.append("Error (").append(severity).append("): ").append(message)
                .append(System.getProperty("line.separator"));
    }

    public void log() {
        System.err.print("[install log] " + pending);
        pending.setLength(0);
    }

    /** The value of $INSTALL_SUCCESS$ / $UNINSTALL_SUCCESS$ for what has been logged so far. */
    String status() {
        switch (worst) {
            case 96: return "FATAL_ERROR";
            case 97: return "NONFATAL_ERROR";
            case 98: return "WARNING";
            default: return "SUCCESS";
        }
    }
}
