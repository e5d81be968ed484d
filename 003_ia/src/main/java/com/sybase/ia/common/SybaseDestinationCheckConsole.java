/*
 * Console step that runs the destination check in setup and returns true only when the check
 * failed; executeConsoleAction then throws PreviousRequestException to send the user back to
 * choose another destination.
 */
package com.sybase.ia.common;

import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.PreviousRequestException;

public class SybaseDestinationCheckConsole extends CustomCodeConsoleAction
{
    SybaseDestinationCheck sdc = null;
    /**
     * Set in setup and read in executeConsoleAction, so setup must run first.
     */
    boolean passCheck = false;

    public boolean setup()
    {
        sdc = new SybaseDestinationCheck(consoleProxy);
        passCheck = sdc.checkDestinationDirectory();
        if(passCheck)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void executeConsoleAction() throws PreviousRequestException
    {
        if (!passCheck)
        {
            throw new PreviousRequestException();
        }
    }
}
