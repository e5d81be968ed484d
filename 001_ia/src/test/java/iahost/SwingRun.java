package iahost;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Runs the host in swing mode in this JVM, so that a test can look into the installer window and click. */
public class SwingRun {
    public final IAHost host = new IAHost();
    private final Thread thread;
    private volatile Throwable failure;

    private SwingRun(String... args) throws Exception {
        // "-i swing" is put ahead of the test's arguments.
        host.configure(HostRun.join(new String[] { "-i", "swing" }, args));
        thread = new Thread() {
            public void run() {
                try {
                    // host.run blocks until the installer ends, so it runs on its own thread. Any
                    // throwable is kept in failure and rethrown by ended().
                    host.run();
                } catch (Throwable t) {
                    failure = t;
                }
            }
        };
        thread.start();
    }

    public static SwingRun start(String... args) throws Exception {
        return new SwingRun(args);
    }

    /** The installer window, once the host has opened it. */
    public InstallerWindow window() throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds. Returns null if the window never
        // opens.
        for (int i = 0; i < 300 && host.window == null; i++) {
            Thread.sleep(50);
        }
        return host.window;
    }

    /** Waits until a panel of this class is shown, and returns it. */
    public <T> T panel(Class<T> type) throws Exception {
        for (int i = 0; i < 300; i++) {
            Container area = window().area;
            // The first component of the area is taken as the panel now shown.
            if (area.getComponentCount() > 0 && type.isInstance(area.getComponent(0))) {
                SwingUtilities.invokeAndWait(new Runnable() { // until the panel is displayed
                    public void run() {
                    }
                });
                return type.cast(area.getComponent(0));
            }
            // A run that has ended will show no more panels, so waiting stops.
            if (!thread.isAlive()) {
                break;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " was not shown");
    }

    /** An installer variable as the run has it now. */
    public Object variable(String name) {
        return host.proxy.getVariable(name);
    }

    public void click(final AbstractButton button) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The click runs on the event dispatch thread. invokeAndWait returns only after
                // the click's handlers have run.
                button.doClick();
            }
        });
    }

    /** Waits for the run to end; true when it did, having closed the window. */
    public boolean ended() throws Throwable {
        // Waits at most 30 seconds.
        thread.join(30000);
        if (failure != null) {
            throw failure;
        }
        // A disposed frame is no longer displayable.
        return !thread.isAlive() && !window().frame.isDisplayable();
    }

    /** The first component of this class inside the container, or null. */
    public static <T> T find(Container in, Class<T> type) {
        // The search is depth first: a match inside a component comes before that component's
        // later siblings.
        for (Component c : in.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
