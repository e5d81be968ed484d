/*
 * Stand-in for an InstallAnywhere installer (the host is not available here). It runs the named
 * custom code classes in order, as one install sequence or, with -u, as the uninstall sequence:
 *
 *   java -cp <part classes>:stubs/target/classes iahost.IAHost -i silent|console|swing [-u]
 *        [-f vars.properties] [-DNAME=value ...] [-r recorded.properties] CLASS [CLASS ...]
 *
 * Actions run in every mode, console actions only with -i console, panels only with -i swing.
 */
package iahost;

import com.installshield.wizard.service.system.SystemUtilService;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.PreviousRequestException;
import com.zerog.ia.api.pub.ReplayVariableService;
import com.zerog.ia.api.pub.TextConsole;
import com.zerog.ia.api.pub.registry.ProductRegistryService;
import com.zerog.ia.api.pub.registry.ZeroGRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class IAHost {
    static final String VERSION = "InstallAnywhere stand-in (iahost) 1.0";

    final Proxy proxy = new Proxy();
    final ReplayVariables replay = new ReplayVariables();
    String mode = "silent";
    boolean uninstall = false;
    final List<Object> steps = new ArrayList<Object>();
    InstallerWindow window;

    public static void main(String[] args) throws Exception {
        IAHost host = new IAHost();
        host.configure(args);
        host.run();
        System.exit(0);
    }

    void configure(String[] args) throws Exception {
        Properties fileVariables = new Properties();
        Properties commandVariables = new Properties();
        String recordFile = null;
        List<String> classes = new ArrayList<String>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-i")) {
                mode = args[++i].toLowerCase();
            } else if (args[i].equals("-u")) {
                uninstall = true;
            } else if (args[i].equals("-f")) {
                InputStream in = new FileInputStream(args[++i]);
                fileVariables.load(in);
                in.close();
            } else if (args[i].startsWith("-D") && args[i].indexOf('=') > 2) {
                commandVariables.setProperty(args[i].substring(2, args[i].indexOf('=')),
                        args[i].substring(args[i].indexOf('=') + 1));
            } else if (args[i].equals("-r")) {
                recordFile = args[++i];
            } else {
                classes.add(args[i]);
            }
        }
        if (!mode.equals("silent") && !mode.equals("console") && !mode.equals("swing")) {
            throw new IllegalArgumentException("-i takes silent, console or swing, not " + mode);
        }
        String sep = File.separator;
        Map<String, String> vars = proxy.variables;
        vars.put("USER_HOME", System.getProperty("user.home"));
        vars.put("INSTALLER_TEMP_DIR", Files.createTempDirectory("iahost").toString());
        vars.put("INSTALLER_LOCALE", Locale.getDefault().toString());
        vars.put("INSTALLER_LAUNCH_DIR", System.getProperty("user.dir"));
        vars.put("lax.dir", uninstall ? "$USER_INSTALL_DIR$" + sep + "uninstall" + sep
                : System.getProperty("user.dir") + sep);
        for (Map.Entry<String, String> env : System.getenv().entrySet()) {
            vars.put("lax.nl.env." + env.getKey(), env.getValue());
        }
        vars.put("INSTALLER_VERSION_STRING", VERSION);
        for (String name : fileVariables.stringPropertyNames()) {
            vars.put(name, fileVariables.getProperty(name));
        }
        for (String name : commandVariables.stringPropertyNames()) {
            vars.put(name, commandVariables.getProperty(name));
        }
        vars.put("INSTALLER_UI", mode);

        proxy.services.put(CustomError.class, proxy.installLog);
        proxy.services.put(ConsoleUtils.class, new TextConsole());
        proxy.services.put(ReplayVariableService.class, replay);
        proxy.services.put(SystemUtilService.class,
                new WindowsEnvironment(new File(proxy.substitute("$USER_HOME$"), ".iahost")));
        proxy.services.put(ProductRegistryService.class,
                new ZeroGRegistry(new File(proxy.substitute("$USER_HOME$"), ".com.zerog.registry.xml")));

        if (recordFile != null) {
            final File record = new File(recordFile);
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    writeResponseFile(record);
                }
            });
        }
        for (String name : classes) {
            steps.add(Class.forName(name).newInstance());
        }
    }

    /** Writes each registered variable with its value, as a response file. */
    void writeResponseFile(File record) {
        Properties values = new Properties();
        for (String name : replay.registered.keySet()) {
            values.setProperty(name, proxy.substitute("$" + name + "$"));
        }
        try {
            OutputStream out = new FileOutputStream(record);
            values.store(out, "Response file written by " + VERSION);
            out.close();
        } catch (Exception e) {
            System.err.println("IAHost: can't write " + record + ": " + e);
        }
    }

    void run() throws Exception {
        List<String> panelTitles = new ArrayList<String>();
        for (Object step : steps) {
            if (step instanceof CustomCodePanel) {
                panelTitles.add(((CustomCodePanel) step).getTitle());
            }
        }
        if (mode.equals("swing")) {
            final List<String> titles = panelTitles;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        window = new InstallerWindow(VERSION, titles);
                    } catch (Exception e) {
                        throw new IllegalStateException("can't open the installer window", e);
                    }
                }
            });
            proxy.services.put(GUIAccess.class, window);
        }
        List<Integer> shown = new ArrayList<Integer>(); // the console steps and panels shown, for going back
        for (int i = 0; i < steps.size(); i++) {
            Object step = steps.get(i);
            proxy.currentClass = step.getClass().getName();
            String move = null; // null: nothing shown; else the user's move
            if (step instanceof CustomCodeAction) {
                runAction((CustomCodeAction) step);
            } else if (step instanceof CustomCodeConsoleAction && mode.equals("console")) {
                move = runConsole((CustomCodeConsoleAction) step);
            } else if (step instanceof CustomCodePanel && mode.equals("swing")) {
                move = showPanel((CustomCodePanel) step, panelTitles.indexOf(((CustomCodePanel) step).getTitle()),
                        !shown.isEmpty());
            }
            if (move == InstallerWindow.NEXT) {
                shown.add(i);
            } else if (move == InstallerWindow.PREVIOUS) {
                i = (shown.isEmpty() ? i : shown.remove(shown.size() - 1)) - 1;
            }
        }
        if (window != null) {
            window.frame.dispose();
        }
    }

    String runConsole(CustomCodeConsoleAction console) throws Exception {
        setField(CustomCodeConsoleAction.class, "consoleProxy", console);
        if (!console.setup()) {
            return null;
        }
        System.out.println();
        System.out.println("===============================================================================");
        System.out.println(console.getTitle());
        System.out.println("-------------------------------------------------------------------------------");
        try {
            console.executeConsoleAction();
            return InstallerWindow.NEXT;
        } catch (PreviousRequestException e) {
            return InstallerWindow.PREVIOUS;
        }
    }

    /** Sets the panel up and, unless it declines, shows it and waits for Next or Previous. */
    String showPanel(final CustomCodePanel panel, final int step, final boolean canGoBack) throws Exception {
        setField(CustomCodePanel.class, "customCodePanelProxy", panel);
        final boolean[] show = new boolean[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                show[0] = panel.setupUI(proxy);
                if (show[0]) {
                    window.show(panel, step, canGoBack);
                }
            }
        });
        return show[0] ? window.moves.take() : null;
    }

    void runAction(CustomCodeAction action) {
        try {
            if (uninstall) {
                action.uninstall(proxy);
            } else {
                action.install(proxy);
            }
        } catch (Exception e) {
            System.err.println("IAHost: " + proxy.currentClass + " failed: " + e);
            e.printStackTrace();
        } finally {
            try {
                proxy.closeLogOutput();
            } catch (Exception e) {
                System.err.println("IAHost: " + e);
            }
        }
    }

    /** Fills the protected proxy field that the host sets before it calls custom code. */
    void setField(Class owner, String name, Object target) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, proxy);
    }
}
