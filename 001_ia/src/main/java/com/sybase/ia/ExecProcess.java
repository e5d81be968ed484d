package com.sybase.ia;

import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.ProgressAccess;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/*
 *  executes the given process with the given commandline in its own thread.
 *  all output of the process is collected; when the 'debug' flag is true (default
 *  false) it is also printed to the installer log.  In addition, if a progress 
 *  message class is supplied (ExecProcessInterface) then each line of output is
 *  passed to it as well.  Output is also appended to the output file given in
 *  setCommand, if any.
 */
public class ExecProcess extends Thread
{

    /**
     * Matches a whole token containing password, pwd or passwd in any letter case, e.g.
     * "DB_PASSWORD" or "admin.pwd". Matching values are masked in the debug log.
     */
    public final static String PWD_REGEX = "\\S*(([P|p][A|a][S|s][S|s][W|w][O|o][R|r][D|d])|([P|p][W|w][D|d])|([P|p][A|a][S|s][S|s][W|w][D|d]))\\S*";
    /**
     * Matches a joined -D switch whose name holds a password word, through the end of its value.
     * For example, "-Ddb.pwd=abc" becomes "-D******".
     */
    public final static String PWD_CMD_D_ARG_REGEX = "-D\\S*(([P|p][A|a][S|s][S|s][W|w][O|o][R|r][D|d])|([P|p][W|w][D|d])|([P|p][A|a][S|s][S|s][W|w][D|d]))\\S*=\\S*";
    /**
     * Matches -P together with its value, so "-Psecret" becomes "-P******".
     */
    public final static String PWD_CMD_P_ARG_REGEX = "(-P\\s+[^\\s-]+)|(-P\\S*)";
    public final static String PWD_MASK_STR = "******";    
	String NEWLINE = System.getProperty("line.separator");
    IALog iaLog = null;
    ExecProcessInterface progress = null;
    List<String> command = null;
    String outputFile = null;
    String workDir = null;
    String[] environment = null;
    boolean debug = false;
    /**
     * Stays 1 unless the process runs to completion, so a start failure reports 1.
     */
    int exitStatus = 1;
	/**
	 * The output thread appends to this buffer while callers may read it.
	 */
	StringBuffer outputText = new StringBuffer();	
    ProcessBuilder processBuilder = null;
	Process process = null;
	String charset = null;

   /**
    *  main constructor - sets up the log as well as the progress message class 
    *  this will be passed to the process.
    */
	public ExecProcess(IALog alog, ExecProcessInterface pmtype)          
	{ 
	    iaLog = alog;
	    progress = pmtype;
	    // set charset to null, use default
	    charset = null;
	}

   /**
    *  sets the command string to be run, the file its output is appended to and
    *  the environment variables (name=value) to set for it.
    */
	public void setCommand(String cmd, String log, String[] environment){
	    // The command is split into separate arguments once here, and run() hands them to
	    // ProcessBuilder with no shell.
	    command =  Arrays.asList(Util.parseCommandToArray(cmd));
	    outputFile = log;
	    this.environment = environment;
	}

   /**
    *  sets the command string to be run, the file its output is appended to, the
    *  working directory and the environment variables (name=value) to set for it.
    */
	public void setCommand(String cmd, String log, String dir, String[] env){
	    command =  Arrays.asList(Util.parseCommandToArray(cmd));
	    outputFile = log;
	    environment = env;
	    workDir = dir;
	}
	
   /**
    * sets the debug flag, when true the command and its output are printed to the installer log
    */	   
	public void setDebug(boolean dbg){
	    debug = dbg;
	}
	
	public void setOutputEncoding(String css) {
		charset = css;
	}

	/**
	 * Starts this thread object. A Thread can be started only once, so a second exec on the same
	 * instance throws IllegalThreadStateException.
	 */
	public void execAndReturn(){
	    start();  
	}	
	
   /**
    *  execute the supplied command with the given parameters.  Does wait for the process to finish.  
	*  asynchronous sleep must be called as this will hog all the resources other threads need
	*  otherwise.  Current check sleep is 500 msecs.  Do not use this inside another thread, 
	*  use execAndReturn instead.
    */
	public int execAndWait()
	{
	    start();
	    // Polls every 500 ms. It returns only after run() has finished, which includes draining
	    // all output.
	    while(this.getState() != Thread.State.TERMINATED){

		    try{
	    	    Thread.sleep(500);    
		    } catch(Exception e){}

		}
		return exitStatus;
	}

   /**
    * passed the object to call to set the actual progress GUI
    * used to set the progress gui showing percent completion.
    * the given length scales the time between progress steps.
    * set status percent by a given number. 
    * do not just run exec and wait, as this will hog resources.
    */
   	public int execAndWait(ProgressAccess pa, int length) {
	    start();
	    int currpercent = 0;
	    // sleep time between progress steps scales with the given length
	    float keytim = length / 100f;
	    // set the percent complete on the GUI
	    pa.setProgressPercentage(0);
	   	    
	    while(this.getState() != Thread.State.TERMINATED){
	    	try {
	    		// Each step sleeps length/100 * 500 ms. Length 100 gives 500 ms and length 20
	    		// gives 100 ms; length 0 polls with no pause.
	    		Thread.sleep((int)(keytim * 500));
	    	} catch(Exception e){}

	    	// Progress rises 5 percent per step and holds at 95 after 19 steps. The jump to 100
	    	// comes only once the process has ended.
	    	if (currpercent < 95){
	    	    currpercent = currpercent + 5;
				// set the percent complete on the GUI
	    		pa.setProgressPercentage(currpercent); 
	    	}
	    }
	    // set the percent complete on the GUI
	    pa.setProgressPercentage(100); 
	    return exitStatus;
	}

	/**
    *  this can be used to check if the process is finished or not instead of waiting in 
	*  the previous call.
    */    
	public boolean isProcessComplete(){
        return (this.getState() == Thread.State.TERMINATED);
	}
    
   /**
    *  if the exec was started with execAndReturn, then this call should be used to get the
	*  exit status of the exec'd process.  If the process has not finished, then it loops
	*  based on a check time of 500 msecs to see when the process has finished.  return value: int
    */	
	public int getExitStatus(){
	    while(!isProcessComplete()){
		    try{
	    		Thread.sleep(500);    
		    } catch(Exception e){}

		}
	    
	    return exitStatus;
	}
    
   /**
    *  returns the output collected so far from the process that was exec'd.  return value: String
    */	
	public String getOutput(){
	    return outputText.toString();
	}
    
   /**
    *  does the exec call to start the exec'd process.
    */
    public void run(){
    	try {
    	    // Reset on every run so values from an earlier run do not carry over.
    	    exitStatus = 1;
	        outputText = new StringBuffer();

		    processBuilder = new ProcessBuilder(command);
		    // stderr is merged into stdout, so one reader thread drains everything and the two
		    // streams keep their interleaving.
		    processBuilder.redirectErrorStream(true);
		    
            // set directory where this command will be run.
            // e.g. some commands on Windows need to be run from certain dir
            if (workDir != null && workDir.length() > 0){
            	File wdir = new File(workDir); 
            	// A working directory that is not an existing directory is ignored, and the
            	// process inherits the installer's.
            	if (wdir.isDirectory()){
            		processBuilder.directory(wdir);
            	}
            }
		    
		    
            boolean ldr_cntrl_ok = false;
		    
   			// set the environment variables 
            Map<String,String> environ = processBuilder.environment();
            if (environment != null && environment.length > 0) {
                for(int i=0;i<environment.length;i++) {
                    // Entries have the form NAME=value. An entry with no '=' or a leading '=' is
                    // skipped, and "NAME=" with nothing after removes NAME from the inherited
                    // environment.
                    int split = environment[i].indexOf('=');
			        if (split > 0) {
                        String key = environment[i].substring(0,split);
                        String val;
                        if (environment[i].length()>split+1) val = environment[i].substring(split+1);
                        else val = null;
                        if (val != null)
                            environ.put(key,val);
                        else
                        	environ.remove(key);
                	// Remembered so the AIX default below does not override an LDR_CNTRL the
                	// caller supplied.
                	if (key.equals("LDR_CNTRL"))
                	    ldr_cntrl_ok = true;
                   }
               }
		   }
            
	       // On AIX, LDR_CNTRL is set to empty unless the caller supplied it.
	       if (OSUtil.isOperatingSystemOk(OSInfo.AIX) && !ldr_cntrl_ok){
	    	   // prevent to use 64bit library, set LDR_CNTRL to blank
	    	   environ.put("LDR_CNTRL", "");
	       }
	       
           // log the command, working directory and environment
    	   if (debug) { 
    	       String[] cmdStr = processBuilder.command().toArray(new String[0]);
	           IASys.log.println("Executing... " + cmdStr[0]);
	           
		   	   // print out arguments
	           if (cmdStr.length > 1) {
		           for(int i = 1; i < cmdStr.length; i++ )
		           {
		        	   String tempStr = cmdStr[i];
		        	   // Masking looks at the preceding argument. "-P" "secret" logs the second as
		        	   // "******", and "-D" "db.password=x" logs "db.password=******".
		        	   String prevStr = cmdStr[i - 1];
		        	   
		               // mask passwords given as -D...password...=value or -P value before printing
		               if (prevStr.equals("-P")) {
		                   tempStr = ExecProcess.PWD_MASK_STR;
		               } else if (prevStr.equals("-D") && tempStr.indexOf('=') > 0
		                       && tempStr.substring(0, tempStr.indexOf('=')).matches(ExecProcess.PWD_REGEX)) {
		                   tempStr = tempStr.substring(0, tempStr.indexOf('=') + 1) + ExecProcess.PWD_MASK_STR;
		               } else {
		                   // Otherwise the argument is masked in place, which covers joined forms
		                   // like "-Pabc".
		                   tempStr = tempStr.replaceAll(ExecProcess.PWD_CMD_D_ARG_REGEX, "-D"+ExecProcess.PWD_MASK_STR).
		                                     replaceAll(ExecProcess.PWD_CMD_P_ARG_REGEX, "-P"+ExecProcess.PWD_MASK_STR);
		               }
		        	   
		        	   IASys.log.println("     " + tempStr);
		           }
	           }

	           // print out the working directory of process
	           File workingDir = processBuilder.directory();
	           if (workingDir !=null)
	           {
	        	   IASys.log.println("from working directory: " + workingDir.getAbsolutePath());
	           }
	           
	           // print out environment variables
	           IASys.log.println("with environment variables:");
	           Object[] environKeys = environ.keySet().toArray();
	           for(int i = 0; i < environKeys.length; i++ )
	           {
	        	   // in case variable contains password: mask password. e.g.. printed string value will more likely as PASSWORD=******
	        	   String varKey = (String)environKeys[i];
	               // Values of password-like variables are hidden; all others are logged verbatim.
	               if ( varKey.matches(ExecProcess.PWD_REGEX)) {
	            	   IASys.log.println("     " + environKeys[i] + "=" + ExecProcess.PWD_MASK_STR );
	               }
	               else {
	            	   IASys.log.println("     " + environKeys[i] + "=" + environ.get(environKeys[i]) );
	               }
	           }
    	   }
		   
		    process = processBuilder.start(); 	
		    ProcessOutput outputThread = new ProcessOutput();
		    outputThread.start();

		    // waitFor returns when the process exits, but output may still be unread. The join
		    // keeps run() alive until every line is collected.
		    exitStatus = process.waitFor();
		    outputThread.join();

		} catch (Exception ex){
  		    // the process could not be started or was interrupted: record the error

  		    String exMsg = ex.getMessage();
            // The error message goes to the same places as normal output: the output text, output
            // file, progress object and log.
            outputText.append(exMsg);       

	        FileWriter fw = null;
	        BufferedWriter bw = null;
  		    try{
  		        // append the error message to the output file, if one is set
  	    		if (outputFile != null && outputFile.length() > 0){
  	    		    if(createPathToFile(outputFile)){
  	    		        // Opened in append mode, so output from several commands can share one
  	    		        // file.
  	    		        fw = new FileWriter(outputFile, true);
  	    		        bw = new BufferedWriter(fw);
  	    		        bw.write(exMsg, 0, exMsg.length());  
  	    		        bw.close();
  	    		        fw.close();
  	    		    }
  	    		}
  	    	}
  		    catch (Exception e){
  	    	} 
            finally{
                try{
                      if (bw != null){
                          bw.close();		
                          bw = null;
                      }
                }
                catch (Throwable t) { }
                try{
                    if(fw != null){
                        fw.close();
                        fw = null;
                    }
                }
                catch (Throwable t) { }
            }
  	    	
  	    	if(progress != null){
  	    	    progress.appendOutput(exMsg + NEWLINE);
  	    	}
  	    	if (debug)
                IASys.log.println("ExecProcess: " + exMsg);	    	    	

            if (iaLog != null)
	            iaLog.log(IALog.ERROR, "ExecProcess: " + exMsg);
	    }

    }
	
	/**
	 * Started only after process is assigned, so its wait loop normally exits at once.
	 */
	class ProcessOutput extends Thread
	{	    
		// this thread drains the process output so its buffer does not fill 
		// up and block the process.
		public void run()
		{
		    // wait until the process has been started
			while(process == null)
			{
			    try{
			        Thread.sleep(500);    
	    	    } catch(Exception e){}

			}
			
			BufferedReader reader = null;  
			BufferedWriter bw = null;
			String line;
			
			try {
			    // use the given output encoding, if any
			    if(charset == null || charset.trim().length() == 0) {
			    	reader = new BufferedReader(new InputStreamReader(process.getInputStream()));  
			    } else try {
			    	// An unsupported encoding name falls back to the platform default instead of
			    	// failing.
			    	reader = new BufferedReader(new InputStreamReader(process.getInputStream(),charset));
			    } catch (java.io.UnsupportedEncodingException e) {
			    	reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			    }
				if (reader == null)
					return;
				FileWriter fw = null;

				if (outputFile != null && outputFile.length() > 0){
				    if(createPathToFile(outputFile)){
				        fw = new FileWriter(outputFile, true);
				        bw = new BufferedWriter(fw);
				    }
				}

				// each line goes to the output text, the output file (if any),
				// the progress object (if any) and, in debug mode, the installer log.
                line = null;
				while ((line = reader.readLine()) != null){
				    // readLine strips line endings and the platform separator is added back, so
				    // "\r\n" output is stored with "\n" on Unix.
				    line = line + NEWLINE;
					outputText.append(line);
					
	        		if (bw != null){
	        		    bw.write(line, 0, line.length());
	        		    // Flushed per line so the file shows progress while the command is still
	        		    // running.
	        		    bw.flush();
	        		}
					if(progress != null){
					    progress.appendOutput(line);
					}
					if (debug)
					    IASys.log.print(line);
				}
  		    	if (bw != null){
  		    	    bw.flush();
  		  		    bw.close();
  		    	}
				reader.close();
  		    	

			} catch (Exception ex){
				// close quietly, then log the error
		    	try{
		    		if (bw != null){
		    			bw.close();		
		    			bw = null;
		    		}
		      	}
		    	catch (Throwable t) { }
		    	try{
		    	    if(reader != null){
		    	        reader.close();
			    	    reader = null;
		    	    }
		    	}
		    	catch (Throwable t) { }
			    if (iaLog != null){
			        iaLog.log(IALog.ERROR, "ExecProcess: " + ex.toString());	
			    }
			}
		}
	}

    //
    // utility methods 
    //
    public static String getQuotedArguments(VariableAccess varac, String argstr){
    	
    	// argstr names an installer variable holding the arguments; it is not the argument text. A
    	// null name gives null, and a blank name or blank value gives "".
    	String retStr = null;
    	if (argstr == null)
    	    return retStr;
    	
    	argstr = argstr.trim();
    	if (argstr.length() == 0){
    		retStr = "";
    		return retStr;
    	}

    	// get the argument string held in the named installer variable
    	retStr = (String)varac.getVariable(argstr);
    	retStr = retStr.trim();
    	if (retStr.length() == 0){
    		retStr = "";
    		return retStr;
    	}

    	// split the argument string, substitute variables in each part and quote it
    	String[] quotedstr = Util.parseCommandToArray(retStr);
    	for (int i = 0; i < quotedstr.length; i++){
    	    // substitute variables in string.
    	    quotedstr[i] = varac.substitute(quotedstr[i]);

    	    // quote each part, unless the part startsWith "-D":
    	    // then only quote the value (not the switch itself)
    	    if (quotedstr[i].startsWith("-D")){
    	        // Only "-Dname=value" with a non-empty value is split. "-Dflag" and "-Dname=" are
    	        // left unquoted.
    	        int assigns = quotedstr[i].indexOf('=');
    	        // must be an assignment as well
    	        if (assigns != -1 && assigns != (quotedstr[i].length() - 1)){
    	            // only quote whats after the assignment
    	        	String qstr = SybaseFileUtil.quotePath(quotedstr[i].substring(++assigns));
    	        	// For example, "-Dhome=$INSTALL_DIR$" keeps "-Dhome=" and quotes only the
    	        	// substituted directory.
    	        	quotedstr[i] = quotedstr[i].substring(0,assigns) + qstr;
    	        }
    	    }
    	    else {
    	        quotedstr[i] = SybaseFileUtil.quotePath(quotedstr[i]);
    	    }
   	    }
    	// The parts are rejoined with single spaces.
    	retStr = Util.arrayListToString(new ArrayList<String>(Arrays.asList(quotedstr)), " ");
    	return retStr;
    }

	private boolean createPathToFile(String fqf) {
		try {
			// Any exception is logged and gives false, and the output file is then skipped.
			return SybaseFileUtil.createDirectory(SybaseFileUtil.getParent(fqf));
		} catch (Exception ex) {
			if (iaLog != null)
				iaLog.log(IALog.ERROR, "ExecProcess: " + ex.toString());			
		}
		return false;
	}	

}
