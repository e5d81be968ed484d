/*
 * Drives the dependency check that runs before an uninstall: its console step, its silent action,
 * and CheckDependency called directly. Each uses a registry built from SUITE, where Adaptive
 * Server depends on Open Client and suite installed both. The console and action tests start a
 * separate host JVM and read its stdout or stderr. The last test fills a Proxy itself and reads
 * only the warning text. The action runs before SybaseInitialization, whose locale line shows
 * whether the run went on past the check.
 */
package com.sybase.ia.ia_db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybase.ia.IALog;

import iahost.HostRun;
import iahost.Proxy;

import java.io.File;

import org.junit.Test;

public class CheckDependencyTest {
    // ase needs ocs; both were installed by the wrapper "suite"
    public static final String SUITE = "<product id='ocs' name='Open Client' version='15.7' uninstaller='u'>"
            + "<installBy id='suite'/></product>"
            + "<product id='ase' name='Adaptive Server' version='15.7' uninstaller='u'>"
            + "<depend id='ocs' name='Open Client' minVersion='15.5' minInclude='true' maxVersion='' maxInclude='false'/>"
            + "<installBy id='suite'/></product>";

    @Test
    public void consoleWarnsOfProductsThatDependOnTheComponent() throws Exception {
        // Each test writes a fresh install folder holding only its own registry, so no run sees
        // another's changes.
        File dir = HostRun.installDir(SUITE);
        // One newline is typed to answer the prompt; PRODUCT_ID picks the product being removed
        // and PRODUCT_NAME is the name the warning shows.
        HostRun r = HostRun.run("\n", "-i", "console", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ocs",
                "-DPRODUCT_NAME=Open Client", "com.sybase.ia.ia_db.CheckDependencyConsole");
        assertEquals(0, r.exitCode);
        assertTrue(r.out, r.out.contains("following installed products depend on Open Client"));
        assertTrue(r.out, r.out.contains("\t* Adaptive Server"));
        assertTrue(r.out, r.out.contains("PRESS <ENTER> TO CONTINUE"));
    }

    @Test
    public void silentWrapperUninstallWarnsOfAProductStillNeededAndStops() throws Exception {
        File dir = HostRun.installDir(SUITE);
        // In wrapper mode PRODUCT_ID is the wrapper, each SI_FEATURE_TO_PRODUCT_ID_n maps a
        // feature to a product as feature=id, and CHOSEN_FEATURE_LIST names the features being
        // removed; only client is chosen, so Open Client would go while Adaptive Server, which
        // needs it, stays.
        HostRun r = HostRun.run("", "-i", "silent", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=suite",
                "-DSI_FEATURE_TO_PRODUCT_ID_1=client=ocs", "-DSI_FEATURE_TO_PRODUCT_ID_2=server=ase",
                "-DCHOSEN_FEATURE_LIST=client", "com.sybase.ia.ia_db.CheckDependencyAction",
                "com.sybase.ia.common.SybaseInitialization", "-DINSTALLER_LOCALE=de");
        // The action stopping the run is expected to show as exit code 255.
        assertEquals("the uninstall did not remove anything", 255, r.exitCode);
        assertTrue(r.err, r.err.contains("still needed by products that you are not uninstalling"));
        assertTrue(r.err, r.err.contains("\t* Open Client"));
        // SybaseInitialization follows the action and logs the locale, so a missing locale line
        // proves nothing ran after the check.
        assertFalse("the uninstall stops there", r.err.contains("INSTALLER_LOCALE$ is set"));
    }

    @Test
    public void nothingToWarnAboutSkipsTheConsoleStepAndTheSilentRunGoesOn() throws Exception {
        File dir = HostRun.installDir(SUITE);
        // Adaptive Server has no dependents, and SI_INSTALL_BY names suite, its only installer, so
        // neither warning applies.
        String[] vars = { "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ase", "-DPRODUCT_NAME=Adaptive Server",
                "-DSI_INSTALL_BY=suite" };
        // The same variables serve the console step and the silent action; join puts them after
        // the mode options and before the class names.
        HostRun console = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "console", "-u" }, vars),
                "com.sybase.ia.ia_db.CheckDependencyConsole"));
        assertEquals(0, console.exitCode);
        assertFalse(console.out, console.out.contains("PRESS <ENTER>"));
        // A line ending in five equals signs is taken as the console step's title.
        assertFalse("not even its title is shown", console.out.contains("=====\n"));
        HostRun silent = HostRun.run("", HostRun.join(HostRun.join(new String[] { "-i", "silent", "-u",
                "-DINSTALLER_LOCALE=de" }, vars), "com.sybase.ia.ia_db.CheckDependencyAction",
                "com.sybase.ia.common.SybaseInitialization"));
        // Exit code 0 together with SybaseInitialization's locale line shows the run passed the
        // check.
        assertEquals(0, silent.exitCode);
        assertTrue("the uninstall goes on", silent.err.contains("$INSTALLER_LOCALE$ is set to de"));
    }

    @Test
    public void componentInstalledByAnotherProductNamesIt() throws Exception {
        // Open Client lists three installers: itself, ase, and suite, which runs this uninstall;
        // only Adaptive Server should be named.
        File dir = HostRun.installDir("<product id='ocs' name='Open Client' version='15.7' uninstaller='u'>"
                + "<installBy id='ocs'/><installBy id='ase'/><installBy id='suite'/></product>"
                + "<product id='ase' name='Adaptive Server' version='15.7' uninstaller='u'/>");
        // SI_INSTALL_BY=suite tells the check which installer runs the uninstall.
        HostRun r = HostRun.run("\n", "-i", "console", "-u", "-DUSER_INSTALL_DIR=" + dir, "-DPRODUCT_ID=ocs",
                "-DPRODUCT_NAME=Open Client", "-DSI_INSTALL_BY=suite", "com.sybase.ia.ia_db.CheckDependencyConsole");
        assertTrue(r.out, r.out.contains("Open Client was also installed by the following products"));
        assertTrue(r.out, r.out.contains("\t* Adaptive Server"));
        assertFalse("neither itself nor the installer that runs it", r.out.contains("<Unknown product>"));
    }

    @Test
    public void wrapperModeListsChosenProductsOthersStillNeed() throws Exception {
        // ocs: chosen, needed by the unchosen ase; jc: chosen, also installed by another product;
        // odbc: chosen, needed only by the chosen dbx
        File dir = HostRun.installDir(SUITE
                + "<product id='jc' name='jConnect' version='7' uninstaller='u'><installBy id='other'/></product>"
                + "<product id='odbc' name='ODBC' version='15' uninstaller='u'><installBy id='suite'/></product>"
                + "<product id='dbx' name='DBExpress' version='1' uninstaller='u'><installBy id='suite'/>"
                + "<depend id='odbc' name='ODBC' minVersion='' minInclude='' maxVersion='' maxInclude=''/></product>");
        // dbx's dependency on odbc has every bound empty, which accepts any installed version of
        // it.
        Proxy proxy = new Proxy();
        proxy.setVariable("USER_INSTALL_DIR", dir.getPath());
        proxy.setVariable("PRODUCT_ID", "suite");
        proxy.setVariable("INSTALLER_UI", "console");
        proxy.setVariable("SI_FEATURE_TO_PRODUCT_ID_1", "client=ocs");
        proxy.setVariable("SI_FEATURE_TO_PRODUCT_ID_2", "server=ase");
        proxy.setVariable("SI_FEATURE_TO_PRODUCT_ID_3", "jconnect=jc");
        proxy.setVariable("SI_FEATURE_TO_PRODUCT_ID_4", "odbc=odbc");
        proxy.setVariable("SI_FEATURE_TO_PRODUCT_ID_5", "dbx=dbx");
        // Chosen are client, jconnect, odbc and dbx; server is not, so ase stays installed.
        proxy.setVariable("CHOSEN_FEATURE_LIST", "client,jconnect,odbc,dbx");
        // getDependencyText is read without a host run, so the Proxy variables above are all the
        // check sees.
        String text = new CheckDependency(proxy, new IALog()).getDependencyText();
        assertTrue(text, text.contains("* Open Client"));
        assertTrue(text, text.contains("* jConnect"));
        // A dependency counts only when the dependent stays installed, so removing dbx together
        // with odbc raises nothing about either.
        assertFalse(text, text.contains("ODBC"));
        assertFalse(text, text.contains("DBExpress"));
    }
}
