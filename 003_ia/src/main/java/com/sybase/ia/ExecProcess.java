package com.sybase.ia;

import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.ProgressAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Runs one external command on its own thread. Its combined stdout and stderr go to outputText, to
 * an optional append-mode file and to the progress window. A Thread can be started only once, so
 * each instance runs one command, and a second exec call throws IllegalThreadStateException.
 */
public class ExecProcess extends Thread
{
	String NEWLINE              = System.getProperty("line.separator");

	IALog iaLog                 = null;
	ExecProcessInterface progress 
	                            = null;
	List command                = null;
	String outputFile           = null;
	String workDir              = null;
	String[] environment        = null;
	boolean debug               = false;
	int exitStatus              = 1;    // Default to failure
	/**
	 * StringBuffer because the ProcessOutput thread appends while other threads may call
	 * getOutput.
	 */
	StringBuffer outputText     = new StringBuffer();
	
	ProcessBuilder processBuilder
	                            = null;
	Process process             = null;
	
	
	public ExecProcess(IALog iaLog, ExecProcessInterface progress)
	{
		this.iaLog = iaLog;
		this.progress = progress;
	}
	
	
	public void setCommand(String command, String outputFile, String[] environment)
	{
		// Do not use String's split() function since 
		// there are cases where the arguments will have
		// blank spaces in them.
		// Example: /bin/bash -c "pwd; ls *"
		this.command 	    = Arrays.asList(Util.parseCommandToArray(command));
		this.outputFile 	= outputFile;
		this.environment 	= environment;
	}
	
	
	public void setCommand(String command, String outputFile, String workDir, String[] environment)
	{
		// Do not use String's split() function since 
		// there are cases where the arguments will have
		// blank spaces in them.
		// Example: /bin/bash -c "pwd; ls *"
		this.command 	    = Arrays.asList(Util.parseCommandToArray(command));
		this.outputFile 	= outputFile;
		this.environment 	= environment;
		this.workDir        = workDir;
	}
	
	
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
	
	
	/** Execute the command and return immediately
	 */
	public void execAndReturn()
	{
		// start() is inherited from Thread 
		start();
	}
	/** execAndWait
	 *   Execute the command and wait for it to exit
	 *   @return the exit status of the command
	 */
	public int execAndWait()
	{
		
		// Start the thread to run the exec and catch the output
		start();
		
		// Wait until the exec completes
		while (getState() != Thread.State.TERMINATED)
		{
			// Poll every 500 ms
			try {sleep(500);} catch(Exception x){}
		}
		return exitStatus;
	}
	
	
	public int execAndWait(ProgressAccess progressAccess, int timeOut)
	{
		// Start the thread to run the exec and catch the output
		start();
		
		// Wait until the exec completes; the poll interval is derived from timeOut
		int statusPercent = 0;
		float step = (float)timeOut / (float)100;
		// Each poll sleeps timeOut * 5 ms. For example, timeOut 60 gives step 0.6 and sleepTime
		// 300 ms, so progress reaches 95 after 19 polls, about 5.7 seconds.
		int sleepTime = (int)(step * 500);
		
		progressAccess.setProgressPercentage(statusPercent);
		while (getState() != Thread.State.TERMINATED)
		{
			try {sleep(sleepTime);} catch(Exception x){}
			// Report progress to progressAccess while waiting
			if (statusPercent < 95)
			{
				statusPercent += 5;
				progressAccess.setProgressPercentage(statusPercent);
			}
		}
		
		progressAccess.setProgressPercentage(100);
		return exitStatus;
	}
	
	
	public boolean isProcessComplete()
	{
		return getState() == Thread.State.TERMINATED;
	}
	
	
	public int getExitStatus()
	{
		// Blocks until run() has finished, so the returned status is final.
		while (!isProcessComplete())
		{
			// Poll every 500 ms
			try {sleep(500);} catch(Exception x){}
		}
		return exitStatus;
	}
	
	
	public String getOutput()
	{
		return outputText.toString();
	}
	
	
	public void run()
	{
		String str = null;
		
		// Catch all the Exceptions so we can ensure that this routine returns 
		// the output buffer when script fails
		try
		{
			// Default to failure status
			exitStatus = 1;
			outputText = new StringBuffer();
			
			processBuilder = new ProcessBuilder(command);
			// Merging stderr into stdout lets one reader thread drain both streams. An undrained
			// pipe could stall the child and waitFor.
			processBuilder.redirectErrorStream(true);
			// Peform the command in specified work directory
			if ((workDir != null) && (workDir.length() > 0))
			{
				File file = new File(workDir);
				// A workDir that is not an existing directory is ignored, and the child inherits
				// this JVM's working directory.
				if (file.isDirectory())
				{
					processBuilder.directory(file);
				}
			}
			
			// Update the environment variables if necessary.
			// An entry without a value removes the variable.
			boolean foundLDR_CNTRL = false;
			Map<String,String> envMap = processBuilder.environment();
			if ((environment != null) && (environment.length > 0))
			{
				int equals = -1;
				for (int index = 0; index  < environment.length; index += 1)
				{
					// Environment variable has format "key=value"
					if (  (equals = environment[index].indexOf('=')) > 0)
					{
						String key = environment[index].substring(0, equals);
						String value = null;
						if (environment[index].length() > (equals + 1))
						{
							value = environment[index].substring(equals + 1);
						}
						if (value != null)
						{
							envMap.put(key, value);
						}
						else
						{
							envMap.remove(key);
						}
						if (key.equals("LDR_CNTRL"))
						{
							foundLDR_CNTRL = true;
						}
					}	
				}
			}

			// If the caller did not specify LDR_CNTRL, set it to an
			// empty string on this platform
			if ((OSUtil.isOperatingSystemOk(OSInfo.AIX) == true) && (foundLDR_CNTRL == false))
			{
				envMap.put("LDR_CNTRL", "");
			}

			// Display the command being executed and all of the environment variables
			if (debug == true)
			{
				String[] commandArray = (String[])processBuilder.command().toArray(new String[0]);
				
				IASys.log.println("Executing... " + commandArray[0]);
				if (commandArray.length > 1)
				{
					for (int index = 1; index < commandArray.length; index += 1)
					{
						IASys.log.println("\t" + commandArray[index]);
					}
				}
				File dir = processBuilder.directory();
				if ((dir != null))
				{
					IASys.log.println("from working directory: " + dir.getAbsolutePath());
				}
				// Now display all of the environment variables
				IASys.log.println("with environment variables:");
				Object[] objectKeys = envMap.keySet().toArray();
				for (int index = 0; index < objectKeys.length; index += 1)
				{
					IASys.log.println("\t" + objectKeys[index] + "=" + envMap.get(objectKeys[index]));
				}
			}

			process = processBuilder.start();

			ProcessOutput processOutput = new ProcessOutput();
			processOutput.start();
			// Wait for the exit, then join the reader so all output is in outputText before this
			// thread terminates. The exec and wait methods rely on that.
			exitStatus = process.waitFor();
			processOutput.join();
		}
		catch (Exception e)
		{
			// exitStatus stays 1 (failure) when an exception is caught
			str = e.getMessage();
			outputText.append(str);
			// A failure writing the message to outputFile is ignored, so the progress window and
			// logs still receive it.
			try
			{
				// Append to output
				BufferedWriter bufferedWriter = 
					new BufferedWriter(new FileWriter(outputFile, true));
				bufferedWriter.write(str, 0, str.length());
				bufferedWriter.close();
			}
			catch (Exception ioe)
			{		
			}
			// Display output in the progress window
			if (progress != null)
			{
				progress.appendOutput(str + NEWLINE);
			}
			if (debug == true)
			{
				IASys.log.println("ExecProcess: " + str);
			}
			if (iaLog != null)
			{
				iaLog.log(IALog.ERROR, "ExecProcess: " + str);
			}
		}
	}
	
	
	class ProcessOutput extends Thread
	{
		public void run()
		{
			// Wait for the process and associated object
			// to be set up
			while ((process == null))
			{
				try
				{
					sleep(500);
				}
				catch(Exception e){}
			}
			
			// Connect to the process input stream
			BufferedReader bufferedReader = null;
			BufferedWriter bufferedWriter = null;
			
			String str = null;
			try
			{
				bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				if (bufferedReader != null)
				{
					if ((outputFile != null) && (outputFile.length() > 0))
					{
						// Opened in append mode, so output already in the file is kept. Each line
						// is flushed so the file keeps up with the running process.
						bufferedWriter = 
							new BufferedWriter(new FileWriter(outputFile, true));
					}

					String line = null;
					while ((line = bufferedReader.readLine()) != null)
					{
						str = line + NEWLINE;
						outputText.append(str);
						if (bufferedWriter != null)
						{
							bufferedWriter.write(str, 0, str.length());
							bufferedWriter.flush();
						}
						// Display output in the progress window
						if (progress != null)
						{
							progress.appendOutput(str);
						}
						if (debug == true)
						{
							IASys.log.print(str);
						}
					}
					
					// close the buffer
					if (bufferedWriter != null)
					{
						bufferedWriter.flush();
						bufferedWriter.close();
					}
					
					bufferedReader.close();
				}
			}
	        catch (Exception e)
	        {
	    		if (iaLog != null) 
	    		{
	    			iaLog.log(IALog.ERROR, "ExecProcess: " + e.toString());
	    		}
	        }
		}
	}
}
