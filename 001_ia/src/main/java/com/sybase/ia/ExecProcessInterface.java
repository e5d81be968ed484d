package com.sybase.ia;

/*
 * ExecProcess will use this object to send the messages back to the caller as 
 * they are created
 */
public interface ExecProcessInterface 
{
    /*
     * appendOutput sends text from stdout to whatever has been passed to the 
     * process executer.  
     */
    void appendOutput(String buffer);    
}
