/*
 * Writes one environment-variable command into a set of per-install environment scripts under the
 * install directory, or strips it out for an UNSET action, and reverses that change on uninstall.
 * On Windows the scripts are .bat and .env; elsewhere they are .sh, .csh and .env. install reads
 * installer variables through initproperies and calls createShellFiles, which records in the
 * undoact_* bit masks what each file received. It then writes the settings and masks to the
 * installer log as twelve "#"-prefixed UTF strings, which uninstall reads back in the same order
 * before calling deleteCreatedVars. Command text comes from generateShellCommand and
 * generateEnvLine, both driven by the shared _type field, which the UNSET paths briefly switch to
 * SET, PREPEND or APPEND and then restore.
 */
package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.OSInfo;
import com.sybase.ia.OSUtil;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.IAProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

public class ConfigEnvFilesAction extends CustomCodeAction implements OSInfo {
	/**
	 * Set from the CFG_ENV_FILE_UNSET_UNINSTALL variable and carried to uninstall through the
	 * installer log.
	 */
	private boolean _undoUninstall = false; // If true, undo the changes to the
											// environment files on uninstall
	public static final int SET = 0;
	public static final int UNSET = 1;
	public static final int PREPEND = 2;
	public static final int APPEND = 3;
	/**
	 * Bit flags OR-ed into the undoact_* masks. Each is a distinct bit, so one mask can hold
	 * several; an UNSET that removed both the SET and APPEND forms gives 2 | 8 = 10.
	 */
	private static final int UNINSTALL_DONOTHING = 0;
	private static final int UNINSTALL_SET = 1;
	private static final int UNINSTALL_UNSET_SET = 2;
	private static final int UNINSTALL_UNSET_PREPEND = 4;
	private static final int UNINSTALL_UNSET_APPEND = 8;
	/**
	 * Shell kinds passed to generateShellCommand.
	 */
	private static final int SH = 1;
	private static final int CSH = 2;
	private static final int DOS = 3;
	/**
	 * Characters that quoteCSHValue escapes with a backslash.
	 */
	private static final char CSH_META[] = {' ', '\t', '\r', '*', '[', ']', '?',
			'~', '<', '>', '&', '|', ';', '(', ')', '\\', '\'', '"', '`'};
	/**
	 * Read from the running JVM. Generated lines end in _line_separator, and readFile rebuilds
	 * file text with the same separator, so a written line can be found again by substring search.
	 */
	private static String _path_separator = System.getProperty("path.separator");
	private static String _file_separator = System.getProperty("file.separator");
	private static String _line_separator = System.getProperty("line.separator");
	// Variables related to Configure Environment Files Panel
	private String _configFile = "SYBASE";
	/**
	 * Defaults to SET (0) and stays unchanged when the action string matches no known value.
	 */
	private int _type = 0;
	/**
	 * Raw action text; it is only logged for uninstall, where _type is restored from its own
	 * record.
	 */
	private String _action = "";
	private String _variableName = "";
	private String _variableValue = "";
	// Variables to reflect how was file modified in install.
	// Used for backout purpose in uninstall

	private int undoact_bat = 0;
	private int undoact_sh = 0;
	private int undoact_csh = 0;
	private int undoact_env = 0;

	/**
	 * Target-OS filter handed to OSUtil.isOperatingSystemOk. When the check fails, both generators
	 * return an empty string.
	 */
	private int _operatingSystem = ANY;
	private String _os = "";

	private String _rootInstallDirectory;
	private IALog _ialog = null;

	// Install Code
	public void install(InstallerProxy ip) throws InstallException {
		// Initialize variables related to the installer
		initproperies(ip);
		// Must be set before createShellFiles, because every script path is built from it.
		_rootInstallDirectory = ip.substitute("$USER_INSTALL_DIR$");
		_ialog = new IALog((CustomError) ip.getService(CustomError.class));

		// if _variableName is empty do not create environment file
		if (!(_variableName.equals(""))) {
			// With no variable name no file is touched, and the masks keep their initial 0
			// (UNINSTALL_DONOTHING).
			createShellFiles();
		}
		// The order of these writes must match the reads in uninstall exactly. Each value gets a
		// one-character "#" prefix, which uninstall strips with substring(1).
		try {
			DataOutput dat = ip.getLogOutput();
			dat.writeUTF("#" + _configFile);
			dat.writeUTF("#" + _os);
			dat.writeUTF("#" + String.valueOf(_operatingSystem));
			dat.writeUTF("#" + _action);
			dat.writeUTF("#" + String.valueOf(_type));
			dat.writeUTF("#" + _variableName);
			dat.writeUTF("#" + _variableValue);
			dat.writeUTF("#" + String.valueOf(_undoUninstall));
			dat.writeUTF("#" + String.valueOf(undoact_bat));
			dat.writeUTF("#" + String.valueOf(undoact_sh));
			dat.writeUTF("#" + String.valueOf(undoact_csh));
			dat.writeUTF("#" + String.valueOf(undoact_env));
		} catch (Exception e) {
		}
	}

	// Uninstall Code
	public void uninstall(UninstallerProxy up) throws InstallException {
		// Uninstall builds its logger without the installer's error service.
		_rootInstallDirectory = up.substitute("$USER_INSTALL_DIR$");
		_ialog = new IALog();
		// If a read fails partway, later fields keep their defaults; a missing name stays "" and
		// unread masks stay 0, so nothing gets reverted.
		try {
			DataInput dat = up.getLogInput();
			_configFile = dat.readUTF().substring(1);
			_os = dat.readUTF().substring(1);
			_operatingSystem = Integer.parseInt(dat.readUTF().substring(1));
			_action = dat.readUTF().substring(1);
			_type = Integer.parseInt(dat.readUTF().substring(1));
			_variableName = dat.readUTF().substring(1);
			_variableValue = dat.readUTF().substring(1);
			_undoUninstall = Boolean.parseBoolean(dat.readUTF().substring(1));
			undoact_bat = Integer.parseInt(dat.readUTF().substring(1));
			undoact_sh = Integer.parseInt(dat.readUTF().substring(1));
			undoact_csh = Integer.parseInt(dat.readUTF().substring(1));
			undoact_env = Integer.parseInt(dat.readUTF().substring(1));
		} catch (Exception e) {
		}
		// Reverts only when the install asked for it and a variable was actually configured.
		if (_undoUninstall && !_variableName.equals(""))
			deleteCreatedVars();
	}

	// Installer status message
	public String getInstallStatusMessage() {
		// Text comes from the shared resource bundle under this key.
		return CommonResourceGetter.getString("config_env_file_install_status");
	}

	// Uninstaller status message
	public String getUninstallStatusMessage() {
		return CommonResourceGetter.getString("config_env_file_uninstall_status");
	}

	/**
	 * Command-line driver taking args: install dir, action, name, value. It uses the default file
	 * name and no OS filter and writes no log record. An unknown action leaves _type at SET.
	 */
	public static void main(String args[]) {
		ConfigEnvFilesAction ac = new ConfigEnvFilesAction();
		ac._rootInstallDirectory = args[0];
		if (args[1].equalsIgnoreCase("set"))
			ac._type = SET;
		else if (args[1].equalsIgnoreCase("unset"))
			ac._type = UNSET;
		else if (args[1].equalsIgnoreCase("prepend"))
			ac._type = PREPEND;
		else if (args[1].equalsIgnoreCase("append"))
			ac._type = APPEND;
		ac._variableName = args[2];
		ac._variableValue = args[3];

		ac._operatingSystem = ANY;
		ac._ialog = new IALog();
		ac.createShellFiles();
	}

	// Call all Shell file generate mechanisms
	protected void createShellFiles() {
		BufferedWriter bw = null;
		FileWriter fw = null;
		String in = "";
		String buf1 = "";
		String buf2 = "";
		String buf3 = "";
		String s = "";
		// Resets the masks so they describe only this run's changes.
		undoact_bat = UNINSTALL_DONOTHING;
		undoact_sh = UNINSTALL_DONOTHING;
		undoact_csh = UNINSTALL_DONOTHING;
		undoact_env = UNINSTALL_DONOTHING;
		try {
			// The file set is chosen by the JVM's os.name, independently of the _operatingSystem
			// filter.
			if (System.getProperty("os.name").startsWith("Windows")) {
				// create .bat file
				String cf = _rootInstallDirectory + _file_separator
						+ _configFile + ".bat";
				// replace "/" by "\"
				String sBat = generateShellCommand(DOS).replace('/', '\\');
				// Turns forward slashes into backslashes, then collapses doubled backslashes;
				// "C:/opt//x" becomes "C:\opt\\x" and then "C:\opt\x".
				s = replaceDoubleChar(sBat, "\\");
				// UNSET always takes the removal path. Any other action is skipped when the
				// command is already present, so a repeated install never duplicates it. An empty
				// command also counts as present, because indexOf("") is 0.
				if (_type == UNSET || isStringInFile(cf, s)) {
					if (_type == UNSET) {
						in = readFile(cf);
						if (in.indexOf(s) != -1) {
							// Recorded so uninstall can write the removed SET form back.
							undoact_bat |= UNINSTALL_UNSET_SET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".bat" + " : " + s);
						}
						// Removes every occurrence of the SET form.
						buf1 = removeSubstring(in, s);

						// Second step - Remove PREPEND command
						_type = PREPEND;
						sBat = generateShellCommand(DOS).replace('/', '\\');
						buf2 = replaceDoubleChar(sBat, "\\");
						if (buf1.indexOf(buf2) != -1) {
							undoact_bat |= UNINSTALL_UNSET_PREPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".bat" + " : " + buf2);
						}
						_type = UNSET;
						buf2 = removeSubstring(buf1, buf2);

						// Third step - Remove APPEND command
						_type = APPEND;
						sBat = generateShellCommand(DOS).replace('/', '\\');
						buf3 = replaceDoubleChar(sBat, "\\");
						if (buf2.indexOf(buf3) != -1) {
							undoact_bat |= UNINSTALL_UNSET_APPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".bat" + " : " + buf3);
						}
						_type = UNSET;
						buf3 = removeSubstring(buf2, buf3);

						// Write buf3 to file
						fw = new FileWriter(cf);
						bw = new java.io.BufferedWriter(fw);
						bw.write(buf3);
						bw.flush();
						bw.close();
						fw.close();
					} else {
						// Nothing is written and the mask stays 0, so uninstall will not remove a
						// line this run did not add.
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Already exist in "
								+ _configFile + ".bat" + ", skipping... : " + s);
					}
				} else {
					// Append mode keeps existing contents; the UNINSTALL_SET flag tells uninstall
					// to remove this exact text later.
					fw = new FileWriter(cf, true);
					bw = new BufferedWriter(fw);
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
							+ _configFile + ".bat" + " : " + s);
					bw.write(s);
					bw.flush();
					bw.close();
					fw.close();
					undoact_bat |= UNINSTALL_SET;
				}
			} else {
				// create .sh file
				String cf = _rootInstallDirectory + _file_separator
						+ _configFile + ".sh";
				// Same flow as the .bat branch, but the separator-doubling cleanup uses "/" and
				// there is no slash conversion.
				String sBat = generateShellCommand(SH);
				s = replaceDoubleChar(sBat, "/");
				if (_type == UNSET || isStringInFile(cf, s)) {
					if (_type == UNSET) {
						in = readFile(cf);
						if (in.indexOf(s) != -1) {
							undoact_sh |= UNINSTALL_UNSET_SET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".sh" + " : " + s);
						}
						buf1 = removeSubstring(in, s);

						// Second step - Remove PREPEND command
						_type = PREPEND;
						sBat = generateShellCommand(SH);
						buf2 = replaceDoubleChar(sBat, "/");
						if (buf1.indexOf(buf2) != -1) {
							undoact_sh |= UNINSTALL_UNSET_PREPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".sh" + " : " + buf2);
						}
						_type = UNSET;
						buf2 = removeSubstring(buf1, buf2);

						// Third step - Remove APPEND command
						_type = APPEND;
						sBat = generateShellCommand(SH);
						buf3 = replaceDoubleChar(sBat, "/");
						if (buf2.indexOf(buf3) != -1) {
							undoact_sh |= UNINSTALL_UNSET_APPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".sh" + " : " + buf3);
						}
						_type = UNSET;
						buf3 = removeSubstring(buf2, buf3);

						// Write buf3 to file
						fw = new FileWriter(cf);
						bw = new BufferedWriter(fw);
						bw.write(buf3);
						bw.flush();
						bw.close();
						fw.close();
					} else {
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Already exist in "
								+ _configFile + ".sh" + ", skipping... : " + s);
					}
				} else {
					File fi = new File(cf);
					String banner = "#" + _line_separator
							+ "# Sybase Product Environment variables"
							+ _line_separator + "#" + _line_separator;
					// The header comment is written only into a new or empty file, so appending to
					// an existing script adds just the command.
					if (fi.exists() && fi.length() != 0) {
						banner = "";
					}
					fw = new FileWriter(cf, true);
					bw = new BufferedWriter(fw);
					// Write a banner to file
					int size = banner.length();
					bw.write(banner, 0, size);

					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
							+ _configFile + ".sh" + ": " + s);

					bw.write(s);
					bw.flush();
					bw.close();
					fw.close();
					undoact_sh |= UNINSTALL_SET;
				}
				// Set execution permissions (755 = User:rwx Group:rx World:rx)
				SybaseFileUtil.setFilePermission(cf, "755");

				// create .csh file
				cf = _rootInstallDirectory + _file_separator + _configFile
						+ ".csh";
				// The .csh file follows the same flow with C-shell syntax.
				sBat = generateShellCommand(CSH);
				s = replaceDoubleChar(sBat, "/");
				if (_type == UNSET || isStringInFile(cf, s)) {
					if (_type == UNSET) {
						in = readFile(cf);
						if (in.indexOf(s) != -1) {
							undoact_csh |= UNINSTALL_UNSET_SET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".csh" + ": " + s);
						}
						buf1 = removeSubstring(in, s);

						// Second step - Remove PREPEND command
						_type = PREPEND;
						sBat = generateShellCommand(CSH);
						buf2 = replaceDoubleChar(sBat, "/");
						if (buf1.indexOf(buf2) != -1) {
							undoact_csh |= UNINSTALL_UNSET_PREPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".csh" + ": " + buf2);
						}
						_type = UNSET;
						buf2 = removeSubstring(buf1, buf2);

						// Third step - Remove APPEND command
						_type = APPEND;
						sBat = generateShellCommand(CSH);
						buf3 = replaceDoubleChar(sBat, "/");
						if (buf2.indexOf(buf3) != -1) {
							undoact_csh |= UNINSTALL_UNSET_APPEND;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".csh" + ": " + buf3);
						}
						_type = UNSET;
						buf3 = removeSubstring(buf2, buf3);

						// Write buf3 to file
						fw = new FileWriter(cf);
						bw = new BufferedWriter(fw);
						bw.write(buf3);
						bw.flush();
						bw.close();
						fw.close();
					} else {
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Already exist in "
								+ _configFile + ".csh" + ", skipping... : " + s);
					}
				} else {
					File fi = new File(cf);
					String banner = "#" + _line_separator
							+ "# Sybase Product Environment variables"
							+ _line_separator + "#" + _line_separator;
					if (fi.exists() && fi.length() != 0) {
						banner = "";
					}
					fw = new FileWriter(cf, true);
					bw = new BufferedWriter(fw);
					// Write a banner to file
					int size = banner.length();
					bw.write(banner, 0, size);
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
							+ _configFile + ".csh" + ": " + s);
					bw.write(s);
					bw.flush();
					bw.close();
					fw.close();
					undoact_csh |= UNINSTALL_SET;
				}
				// Set execution permissions (755 = User:rwx Group:rx World:rx)
				SybaseFileUtil.setFilePermission(cf, "755");
			}

			// create .env file
			String cf = _rootInstallDirectory + _file_separator + _configFile
					+ ".env";
			// Plain NAME=value text with no shell quoting; see generateEnvLine.
			s = generateEnvLine();
			if (_type == UNSET || isStringInFile(cf, s)) {
				if (_type == UNSET) {
					in = readFile(cf);
					if (in.indexOf(s) != -1) {
						undoact_env |= UNINSTALL_UNSET_SET;
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
								+ _configFile + ".env" + ": " + s);
					}
					buf1 = removeSubstring(in, s);

					// Second step - Remove PREPEND command
					_type = PREPEND;
					buf2 = generateEnvLine();
					if (buf1.indexOf(buf2) != -1) {
						undoact_env |= UNINSTALL_UNSET_PREPEND;
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
								+ _configFile + ".env" + ": " + buf2);
					}
					_type = UNSET;
					buf2 = removeSubstring(buf1, buf2);

					// Third step - Remove APPEND command
					_type = APPEND;
					buf3 = generateEnvLine();
					if (buf2.indexOf(buf3) != -1) {
						undoact_env |= UNINSTALL_UNSET_APPEND;
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
								+ _configFile + ".env" + ": " + buf3);
					}
					_type = UNSET;
					buf3 = removeSubstring(buf2, buf3);

					// Write buf3 to file
					fw = new FileWriter(cf);
					bw = new BufferedWriter(fw);
					bw.write(buf3);
					bw.flush();
					bw.close();
					fw.close();
				} else {
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Already exist in "
							+ _configFile + ".env" + ", skipping... : " + s);
				}
			} else {
				fw = new FileWriter(cf, true);
				bw = new BufferedWriter(fw);
				_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
						+ _configFile + ".env" + ": " + s);
				// With an empty name the file is still opened in append mode, so it gets created,
				// but no text is written.
				if (!(_variableName.equals("")))
					bw.write(s);
				bw.flush();
				bw.close();
				fw.close();
				undoact_env |= UNINSTALL_SET;
			}
			SybaseFileUtil.setFilePermission(_rootInstallDirectory
					+ _file_separator + _configFile + ".env", "644");
		} catch (IOException e) {
			_ialog.log(IALog.ERROR, e.getMessage());
		}
	}

	// Undo the changes made to the environment files by the installer
	protected void deleteCreatedVars() {
		BufferedWriter bw = null;
		FileWriter fw = null;
		String in = "";
		String buf = "";
		String filename = "";
		String s = "";
		try {
			if (System.getProperty("os.name").startsWith("Windows")) {
				// process .bat file
				if (undoact_bat != UNINSTALL_DONOTHING) {
					filename = _rootInstallDirectory + _file_separator
							+ _configFile + ".bat";
					// replace "/" by "\"
					String sBat = generateShellCommand(DOS).replace('/', '\\');
					s = replaceDoubleChar(sBat, "\\");
					// After a SET, PREPEND or APPEND install, only the UNINSTALL_SET flag matters;
					// the appended command is cut out and the file rewritten.
					if (_type != UNSET) {
						if ((undoact_bat & UNINSTALL_SET) == UNINSTALL_SET) {
							in = readFile(filename);
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".bat : " + s);
							buf = removeSubstring(in, s);
							// Write buf to file
							fw = new FileWriter(filename);
							bw = new BufferedWriter(fw);
							bw.write(buf);
							bw.flush();
							bw.close();
							fw.close();
						}
					} else {
						// After an UNSET install, each removed form is appended back in the order
						// SET, PREPEND, APPEND. For mask 10, the SET form is written, then the
						// APPEND form.
						fw = new FileWriter(filename, true);
						bw = new BufferedWriter(fw);
						if ((undoact_bat & UNINSTALL_UNSET_SET) == UNINSTALL_UNSET_SET) {
							// Switched only to build the matching command, then restored to UNSET
							// so the later flag checks see the same state.
							_type = SET;
							String sBat1 = generateShellCommand(DOS).replace(
									'/', '\\');
							s = replaceDoubleChar(sBat1, "\\");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".bat : " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						if ((undoact_bat & UNINSTALL_UNSET_PREPEND) == UNINSTALL_UNSET_PREPEND) {
							_type = PREPEND;
							String sBat1 = generateShellCommand(DOS).replace(
									'/', '\\');
							s = replaceDoubleChar(sBat1, "\\");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".bat : " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						if ((undoact_bat & UNINSTALL_UNSET_APPEND) == UNINSTALL_UNSET_APPEND) {
							_type = APPEND;
							String sBat1 = generateShellCommand(DOS).replace(
									'/', '\\');
							s = replaceDoubleChar(sBat1, "\\");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".bat : " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						bw.close();
						fw.close();
					}
				} else {
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Nothing needs to be done in "
							+ _configFile + ".bat, skipping...");
				}
			} else {
				// process .sh file
				if (undoact_sh != UNINSTALL_DONOTHING) {
					filename = _rootInstallDirectory + _file_separator
							+ _configFile + ".sh";
					// The .sh undo mirrors the .bat logic using SH syntax.
					String sBat = generateShellCommand(SH);
					s = replaceDoubleChar(sBat, "/");
					if (_type != UNSET) {
						if ((undoact_sh & UNINSTALL_SET) == UNINSTALL_SET) {
							in = readFile(filename);
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".sh : " + s);
							buf = removeSubstring(in, s);
							// Write buf to file
							fw = new FileWriter(filename);
							bw = new BufferedWriter(fw);
							bw.write(buf);
							bw.flush();
							bw.close();
							fw.close();
						}
					} else {
						fw = new FileWriter(filename, true);
						bw = new BufferedWriter(fw);
						if ((undoact_sh & UNINSTALL_UNSET_SET) == UNINSTALL_UNSET_SET) {
							_type = SET;
							String sBat1 = generateShellCommand(SH);
							s = replaceDoubleChar(sBat1, "/");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".sh: " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						if ((undoact_sh & UNINSTALL_UNSET_PREPEND) == UNINSTALL_UNSET_PREPEND) {
							_type = PREPEND;
							String sBat1 = generateShellCommand(SH);
							s = replaceDoubleChar(sBat1, "/");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".sh: " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						if ((undoact_sh & UNINSTALL_UNSET_APPEND) == UNINSTALL_UNSET_APPEND) {
							_type = APPEND;
							String sBat1 = generateShellCommand(SH);
							s = replaceDoubleChar(sBat1, "/");
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".sh: " + s);
							_type = UNSET;
							bw.write(s);
							bw.flush();
						}
						bw.close();
						fw.close();
					}
				} else {
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Nothing needs to be done in "
							+ _configFile + ".sh, skipping...");
				}

				// process .csh file
				if (undoact_csh != UNINSTALL_DONOTHING) {
					filename = _rootInstallDirectory + _file_separator
							+ _configFile + ".csh";
					// The .csh undo mirrors the same logic using C-shell syntax.
					String sBat = generateShellCommand(CSH);
					s = replaceDoubleChar(sBat, "/");
					if (_type != UNSET) {
						if ((undoact_csh & UNINSTALL_SET) == UNINSTALL_SET) {
							in = readFile(filename);
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
									+ _configFile + ".csh : " + s);
							buf = removeSubstring(in, s);
							// Write buf to file
							fw = new FileWriter(filename);
							bw = new BufferedWriter(fw);
							bw.write(buf);
							bw.flush();
							bw.close();
							fw.close();
						}
					} else {
						fw = new FileWriter(filename, true);
						bw = new BufferedWriter(fw);
						if ((undoact_csh & UNINSTALL_UNSET_SET) == UNINSTALL_UNSET_SET) {
							_type = SET;
							String sBat1 = generateShellCommand(CSH);
							s = replaceDoubleChar(sBat1, "/");
							_type = UNSET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".csh : " + s);
							bw.write(s);
							bw.flush();
						}
						if ((undoact_csh & UNINSTALL_UNSET_PREPEND) == UNINSTALL_UNSET_PREPEND) {
							_type = PREPEND;
							String sBat1 = generateShellCommand(CSH);
							s = replaceDoubleChar(sBat1, "/");
							_type = UNSET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".csh : " + s);
							bw.write(s);
							bw.flush();
						}
						if ((undoact_csh & UNINSTALL_UNSET_APPEND) == UNINSTALL_UNSET_APPEND) {
							_type = APPEND;
							String sBat1 = generateShellCommand(CSH);
							s = replaceDoubleChar(sBat1, "/");
							_type = UNSET;
							_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
									+ _configFile + ".csh : " + s);
							bw.write(s);
							bw.flush();
						}
						bw.close();
						fw.close();
					}
				} else {
					_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Nothing needs to be done in "
							+ _configFile + ".csh, skipping...");
				}
			}
			// process .env file
			if (undoact_env != UNINSTALL_DONOTHING) {
				// The .env undo runs on every platform, as in createShellFiles.
				filename = _rootInstallDirectory + _file_separator + _configFile
						+ ".env";
				s = generateEnvLine();
				if (_type != UNSET) {
					if ((undoact_env & UNINSTALL_SET) == UNINSTALL_SET) {
						in = readFile(filename);
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Removing command from "
								+ _configFile + ".env: " + s);
						buf = removeSubstring(in, s);
						// Write buf to file
						fw = new FileWriter(filename);
						bw = new BufferedWriter(fw);
						bw.write(buf);
						bw.flush();
						bw.close();
						fw.close();
					}
				} else {
					fw = new FileWriter(filename, true);
					bw = new BufferedWriter(fw);
					if ((undoact_env & UNINSTALL_UNSET_SET) == UNINSTALL_UNSET_SET) {
						_type = SET;
						String sBat1 = generateEnvLine();
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
								+ _configFile + ".env: " + sBat1);
						_type = UNSET;
						bw.write(sBat1);
						bw.flush();
					}
					if ((undoact_env & UNINSTALL_UNSET_PREPEND) == UNINSTALL_UNSET_PREPEND) {
						_type = PREPEND;
						String sBat1 = generateEnvLine();
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
								+ _configFile + ".env: " + sBat1);
						_type = UNSET;
						bw.write(sBat1);
						bw.flush();
					}
					if ((undoact_env & UNINSTALL_UNSET_APPEND) == UNINSTALL_UNSET_APPEND) {
						_type = APPEND;
						String sBat1 = generateEnvLine();
						_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Writing to "
								+ _configFile + ".env: " + sBat1);
						_type = UNSET;
						bw.write(sBat1);
						bw.flush();
					}
					bw.close();
					fw.close();
				}
			} else {
				_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: Nothing needs to be done in "
						+ _configFile + ".env, skipping...");
			}
		} catch (IOException e) {
			// Any I/O failure stops the remaining files and is logged only at DEBUG level.
			_ialog.log(IALog.DEBUG, "ConfigEnvFilesAction: " + e.getMessage());
		}
	}

	/**
	 * Expands the tokens %(SYBASE) to the install directory, %(LOCALE) to the default locale (for
	 * example "en_US") and %(DATE) to the current time. Each pass replaces the first occurrence of
	 * each token, and passes repeat until the text stops changing, so "%(SYBASE)/a:%(SYBASE)/b"
	 * needs three passes. The offsets 9 and 7 are the token lengths. The date is taken once, so
	 * every %(DATE) in one call gets the same value.
	 */
	private String doSubstitutions(String in) {
		String tmp = in;
		String previous = "";
		int idx = -1;
		String loc = java.util.Locale.getDefault().toString();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"dd-MMMMMM-yyyy, HH:mm:ss a");
		Date date = new Date();

		while (!tmp.equals(previous)) {
			previous = tmp;

			if ((idx = tmp.indexOf("%(SYBASE)")) != -1)
				tmp = tmp.substring(0, idx) + _rootInstallDirectory
						+ tmp.substring(idx + 9);
			if ((idx = tmp.indexOf("%(LOCALE)")) != -1)
				tmp = tmp.substring(0, idx) + loc + tmp.substring(idx + 9);
			if ((idx = tmp.indexOf("%(DATE)")) != -1)
				tmp = tmp.substring(0, idx) + sdf.format(date)
						+ tmp.substring(idx + 7);
		}
		// When the loop ends previous equals tmp, so either could be returned.
		return previous;
	}

	// Read input parameters from installer variables
	private void initproperies(IAProxy ip) {
		// An empty name falls back to the same default as the field.
		_configFile = ip.substitute("$CFG_ENV_FILE_NAME$");
		if (_configFile.length() == 0)
			_configFile = "SYBASE";
		_variableName = ip.substitute("$CFG_ENV_FILE_VAR_NAME$");
		_variableValue = ip.substitute("$CFG_ENV_FILE_VAR_VALUE$");
		// Only the text "true", in any case, enables the undo on uninstall.
		if (ip.substitute("$CFG_ENV_FILE_UNSET_UNINSTALL$").equalsIgnoreCase("true"))
			_undoUninstall = true;
		else
			_undoUninstall = false;
		_action = ip.substitute("$CFG_ENV_FILE_ACTION$");
		if (_action.equalsIgnoreCase("set"))
			_type = SET;
		else if (_action.equalsIgnoreCase("unset"))
			_type = UNSET;
		else if (_action.equalsIgnoreCase("prepend"))
			_type = PREPEND;
		else if (_action.equalsIgnoreCase("append"))
			_type = APPEND;
		// An unrecognized OS name leaves _operatingSystem unchanged.
		_os = ip.substitute("$CFG_ENV_FILE_OS$");
		if (_os.equalsIgnoreCase("WINDOWS"))
			_operatingSystem = WINDOWS;
		else if (_os.equalsIgnoreCase("UNIX"))
			_operatingSystem = UNIX;
		else if (_os.equalsIgnoreCase("SOLARIS"))
			_operatingSystem = SOLARIS;
		else if (_os.equalsIgnoreCase("HPUX"))
			_operatingSystem = HPUX;
		else if (_os.equalsIgnoreCase("AIX"))
			_operatingSystem = AIX;
		else if (_os.equalsIgnoreCase("LINUX"))
			_operatingSystem = LINUX;
	}

	/**
	 * Builds the .env line. SET and UNSET give "NAME=value"; PREPEND puts the value before a
	 * self-reference, APPEND puts it after. For example, PREPEND with PATH and /opt/x on a system
	 * whose path separator is ":" gives "PATH=/opt/x:$PATH". Token substitution runs over the
	 * whole line, including the name.
	 */
	private String generateEnvLine() {
		String s = "";
		String parameter;
		if (System.getProperty("os.name").startsWith("Windows"))
			parameter = "%" + _variableName + "%";
		else
			parameter = "$" + _variableName;
		if ((SET == _type) || (UNSET == _type))
			s = _variableName + "=" + _variableValue + _line_separator;
		else if (PREPEND == _type)
			s = _variableName + "=" + _variableValue + _path_separator
					+ parameter + _line_separator;
		else if (APPEND == _type)
			s = _variableName + "=" + parameter + _path_separator
					+ _variableValue + _line_separator;

		// An empty result also counts as already present in isStringInFile, so a filtered-out OS
		// makes install skip the file.
		if (OSUtil.isOperatingSystemOk(_operatingSystem))
			return doSubstitutions(s);
		else
			return "";
	}

	/**
	 * Generate SH or CSH or DOS environment variables depending upon parameter
	 * 
	 */
	private String generateShellCommand(int shellType) {
		// Builds the command text for one shell. SH gives NAME="value" plus an export line; CSH
		// gives "setenv NAME value" with C-shell escaping; DOS gives "set NAME=value" with caret
		// escaping. Tokens are substituted in the value before quoting. PREPEND and APPEND splice
		// the value before or after the existing $NAME or %NAME% around the path separator.
		String prefix = "";
		String variableName = "";
		String parameter = "";
		String unsetString = "";
		String part1 = "";
		String part2 = "";

		if (shellType == CSH) {
			part2 = quoteCSHValue(doSubstitutions(_variableValue));
			parameter = "$" + _variableName;
			prefix = "setenv " + _variableName;
			part1 = " ";
			// For csh PREPEND/APPEND, this block defines the variable as "" when $?NAME reports it
			// unset, so the following reference to $NAME has a value to expand.
			unsetString = "if ( $?" + _variableName + " == \"0\" ) then"
					+ _line_separator + "    " + prefix + " \"\"" + _line_separator
					+ "endif" + _line_separator;
		} else if (shellType == DOS) {
			part2 = quoteDOSValue(doSubstitutions(_variableValue));
			parameter = "%" + _variableName + "%";
			prefix = "set " + _variableName;
			part1 = "=";
			unsetString = "";
		} else if (shellType == SH) {
			part2 = quoteSHValue(doSubstitutions(_variableValue));
			parameter = "$" + _variableName;
			prefix = _variableName;
			part1 = "=";
			// Only the SH form needs a separate export line; setenv and set already affect the
			// environment.
			variableName = "export " + _variableName + _line_separator;
		}

		String s = "";
		// Returns an empty string when the target-OS filter rejects this machine.
		if (OSUtil.isOperatingSystemOk(_operatingSystem)) {
			if ((SET == _type) || (UNSET == _type)) {
				s = prefix + part1 + part2 + _line_separator + variableName;
			} else if (PREPEND == _type)
				s = unsetString + prefix + part1 + part2 + _path_separator
						+ parameter + _line_separator + variableName;
			else if (APPEND == _type)
				s = unsetString + prefix + part1 + parameter + _path_separator
						+ part2 + _line_separator + variableName;
		}
		return s;
	}

	/**
	 * Wraps the value in double quotes so spaces stay inside one shell word.
	 */
	private String quoteSHValue(String ins) {
		StringBuffer sb = new StringBuffer(ins);
		sb.insert(0, '"');
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Puts a backslash before each CSH_META character; "a b" becomes "a\ b". After an insert, i++
	 * steps onto the original character, so the inserted backslash itself is never escaped again.
	 */
	private String quoteCSHValue(String ins) {
		StringBuffer sb = new StringBuffer(ins);
		for (int i = 0; i < sb.length(); i++) {
			for (int j = 0; j < CSH_META.length; j++) {
				if (sb.charAt(i) == CSH_META[j]) {
					sb.insert(i, '\\');
					i++;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Doubles each % and puts a caret before ^ & | " < >, so "50%&x" becomes "50%%^&x". Each i++
	 * after an insert moves back onto the original character.
	 */
	private String quoteDOSValue(String ins) {
		StringBuffer sb = new StringBuffer(ins);
		char[] additionalMeta = {'^', '&', '|', '"', '<', '>'};
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '%') {
				sb.insert(i, '%');
				i++;
			}

			for (int j = 0; j < additionalMeta.length; j++) {
				if (sb.charAt(i) == additionalMeta[j]) {
					sb.insert(i, '^');
					i++;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Replace a doubled delimiter ("//" by "/" OR "\\" by "\") in input
	 * string ("/opt//sybase/..." by "/opt/sybase/..."
	 * 
	 */
	public static String replaceDoubleChar(String str, String delim) {
		// With returnDelims true, delimiters come back as their own tokens. When one delimiter
		// token is followed by another, only one is kept; "/opt//sybase" yields "/opt/sybase".
		StringBuffer newStr = new StringBuffer();
		// "delim" is substring to be set as a token delimeter
		StringTokenizer st = new StringTokenizer(str, delim, true);
		while (st.hasMoreTokens()) {
			String tkn = st.nextToken();
			if (tkn.equals(delim) && st.hasMoreTokens()) {
				String tk = st.nextToken();
				if (tk.equals(delim))
					newStr.append(tkn);
				else
					newStr.append(tkn + tk);
			} else
				newStr.append(tkn);
		}
		return newStr.toString();
	}

	/**
	 * Read file from input parameter "fileName". Return file contents in a
	 * string
	 * 
	 */
	private static String readFile(String fileName) {
		StringBuffer content = new StringBuffer("");
		try {
			if ((new File(fileName)).exists()) {
				BufferedReader input = new BufferedReader(new FileReader(
						fileName));
				String line = null;
				line = input.readLine();
				while (line != null) {
					content.append(line + _line_separator);
					line = input.readLine();
				}
				input.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return content.toString();
	}

	/**
	 * Detect if substring ("subStr") exist in file (by full path of file name -
	 * input parameter "fileName"). Return "true" if substring exist, otherwise
	 * return - "false"
	 * 
	 */
	private static boolean isStringInFile(String fileName, String subStr) {
		// A missing file reads as "", so any non-empty command is reported absent and will be
		// appended.
		String content = readFile(fileName);
		// case-insensitive comparison on Windows
		if (OSUtil.isOperatingSystemOk(WINDOWS)) {
			if (content.toLowerCase().indexOf(subStr.toLowerCase()) != -1)
				return true;
			else
				return false;
		} else {
			if (content.indexOf(subStr) != -1)
				return true;
			else
				return false;
		}
	}

	/**
	 * Remove substring ("subStr") in input string ("fileOut") Return string
	 * after removing substring ("subStr") in string ("fileOut")
	 * 
	 */
	private static String removeSubstring(String fileOut, String subStr) {
		StringBuffer buf = new StringBuffer(fileOut);
		int pos;
		int i = subStr.length();
		while (i > 0 && (pos = buf.toString().indexOf(subStr)) != -1)
			buf.delete(pos, pos + i);
		return buf.toString();
	}
}
