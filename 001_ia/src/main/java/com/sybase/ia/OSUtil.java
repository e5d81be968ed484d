/*
 * Checks the running platform against the OSInfo codes and picks the variable that holds its
 * library search path, basing both on the os.name system property. Most codes need an exact name
 * match, but WINDOWS accepts any name starting with "Windows", and UNIX and DIGITAL_UNIX accept
 * several names.
 */
package com.sybase.ia;

public class OSUtil implements OSInfo
{
    /**
     * Returns false for any code that has no case below.
     */
    public static boolean isOperatingSystemOk(int plversion)
    {
        String osName = System.getProperty("os.name");
        boolean reVal = false;
        switch(plversion)
        {
            // A prefix match, so "Windows 7" is true for WINDOWS but false for WINNT, WIN95 and
            // WIN2K, which need an exact name.
            case WINDOWS:
                if(osName.startsWith("Windows"))
                    reVal = true;
                break;
                
            case WIN95:
                if("Windows 95".equals(osName))
                    reVal = true;
                break;
                
            case WINNT:
                 if("Windows NT".equals(osName))
                     reVal = true;
                 break;
                 
            case WIN2K:
                if("Windows 2000".equals(osName))
                    reVal = true;
                break;
                
            case SOLARIS:
                if("SunOS".equals(osName))
                    reVal = true;
                break;
                
            case HPUX:
                if("HP-UX".equals(osName))
                    reVal = true;
                break;
                
            case AIX:
                if("AIX".equals(osName))
                    reVal = true;
                break;
            
            // Linux, AIX, HP-UX, Irix and SunOS all count as UNIX, so one platform can satisfy
            // both its own code and UNIX.
            case UNIX:
                if("SunOS".equals(osName)
                   || "Digital Unix".equals(osName)
                   || "Compaq's Digital UNIX".equals(osName)
                   || "AIX".equals(osName)
                   || "HP-UX".equals(osName)
                   || "Linux".equals(osName)
                   || "Irix".equals(osName))
                {
                    reVal = true;
                }
                break;
            
            // True for any os.name, including one that no other case recognises.
            case ANY:
                reVal = true;
                break;
            
            case DIGITAL_UNIX:
                if("Digital Unix".equals(osName)
                   || "Compaq's Digital UNIX".equals(osName))
                {
                    reVal = true;
                }
                break;
            
            case LINUX:
                if("Linux".equals(osName))
                    reVal = true;
                break;
                
            case IRIX:
                if("Irix".equals(osName))
                    reVal = true;
                break;
                
        }
        return(reVal);
    } 
    
    /**
     * Returns LD_LIBRARY_PATH, SHLIB_PATH, LIBPATH or PATH, depending on os.name. Names that are
     * not listed, such as "Digital UNIX", give null.
     */
    public static String getLoadLibraryEnvName()
    {
        String reVal = null;
        String osName = System.getProperty("os.name");
        
        // Exact matches, so "Linux" maps to LD_LIBRARY_PATH, while a differently spelled name
        // falls through to null.
        if(osName.equals("Linux")
           || osName.equals("SunOS")
           || osName.equals("Digital Unix")
           || osName.equals("Irix"))
        {
            reVal = LD_LIBRARY_PATH;
        }
        else if(osName.equals("HP-UX"))
        {
            reVal = SHLIB_PATH;
        }
        else if(osName.equals("AIX"))
        {
            reVal = LIBPATH;
        }
        else if(osName.startsWith("Windows"))
        {
            reVal = PATH;
        }
        
        return(reVal);
    }   
}
