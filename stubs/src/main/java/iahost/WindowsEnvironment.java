/*
 * Stand-in for InstallShield's SystemUtilService (not available here): a small store of Windows
 * environment variables, one properties file a scope (1 user, 2 system) in a folder, so that
 * what custom code sets or deletes stays there for the next run to read.
 */
package iahost;

import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class WindowsEnvironment implements SystemUtilService {
    private final File folder;

    public WindowsEnvironment(File folder) {
        this.folder = folder;
    }

    private File file(int scope) {
        return new File(folder, "windows-env-" + (scope == 2 ? "system" : "user") + ".properties");
    }

    private Properties load(int scope) throws IOException {
        Properties values = new Properties();
        if (file(scope).isFile()) {
            InputStream in = new FileInputStream(file(scope));
            values.load(in);
            in.close();
        }
        return values;
    }

    private void store(int scope, Properties values) throws IOException {
        folder.mkdirs();
        OutputStream out = new FileOutputStream(file(scope));
        values.store(out, "Windows environment variables, written by " + IAHost.VERSION);
        out.close();
    }

    /** The stored name that equals NAME but for case, as Windows compares them; else NAME. */
    private static String key(Properties values, String name) {
        for (String stored : values.stringPropertyNames()) {
            if (stored.equalsIgnoreCase(name)) {
                return stored;
            }
        }
        return name;
    }

    public String getRawEnvironmentVariable(String name, int scope) throws IOException {
        Properties values = load(scope);
        return values.getProperty(key(values, name));
    }

    public void deleteEnvironmentVariable(String name, int scope) throws IOException {
        Properties values = load(scope);
        values.remove(key(values, name));
        store(scope, values);
    }

    public void setEnvironmentVariable(String name, String value, int scope) throws IOException {
        Properties values = load(scope);
        values.remove(key(values, name));
        values.setProperty(name, value);
        store(scope, values);
    }
}
