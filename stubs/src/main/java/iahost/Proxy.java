/*
 * Stand-in for InstallAnywhere's proxies (the host is not available here): one object serves as
 * InstallerProxy, UninstallerProxy, CustomCodePanelProxy, CustomCodeConsoleProxy, ResourceAccess
 * and I18NAccess over one table of installer variables, and hands out the host's services.
 */
package iahost;

import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.I18NAccess;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.ResourceAccess;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class Proxy implements InstallerProxy, UninstallerProxy, CustomCodePanelProxy,
        CustomCodeConsoleProxy, ResourceAccess, I18NAccess {
    private static final Pattern VARIABLE_NAME = Pattern.compile("[A-Za-z0-9_.\\-]+|/|;");

    final Map<String, String> variables = new HashMap<String, String>();
    final Map<Class, Object> services = new HashMap<Class, Object>();
    final InstallLog installLog = new InstallLog();
    private final Properties texts = new Properties();
    String currentClass = "";
    private DataOutputStream logOutput;

    public Proxy() {
        try {
            InputStream in = Proxy.class.getResourceAsStream("IAHostTexts.properties");
            texts.load(in);
            in.close();
        } catch (Exception e) {
            System.err.println("IAHost: no installer texts: " + e);
        }
    }

    /** NAME for NAME or $NAME$. */
    static String bareName(String name) {
        if (name.length() > 1 && name.startsWith("$") && name.endsWith("$")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    public String substitute(String text) {
        return substitute(text, 0);
    }

    private String substitute(String text, int depth) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf('$', i);
            int end = start < 0 ? -1 : text.indexOf('$', start + 1);
            if (end < 0) {
                out.append(text.substring(i));
                break;
            }
            String name = text.substring(start + 1, end);
            if (!VARIABLE_NAME.matcher(name).matches()) {
                out.append(text, i, start + 1);
                i = start + 1;
                continue;
            }
            out.append(text, i, start);
            String value = value(name);
            out.append(depth < 20 ? substitute(value, depth + 1) : value);
            i = end + 1;
        }
        return out.toString();
    }

    private String value(String name) {
        String value = name.equals("/") ? File.separator : name.equals(";") ? File.pathSeparator : variables.get(name);
        if (value == null && (name.equals("INSTALL_SUCCESS") || name.equals("UNINSTALL_SUCCESS"))) {
            value = installLog.status();
        }
        return value == null ? "" : value;
    }

    public Object getVariable(String name) {
        return value(bareName(name));
    }

    public void setVariable(String name, Object value) {
        variables.put(bareName(name), String.valueOf(value));
    }

    public Object getService(Class service) {
        return services.get(service);
    }

    public void abortInstallation(int exitCode) {
        System.err.println("IAHost: " + currentClass + " aborted the installation with exit code " + exitCode);
        System.exit(exitCode);
    }

    /** Where a custom code class's install log, read back at uninstall, is kept. */
    private File logFile() {
        return new File(substitute("$USER_INSTALL_DIR$") + File.separator + "uninstall",
                currentClass + ".log");
    }

    public DataOutput getLogOutput() {
        if (logOutput == null) {
            try {
                logFile().getParentFile().mkdirs();
                logOutput = new DataOutputStream(new FileOutputStream(logFile()));
            } catch (IOException e) {
                System.err.println("IAHost: can't write " + logFile() + ": " + e);
                logOutput = new DataOutputStream(new ByteArrayOutputStream());
            }
        }
        return logOutput;
    }

    /** Ends the current class's install log. */
    void closeLogOutput() throws IOException {
        if (logOutput != null) {
            logOutput.close();
            logOutput = null;
        }
    }

    public DataInput getLogInput() {
        try {
            return new DataInputStream(new FileInputStream(logFile()));
        } catch (IOException e) {
            return new DataInputStream(new ByteArrayInputStream(new byte[0]));
        }
    }

    public URL getResource(String name) {
        return Proxy.class.getClassLoader().getResource(name.startsWith("/") ? name.substring(1) : name);
    }

    public File saveURLContentToFile(URL url) {
        try {
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            File file = File.createTempFile("resource", "-" + name, new File(substitute("$INSTALLER_TEMP_DIR$")));
            InputStream in = url.openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return file;
        } catch (Exception e) {
            System.err.println("IAHost: can't save " + url + ": " + e);
            return null;
        }
    }

    public String getValue(String key) {
        return texts.getProperty(key, key);
    }
}
