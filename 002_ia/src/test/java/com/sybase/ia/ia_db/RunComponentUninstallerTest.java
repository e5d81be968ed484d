/*
 * Runs the component uninstallers of a product suite through console, silent and panel modes.
 * suite() builds an install folder whose registry lists three products, each with a shell-script
 * uninstaller. Each script appends its id to ran.txt, so ran() shows which uninstallers ran and in
 * what order. The checks cover dependency order, skipping a product another installer still owns,
 * going on after a missing or failing uninstaller, and the registry content left behind. A failure
 * is expected to make the console and panel wait for the user; otherwise both go on by themselves.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import iahost.HostRun;
import iahost.SwingRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.junit.Test;

public class RunComponentUninstallerTest {
    /** A component uninstaller: a shell script that says what it was given and exits with CODE. */
    static String uninstaller(File dir, String id, int code) throws Exception {
        File script = new File(dir, id + ".sh");
        // The script echoes its id and arguments, which the output checks match, then records its
        // id in ran.txt and exits with the given code.
        Files.write(script.toPath(), ("#!/bin/sh\necho \"" + id + " uninstaller: $*\"\necho " + id + " >> " + dir
                + "/ran.txt\nexit " + code + "\n").getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        return script.getPath();
    }

    /** ase needs ocs; jc was also installed by another product; all three are chosen. */
    static String[] suite(File dir, int ocsExit) throws Exception {
        File inst = HostRun.installDir("<product id='ocs' name='Open Client' version='15.7' uninstaller='"
                + uninstaller(dir, "ocs", ocsExit) + "' uninstallerArg='-i silent'><installBy id='suite'/></product>"
                + "<product id='ase' name='Adaptive Server' version='15.7' uninstaller='" + uninstaller(dir, "ase", 0)
                + "' uninstallerArg='-i silent'><installBy id='suite'/>"
                + "<depend id='ocs' name='Open Client' minVersion='15.5' minInclude='true' maxVersion='' maxInclude=''/>"
                + "</product><product id='jc' name='jConnect' version='7' uninstaller='" + uninstaller(dir, "jc", 0)
                + "' uninstallerArg=''><installBy id='suite'/><installBy id='other'/></product>");
        // The feature-to-product variables map each chosen feature to a product id. PRODUCT_ID
        // names the suite that appears as installBy in every record.
        return new String[] { "-u", "-DUSER_INSTALL_DIR=" + inst, "-DPRODUCT_ID=suite",
                "-DSI_FEATURE_TO_PRODUCT_ID_1=client=ocs", "-DSI_FEATURE_TO_PRODUCT_ID_2=server=ase",
                "-DSI_FEATURE_TO_PRODUCT_ID_3=jconnect=jc", "-DCHOSEN_FEATURE_LIST=client,server,jconnect" };
    }

    static String ran(File dir) throws Exception {
        File ran = new File(dir, "ran.txt");
        // An empty string means that no uninstaller ran at all.
        return ran.isFile() ? new String(Files.readAllBytes(ran.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void consoleRunsTheUninstallersInDependencyOrderAndMovesOn() throws Exception {
        File dir = Files.createTempDirectory("comp").toFile();
        String[] args = suite(dir, 0);
        HostRun r = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "console" }, args),
                "com.sybase.ia.ia_db.RunComponentUninstallerConsole"));
        assertEquals(r.err, 0, r.exitCode);
        // ase runs before ocs because ase depends on ocs. jc never runs its script, since another
        // installer also owns it, yet the output below still reports it as succeeded.
        assertEquals("ase\nocs\n", ran(dir));
        assertTrue(r.out, r.out.contains("Uninstalling Adaptive Server 15.7...ase uninstaller: -i silent "
                + "-DSI_EXEC_BY_WRAPPER=true -DSI_INSTALL_BY=suite"));
        assertTrue(r.out, r.out.contains("Uninstalling jConnect 7...Succeeded."));
        assertFalse("no failure to wait on", r.out.contains("PRESS <ENTER>"));
        // args[1] is "-DUSER_INSTALL_DIR=<dir>". The prefix is 2 + 16 + 1 = 19 characters long, so
        // substring(19) leaves the folder.
        String reg = new String(Files.readAllBytes(new File(args[1].substring(19),
                "Sybase_Install_Registry/si_reg.xml").toPath()), StandardCharsets.UTF_8);
        // Only the suite's installBy entry is removed from jc's record; the other installer's
        // entry must remain.
        assertTrue("jc keeps the other installer's record only", reg.matches("(?s).*<product id=\"jc\"[^>]*>"
                + "<installBy id=\"other\"/></product>.*"));
    }

    @Test
    public void consoleWaitsWithQuitOnlyWhenAnUninstallerFails() throws Exception {
        File dir = Files.createTempDirectory("comp").toFile();
        // ocs exits with code 2. The "back" line is typed at the pause after the failure and is
        // expected not to go back.
        HostRun r = HostRun.run("back\n", HostRun.join(HostRun.join(new String[] { "-i", "console" }, suite(dir, 2)),
                "com.sybase.ia.ia_db.RunComponentUninstallerConsole"));
        assertTrue(r.out, r.out.contains("Uninstalling Open Client 15.7...ocs uninstaller"));
        assertTrue(r.out, r.out.contains("Failed."));
        assertTrue(r.out, r.out.contains("PRESS <ENTER> TO CONTINUE"));
        assertEquals("back is off: the run goes on to its end", 0, r.exitCode);
        assertEquals("ase\nocs\n", ran(dir));
    }

    @Test
    public void silentRunLogsAMissingUninstallerAndGoesOn() throws Exception {
        File dir = Files.createTempDirectory("comp").toFile();
        String[] args = suite(dir, 0);
        // Deleting ase's script makes its uninstaller missing. The error is logged, ocs still
        // runs, and the next action in the list still runs.
        new File(dir, "ase.sh").delete();
        HostRun r = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent" }, args),
                "com.sybase.ia.ia_db.RunComponentUninstallerAction", "com.sybase.ia.common.ReloadIAProductRegistry"));
        assertEquals(0, r.exitCode);
        assertTrue(r.err, r.err.contains("The command " + dir + "/ase.sh does not exist."));
        assertEquals("ocs\n", ran(dir));
        assertTrue("the next action runs", r.err.contains("ReloadIAProductRegistry"));

        // The second case uses a fresh folder where only client is chosen. The registry file
        // written below lists the suite with the client feature.
        dir = Files.createTempDirectory("comp").toFile();
        args = suite(dir, 0);
        args[args.length - 1] = "-DCHOSEN_FEATURE_LIST=client"; // InstallAnywhere's registry lists client only
        File iaReg = new File(args[1].substring(19), "uninstall/.com.zerog.registry.xml");
        iaReg.getParentFile().mkdirs();
        Files.write(iaReg.toPath(), ("<registry><products><product id='suite' name='Suite' version='15.7' location='"
                + args[1].substring(19) + "'><feature short_name='client'/></product></products></registry>").getBytes());
        r = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent", "-DPRODUCT_NAME=Suite",
                "-DPRODUCT_VERSION_NUMBER=15.7" }, args), "com.sybase.ia.ia_db.RunComponentUninstallerAction"));
        assertEquals(0, r.exitCode);
        // Because ase is not chosen it stays installed, and since it depends on ocs, ocs is kept
        // as well, so nothing runs.
        assertEquals("ase, not chosen, still needs ocs", "", ran(dir));
    }

    @Test
    public void panelShowsTheOutputAndGoesNextByItself() throws Throwable {
        File dir = Files.createTempDirectory("comp").toFile();
        SwingRun run = SwingRun.start(HostRun.join(suite(dir, 0), "com.sybase.ia.ia_db.RunComponentUninstallerPanel"));
        RunComponentUninstallerPanel panel = run.panel(RunComponentUninstallerPanel.class);
        // With every uninstaller exiting 0, the panel is expected to have moved on by itself by
        // the time the test gets it.
        assertTrue(run.ended());
        String shown = SwingRun.find(panel, JTextArea.class).getText();
        assertTrue(shown, shown.contains("ocs uninstaller: -i silent -DSI_EXEC_BY_WRAPPER=true"));
    }

    @Test
    public void panelShowsPreviousAndNextAgainWhenAnUninstallerFails() throws Throwable {
        File dir = Files.createTempDirectory("comp").toFile();
        // ocs exits with code 3 here. The loop below waits up to 200 × 50 ms, about ten seconds,
        // for "Failed." and the Previous button to show.
        SwingRun run = SwingRun.start(HostRun.join(suite(dir, 3), "com.sybase.ia.ia_db.RunComponentUninstallerPanel"));
        RunComponentUninstallerPanel panel = run.panel(RunComponentUninstallerPanel.class);
        JTextArea shown = SwingRun.find(panel, JTextArea.class);
        for (int i = 0; i < 200 && !(shown.getText().contains("Failed.") && run.window().previous.isVisible()); i++) {
            Thread.sleep(50);
        }
        assertTrue(shown.getText(), shown.getText().contains("Failed."));
        assertTrue(run.window().next.isVisible() && run.window().next.isEnabled() && run.window().previous.isEnabled());
        run.click(run.window().next);
        assertTrue(run.ended());
    }
}
