/*
 * Reports the host's physical memory size, free memory, kernel shared-memory maximum (shmmax) and
 * logical CPU count to an installer, in MB where a size is returned and -1 whenever the platform
 * is not handled or the value cannot be read. Each getter first returns its cached static value.
 * On Windows it otherwise loads a bundled native library through ResourceAccess and calls a native
 * method. On Unix it runs a system command or reads a file, scans for one marker line and parses a
 * number from it. All getters share the static process, reader and exit-code fields, each
 * overwriting them and nulling the readers after use.
 */
package com.sybase.ia;

import com.sybase.sylapi.SyLAPI;
import com.sybase.sylapi.SyLAPIListener;
import com.zerog.ia.api.pub.ResourceAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Implements SyLAPIListener so that getCPUNumber can hand a fresh instance to SyLAPI.init as its
 * message sink.
 */
public class SystemInfo implements SyLAPIListener {
	protected static Process process = null;
	protected static int exitCode = 0;
	protected static InputStreamReader inr = null;
	protected static BufferedReader input = null;

	/**
	 * Cached results in MB (count for cpuNumber); -1 means not yet known, and every failure path
	 * resets the field to -1 so the next call tries again.
	 */
	protected static int memSize = -1;
	protected static int memFreeSize = -1;
	protected static int shmmaxSize = -1;
	/**
	 * Bitness that the cached shmmaxSize was read for; a cached shmmax is reused only when the
	 * caller asks for the same bitness.
	 */
	protected static int shmmaxBit = 0;
	protected static int cpuNumber = -1;

	protected static boolean debug = false;

	private native static long getPhysicalMem();

	private native static long getPhysicalFreeMem();

	/**
	 * Reads the whole source into one buffer sized from available(), then writes it to the target.
	 * Returns true only when every step finished; on any exception it closes whichever streams
	 * were opened and returns false.
	 */
	private static boolean copyFile(File s, File t) {
		boolean done = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		byte[] ba;

		try {
			fis = new FileInputStream(s);
			ba = new byte[fis.available()];
			fis.read(ba, 0, ba.length);
			fos = new FileOutputStream(t);
			fos.write(ba);
			fos.close();
			fis.close();
			done = true;
		} catch (Exception e) {
			if (debug)
				System.err.println(e);
			try { if (fis != null) fis.close(); if (fos != null) fos.close(); } catch (Exception x) {}
		}
		return done;
	}

	/**
	 * Extracts the named resource to a file through the installer API, limits its permissions to
	 * the owner and loads it into the JVM. Any Throwable, including a link error from System.load,
	 * yields false, so callers can chain a second library name with ||.
	 */
	private static boolean loadDLL(ResourceAccess api, String dllName) {
		boolean done = false;
		URL url;
		File tmpDll;

		try {
			url = api.getResource(dllName);
			tmpDll = api.saveURLContentToFile(url);
			// Each pair first clears the permission for everyone and then grants it to the owner
			// only, leaving the extracted library owner-only before it is loaded.
			tmpDll.setReadable(false, false);
			tmpDll.setReadable(true, true);
			tmpDll.setWritable(false, false);
			tmpDll.setWritable(true, true);
			tmpDll.setExecutable(false, false);
			tmpDll.setExecutable(true, true);
			System.load(tmpDll.getAbsolutePath());
			done = true;
		} catch (Throwable t) {
			if (debug)
				System.err.println(t);
		}
		return done;
	}

	/**
	 * Get physical memory size of the host
	 * 
	 * @param api
	 *            : ResourceAccess object
	 * @return physical memory size (in MB)
	 */
	public static int getPhysicalMemory(ResourceAccess api) {
		long tmpMemSize = -1;

		// Gate for the five handled platforms; because of it, the final else branch below runs
		// only on HP-UX.
		if (!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS)
				&& !OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)
				&& !OSUtil.isOperatingSystemOk(OSInfo.LINUX)
				&& !OSUtil.isOperatingSystemOk(OSInfo.AIX)
				&& !OSUtil.isOperatingSystemOk(OSInfo.HPUX)) {
			return -1;
		}

		try {
			if (memSize != -1) {
				return memSize;
			}

			if (OSUtil.isOperatingSystemOk(OSInfo.WINDOWS)) {
				// Short-circuit order: memInfo64.dll is tried only when memInfo.dll fails to load.
				// If neither loads, or the native call returns 0 or less, control falls through to
				// the final return -1.
				if (loadDLL(api, "memInfo.dll") || loadDLL(api, "memInfo64.dll")) {
					if ((tmpMemSize = getPhysicalMem()) > 0) {
						memSize = (int) tmpMemSize;
						return memSize;
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)) {
				if (!(new File("/usr/sbin/prtconf")).exists()) {
					return -1;
				}

				// prtconf lists the whole device tree: ExecProcess reads it while it runs
				ExecProcess prtconf = new ExecProcess(null, null);
				prtconf.setCommand("/usr/sbin/prtconf", null, null);
				exitCode = prtconf.execAndWait();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(new ByteArrayInputStream(prtconf
							.getOutput().getBytes()));
					input = new BufferedReader(inr);

					// Empty loop body: stops at the first line starting with the marker, or with
					// line == null when no such line exists.
					while (((line = input.readLine()) != null)
							&& (!line.startsWith("Memory"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						// For a line such as "Memory size: 16384 Megabytes", the split gives
						// "Memory", "size:", "16384", "Megabytes", and the word after "size:"
						// yields 16384.
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].equalsIgnoreCase("size:")
									&& words[i + 1].length() > 0) {
								memSize = Integer.parseInt(words[i + 1]);
								return memSize;
							}
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.LINUX)) {
				if (!(new File("/usr/bin/free")).exists()) {
					return -1;
				}

				// On Linux the total comes from the "Mem:" row of free -m, which must have exactly
				// 7 words; words[1] is the total column.
				process = Runtime.getRuntime().exec("/usr/bin/free -m");
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("Mem"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						if (words.length == 7) {
							if (words[0].equalsIgnoreCase("Mem:")) {
								// This branch returns the total without storing it in memSize, so
								// each call runs free again.
								return Integer.parseInt(words[1]);
							}
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.AIX)) {
				if (!(new File("/usr/sbin/lsattr")).exists()) {
					return -1;
				}

				// The realmem value is divided by 1024; for example "realmem 16777216 ..." gives
				// 16777216 / 1024 = 16384.
				process = Runtime
						.getRuntime()
						.exec(new String[] { "/usr/sbin/lsattr", "-El",
								"sys0", "-a", "realmem" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("realmem"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].equalsIgnoreCase("realmem")
									&& words[i + 1].length() > 0) {
								memSize = Integer.parseInt(words[i + 1]) / 1024;
								return memSize;
							}
						}
					}
				}
			} else {
				// HP-UX: the number right after "memory" in swapinfo -Mm output is taken as the
				// total.
				if (!(new File("/usr/sbin/swapinfo")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { "/usr/sbin/swapinfo", "-Mm" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("memory"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].equalsIgnoreCase("memory")
									&& words[i + 1].length() > 0) {
								memSize = Integer.parseInt(words[i + 1]);
								return memSize;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			if (debug)
				System.err.println(ex);

			memSize = -1;
			try {
				if (input != null)
					input.close();
			} catch (Throwable th) {
			}
			input = null;
			try {
				if (inr != null)
					inr.close();
			} catch (Throwable th) {
			}
			inr = null;
		}
		return -1;
	}

	/**
	 * Get free physical memory size of the host
	 * 
	 * @param api
	 *            : ResourceAccess object
	 * @return free physical memory size (in MB)
	 */
	public static int getFreePhysicalMemory(ResourceAccess api) {
		long tmpMemSize = -1;

		if (!OSUtil.isOperatingSystemOk(OSInfo.WINDOWS)
				&& !OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)
				&& !OSUtil.isOperatingSystemOk(OSInfo.LINUX)
				&& !OSUtil.isOperatingSystemOk(OSInfo.AIX)
				&& !OSUtil.isOperatingSystemOk(OSInfo.HPUX)) {
			return -1;
		}

		try {
			if (memFreeSize != -1) {
				return memFreeSize;
			}

			if (OSUtil.isOperatingSystemOk(OSInfo.WINDOWS)) {
				if (loadDLL(api, "memInfo.dll") || loadDLL(api, "memInfo64.dll")) {
					if ((tmpMemSize = getPhysicalFreeMem()) > 0) {
						memFreeSize = (int) tmpMemSize;
						return memFreeSize;
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)) {
				String topCmd;

				// Probes four top locations in this order and uses the first one that exists; -1
				// if none does.
				if ((new File("/usr/bin/top")).exists()) {
					topCmd = "/usr/bin/top";
				} else if ((new File("/opt/bin/top")).exists()) {
					topCmd = "/opt/bin/top";
				} else if ((new File("/usr/local/bin/top")).exists()) {
					topCmd = "/usr/local/bin/top";
				} else if ((new File("/usr/global/opt/bin/top")).exists()) {
					topCmd = "/usr/global/opt/bin/top";
				} else {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { topCmd, "-d1" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("Memory"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							// For "Memory: 16G phys mem, 2048M free mem, ...", the first word
							// starting with "free" is preceded by "2048M", giving 2048; a "G"
							// suffix is multiplied by 1024. Any other suffix leaves memFreeSize at
							// -1, which is what gets returned.
							if (words[i].startsWith("free")
									&& words[i - 1].length() > 0) {
								memFreeSize = -1;
								if (words[i - 1].endsWith("M")) {
									int idx = words[i - 1].indexOf('M');
									memFreeSize = Integer.parseInt(words[i - 1]
											.substring(0, idx));
								} else if (words[i - 1].endsWith("G")) {
									int idx = words[i - 1].indexOf('G');
									memFreeSize = Integer.parseInt(words[i - 1]
											.substring(0, idx));
									memFreeSize = memFreeSize * 1024;
								}
								return memFreeSize;
							}
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.LINUX)) {
				if (!(new File("/usr/bin/free")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec("/usr/bin/free -m");
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);
					// free 3.3.10 and later: total used free shared buff/cache available
					String header = input.readLine();

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("Mem"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						if (words.length == 7) {
							if (words[0].equalsIgnoreCase("Mem:")) {
								memFreeSize = header.indexOf("available") >= 0 ? Integer.parseInt(words[6])
										: Integer.parseInt(words[3])
										+ Integer.parseInt(words[5])
										+ Integer.parseInt(words[6]);
								return memFreeSize;
							}
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.AIX)) {
				if (!(new File("/usr/bin/vmstat")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { "/usr/bin/vmstat", "-v" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					// Stops at the vmstat -v line ending in "free pages".
					while (((line = input.readLine()) != null)
							&& (!line.endsWith("free pages"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].equalsIgnoreCase("free")
									&& words[i - 1].length() > 0) {
								// Leading blanks make words[0] empty, so for "   262144 free
								// pages" words[1] is the count: 262144 * 4 / 1024 = 1024. The
								// multiplication comes before the division so the integer division
								// does not truncate early.
								memFreeSize = Integer.parseInt(words[i - 1])
										* 4 / 1024;
								return memFreeSize;
							}
						}
					}
				}
			} else {
				if (!(new File("/usr/sbin/swapinfo")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { "/usr/sbin/swapinfo", "-Mm" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("memory"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].equalsIgnoreCase("memory")
									&& words[i + 3].length() > 0) {
								// The value is taken three words after "memory": for "memory 16384
								// 2048 14336 ..." the result is 14336.
								memFreeSize = Integer.parseInt(words[i + 3]);
								return memFreeSize;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			if (debug)
				System.err.println(ex);

			memFreeSize = -1;
			try {
				if (input != null)
					input.close();
			} catch (Throwable th) {
			}
			input = null;
			try {
				if (inr != null)
					inr.close();
			} catch (Throwable th) {
			}
			inr = null;
		}
		return -1;
	}

	/**
	 * Get the kernel shmmax size
	 * 
	 * @param bitness
	 *            (32|64)
	 * @return the kernel shmmax size (in MB)
	 */
	public static int getSystemShmmax(int bitness) {
		// shmmax is handled only on Solaris, Linux and HP-UX; other platforms get -1 before the
		// cache is consulted.
		if (!OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)
				&& !OSUtil.isOperatingSystemOk(OSInfo.LINUX)
				&& !OSUtil.isOperatingSystemOk(OSInfo.HPUX)) {
			return -1;
		}

		try {
			if (shmmaxSize != -1 && shmmaxBit == bitness) {
				return shmmaxSize;
			}
			// The bitness is recorded before the read, so a later call with the same bitness and a
			// successful read hits the cache.
			shmmaxBit = bitness;

			if (OSUtil.isOperatingSystemOk(OSInfo.SOLARIS)) {
				File sysCfg = new File("/etc/system");
				if (!sysCfg.isFile() || !sysCfg.exists()) {
					return -1;
				}
				FileInputStream fis = new FileInputStream(sysCfg);

				String line, set64stmt = "";

				inr = new InputStreamReader(fis);
				input = new BufferedReader(inr);
				// For bitness 64 the scan stops at the first "set64 shmsys:shminfo_shmmax" line
				// while remembering the last plain "set" line as a fallback. For bitness 32 it
				// stops at the first plain "set" line. Any other bitness reads to the end and
				// returns -1.
				while (((line = input.readLine()) != null)
						&& ((bitness != 64 || !line.startsWith("set64 shmsys:shminfo_shmmax")))) {
					if (line.startsWith("set shmsys:shminfo_shmmax")) {
						if (bitness == 32)
							break;
						set64stmt = line;
					}
				}

				input.close();
				inr.close();
				fis.close();
				input = null;
				inr = null;

				// With no set64 line found, the 64-bit case falls back to the remembered plain
				// "set" statement.
				if (bitness == 64 && (line == null || line.length() == 0))
					line = set64stmt;
				if (line != null && line.length() > 0) {
					String words[] = line.split("=");
					for (int i = 0; i < words.length; i++) {
						if (words[i].trim().endsWith("shminfo_shmmax")
								&& words[i + 1].length() > 0) {
							// Long.decode accepts decimal or 0x-prefixed hex, so "set
							// shmsys:shminfo_shmmax=0x20000000" gives 536870912 / 1024 / 1024 =
							// 512.
							shmmaxSize = (int) (Long.decode(words[i + 1]
									.trim()) / 1024 / 1024);
							return shmmaxSize;
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.LINUX)) {
				if (!(new File("/sbin/sysctl")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { "/sbin/sysctl", "kernel.shmmax" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("kernel.shmmax"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						String words[] = line.split("=");
						for (int i = 0; i < words.length; i++) {
							if (words[i].trim().equalsIgnoreCase("kernel.shmmax")
									&& words[i + 1].length() > 0) {
								// Splitting "kernel.shmmax = 68719476736" on '=' gives the key and
								// the value. Parsing as double lets values larger than an int pass
								// before the division: 68719476736 / 1024 / 1024 = 65536.
								shmmaxSize = (int) (Double.parseDouble(words[i + 1]
										.trim()) / 1024 / 1024);
								return shmmaxSize;
							}
						}
					}
				}
			} else if (OSUtil.isOperatingSystemOk(OSInfo.HPUX)) {
				if (!(new File("/usr/sbin/kctune")).exists()) {
					return -1;
				}

				process = Runtime.getRuntime().exec(
						new String[] { "/usr/sbin/kctune", "shmmax" });
				process.waitFor();
				exitCode = process.exitValue();

				if (exitCode == 0) {
					String line;
					inr = new InputStreamReader(process
							.getInputStream());
					input = new BufferedReader(inr);

					while (((line = input.readLine()) != null)
							&& (!line.startsWith("shmmax"))) {
					}

					input.close();
					inr.close();
					input = null;
					inr = null;

					if (line != null && line.length() > 0) {
						// kctune output is split on whitespace. A line like "shmmax 1073741824
						// ..." yields 1073741824 / 1024 / 1024 = 1024; the startsWith scan skips
						// any header line before it.
						String words[] = line.split("\\s+");
						for (int i = 0; i < words.length; i++) {
							if (words[i].trim().equalsIgnoreCase("shmmax")
									&& words[i + 1].length() > 0) {
								shmmaxSize = (int) (Double.parseDouble(words[i + 1]
										.trim()) / 1024 / 1024);
								return shmmaxSize;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			if (debug)
				System.err.println(ex);

			// On failure the cache is reset and any reader left open in the shared static fields
			// is closed and cleared.
			shmmaxSize = -1;
			try {
				if (input != null)
					input.close();
			} catch (Throwable th) {
			}
			input = null;
			try {
				if (inr != null)
					inr.close();
			} catch (Throwable th) {
			}
			inr = null;
		}
		return -1;
	}

	/**
	 * Get number of logical CPUs of the host
	 * 
	 * @param api
	 *            : VariableAccess object
	 * @return number of logical CPUs
	 */
	public static int getCPUNumber(VariableAccess api) {
		// A cached count is returned without starting a SyLAPI session; -1 means no count has been
		// obtained yet.
		if (cpuNumber != -1) {
			return cpuNumber;
		}

		SyLAPI lapi = null;
		String props = null;
		try {
			// The installer variables supply the temp directory used for the properties file and
			// the directory of SyLAPI's native library.
			String tempDir = api.substitute("$INSTALLER_TEMP_DIR$");
			props = SybaseFileUtil.createSecureTempFile(tempDir, "sylapi",
					".properties");

			String libDir = api.substitute("$SYLAPI_NATIVE_LIB_DIR$");
			lapi = new SyLAPI(libDir);
			lapi.enableTracing(debug);
			// The properties file created above is passed to init; it is deleted both after a
			// successful close and on the failure path below.
			lapi.init(2, "Installer", "SystemInfo", tempDir,
					new SystemInfo(), null, props, null, null);
			cpuNumber = lapi.getLogicalCPUs();
			lapi.close();
			(new File(props)).delete();

			// A count below 1 is treated as unknown, so it is not cached.
			if (cpuNumber < 1) {
				cpuNumber = -1;
				return -1;
			}
			return cpuNumber;
		} catch (Throwable th) {
			if (debug)
				System.err.println(th);
		}
		// Failure path: the properties file is removed and the session is closed if it was
		// created, with close errors ignored.
		if (props != null)
			(new File(props)).delete();

		if (lapi != null) {
			try {
				lapi.close();
			} catch (Exception ex) {
			}
		}
		cpuNumber = -1;
		return -1;
	}

	@Override
	public void displayMsg(int mid, int mtype, String msg) {
		if (debug) {
			System.err.println(msg);
		}
	}

	@Override
	public void expiryHandler(String s0, String s1, String s2, String s3, int i) {
	}

	/**
	 * An instance method that sets the static flag, so it switches debug output for all static
	 * getters and for every listener instance.
	 */
	public void setDebug(boolean debug) {
		SystemInfo.debug = debug;
	}

	protected static final String _file_separator = File.separator;
}
