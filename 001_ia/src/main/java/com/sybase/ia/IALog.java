/*
 * Writes timestamped, level-tagged messages to System.err and, when a CustomError was supplied,
 * also records them there. MSG text is indented and added with appendMessage. WARN, ERROR and
 * FATAL_ERROR are added with appendError, which receives the numeric type, and each is followed by
 * ce.log(). DEBUG goes only to System.err.
 */
package com.sybase.ia;

import com.zerog.ia.api.pub.CustomError;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IALog
{
    /**
     * Formats timestamps as month-day-two-digit-year and 24-hour time, e.g. "03-07-12 14:05:09".
     */
    private static SimpleDateFormat sdf =  new SimpleDateFormat ("MM-dd-yy HH:mm:ss");
    /**
     * MSG and DEBUG are negative; the other three are the codes passed to CustomError.appendError.
     */
    public static final int MSG         = -1;
    public static final int WARN        = 98;
    public static final int ERROR       = 97;
    public static final int FATAL_ERROR = 96;
    public static final int DEBUG       = -2;
    
    CustomError ce = null;

    public IALog()
    {
    }
    /**
     * With a null CustomError, messages go only to System.err.
     */
    public IALog(CustomError ce)
    {
        this.ce = ce;
    }
    
    public void log(int type, String msg)
    {
        Date now = new Date();
        
        // A type that is none of the five constants falls through the switch and nothing is
        // written.
        switch(type)
        {
            case MSG:
                if (ce != null)
                {
                    // The leading spaces indent informational text inside the CustomError message.
                    ce.appendMessage("                          " + msg);
                    ce.log();
                }
                System.err.println("MSG>>> "  +  sdf.format(now) + " : "   + msg);
                break;
                
            case WARN:
                if (ce != null)
                {
                    ce.appendError(msg, type);
                    ce.log();
                }
                System.err.println("WARN>>> " +  sdf.format(now) + " : "   + msg);
                break;
                
            case ERROR:
                if (ce != null)
                {
                    ce.appendError(msg, type);
                    ce.log();
                }
                System.err.println("ERROR>>> "  +  sdf.format(now) + " : " + msg);
                break;
                
            case FATAL_ERROR:
                if (ce != null)
                {
                    ce.appendError(msg, type);
                    ce.log();
                }
                System.err.println("FATAL_ERROR>>> "  +  sdf.format(now) + " : " + msg);
                break;
                
            case DEBUG:
                System.err.println("DEBUG>>> "  +  sdf.format(now) + " : " + msg);
                break;
        }
    }   
}
