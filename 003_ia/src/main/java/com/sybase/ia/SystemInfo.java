/*
 * Finds facts about the host machine for the installer: total and free physical memory in
 * megabytes, the shared-memory limit shmmax in megabytes, and the physical CPU count, each
 * returned as -1 when unknown. On Windows the memory figures come from native methods in a DLL
 * that loadDLL extracts from the installer resources into the working directory and loads. On
 * Solaris, Linux, AIX and HP-UX they come from running a system command or reading a system file,
 * then scanning the text for one labelled line and picking a token by position. The CPU count
 * comes from the SyLAPI library, with a SystemInfo instance passed in as its message listener.
 * Each result is cached in a static field that holds -1 until a lookup succeeds, and the static
 * debug flag, set through setDebug, decides whether failures are printed to standard error.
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

/**
 * Implements SyLAPIListener only so that getCPUNumber can hand an instance to SyLAPI.init; every
 * query method is static and needs no instance.
 */
public class SystemInfo implements SyLAPIListener
{
    /**
     * Scratch fields shared by all queries: each command run overwrites process, exitCode, inr and
     * input, so they describe only the most recent command.
     */
    protected static Process      process          = null;
    protected static int          exitCode         = 0;
    protected static InputStreamReader inr         = null;
    protected static BufferedReader input          = null;
    /**
     * Cached results, with -1 meaning not known yet; a failed lookup stores or leaves -1, so the
     * next call tries again instead of returning a cached failure.
     */
    protected static int          memSize          = -1;
    protected static int          memFreeSize      = -1;
    protected static int          shmmaxSize       = -1;
    /**
     * Bitness (32 or 64) that shmmaxSize was looked up for, still 0 before the first
     * getSystemShmmax call; a cached shmmax is reused only for the same bitness.
     */
    protected static int          shmmaxBit        = 0;
    protected static int          cpuNumber        = -1;
    /**
     * Static, so setDebug on any instance switches error printing for every caller, including
     * SyLAPI tracing in getCPUNumber.
     */
    protected static boolean      debug            = false;
    protected static String       _file_separator  = System.getProperty( "file.separator" );
    /**
     * Provided by memInfo.dll or memInfo64.dll; calling either native method before loadDLL has
     * loaded one of them throws UnsatisfiedLinkError.
     */
    private static native long    getPhysicalMem();
    private static native long    getPhysicalFreeMem();

    /**
     * Copies source to destination and returns true only when the read, the write and both closes
     * all finish without an exception.
     */
    private static boolean copyFile( File source, File destination )
    {
        boolean fileCopied = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis =new FileInputStream( source );
            // The whole file goes into a single buffer sized by available() and is written out in
            // a single call, so the method keeps no chunk loop.
            byte[] buffer = new byte[ fis.available() ];
            fis.read( buffer, 0, buffer.length );
            fos
                = new FileOutputStream( destination );
            fos.write( buffer );
            fis.close();
            fos.close();
            fileCopied = true;
        }
        catch( Exception e )
        {
            if ( debug )
                System.err.println( e );
            // On failure both streams are closed quietly and false is returned, which makes
            // loadDLL give up on that library.
            try { if ( fis != null ) fis.close(); if ( fos != null ) fos.close(); } catch( Exception x ) {}
        }

        return fileCopied;
    }

    /**
     * Makes the named DLL available under the working directory and loads it with System.load,
     * returning true only if the load returned normally.
     */
    private static boolean loadDLL( ResourceAccess resourceAccess,
                             String resource )
    {
        boolean loadOk = false;
        try
        {
            // The resource is extracted to a temporary file on every call, even when the copy in
            // the working directory already exists and the temporary file goes unused.
            File tmp = resourceAccess.
                   saveURLContentToFile( resourceAccess.getResource( resource ) );
            // Builds the load path from the JVM working directory and the resource name, e.g.
            // user.dir C:\setup gives C:\setup\memInfo.dll.
            String referenceDLL = System.getProperties().getProperty( "user.dir" ) +
                _file_separator + resource;
            File referFile = new File( referenceDLL );

            // An existing file at that path is loaded as it is and never replaced, so only the
            // first run copies the extracted DLL there.
            if ( !referFile.exists() )
            {
                if ( copyFile( tmp, referFile ) )
                    System.load( referenceDLL );
                else
                    return loadOk;
            }
            else
            {
                System.load( referenceDLL );
            }
            loadOk = true;
        }
        catch( Throwable t )
        {
            // Reached for any Throwable, including the UnsatisfiedLinkError that System.load
            // throws when a library cannot be loaded, so a failed load yields false and the caller
            // can go on to try memInfo64.dll.
            if ( debug )
                System.err.println( t );
        }

        return loadOk;
    }
    /**
     * Get physical memory in Megabytes.
     *
     * @return physical memory else -1
     */
    public static int getPhysicalMemory( ResourceAccess resourceAccess )
    {
        boolean loadOk = true;

        // Any other operating system gets -1 at once, before the cache is checked and without
        // touching memSize.
        if ( !OSUtil.isOperatingSystemOk( OSInfo.WINDOWS ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.LINUX ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.AIX ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.HPUX ) )
        {
            return -1;
        }

        try
        {
            // A successful earlier lookup is returned without running any command or loading any
            // library again.
            if( memSize != -1 )
                return memSize;

            if ( OSUtil.isOperatingSystemOk( OSInfo.WINDOWS ) )
            {
                // The || short-circuits, so memInfo64.dll is tried only when memInfo.dll could not
                // be copied or loaded.
                loadOk = SystemInfo.loadDLL( resourceAccess, "memInfo.dll") ||
                    SystemInfo.loadDLL( resourceAccess, "memInfo64.dll");
                if ( loadOk )
                {
                    long value = getPhysicalMem();
                    // A zero or negative native result is not cached and falls through to the
                    // final return of -1.
                    if ( value > 0 )
                    {
                        memSize = (int)value;
                        return memSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) )
            {
                /*
                 * prtconf
                 * System Configuration:  Sun Microsystems  sun4u
                 * Memory size: 512 Megabytes
                 */
                // prtconf lists the whole device tree: ExecProcess reads it while it runs
                ExecProcess prtconf = new ExecProcess( null, null );
                prtconf.setCommand( "/usr/sbin/prtconf", null, null );
                // A nonzero exit code returns -1 before any output is parsed and leaves memSize
                // unset.
                exitCode = prtconf.execAndWait();
                if( exitCode != 0 )
                    return -1;

                // The captured output string is wrapped back into a reader so the same line scan
                // used by the other branches applies.
                inr = new InputStreamReader( new ByteArrayInputStream( prtconf.getOutput().getBytes() ) );
                input = new BufferedReader( inr );
                //read memory size
                String memInfo = null;
                // The empty loop body skips lines until one starts with the label; memInfo is then
                // that line, or null when the output ran out.
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "Memory" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // For "Memory size: 512 Megabytes" the tokens are Memory, size:, 512, Megabytes,
                // so the token after size: gives 512 with no scaling.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].equalsIgnoreCase( "size:" ) &&
                         ( memInfoArr[i+1].length() > 0 ) )
                    {
                        memSize = Integer.parseInt( memInfoArr[i+1] );
                        return memSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.LINUX ) )
            {
                /*
                 * free
                              total       used       free     shared    buffers     cached
                Mem:          4032       3769        263          0        139       2523
                -/+ buffers/cache:       1106       2926
                Swap:        15356       1117      14239
                 */
                process = Runtime.getRuntime().exec( "free" );
                // The command must finish and report exit code 0 before its output is read;
                // otherwise the method returns -1.
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read mem size
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "Mem" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // For a line "Mem:  8165432  6023112  2142320" the token after Mem: is 8165432,
                // and dividing by 1024 treats it as kilobytes, giving 7974.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].equalsIgnoreCase( "Mem:" ) &&
                         ( memInfoArr[i+1].length() > 0 ) )
                    {
                        memSize = Integer.parseInt( memInfoArr[i+1] )/1024;
                        return memSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.AIX ) )
            {
                /* lsattr -El sys0 -a realmem
                 realmem 4194304
                 */
                process = Runtime.getRuntime().exec( new String[] { "/usr/sbin/lsattr", "-El", "sys0", "-a", "realmem" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read memory size in kilobytes.
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "realmem" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // For "realmem 4194304" the token after realmem is divided by 1024 as a kilobyte
                // count, giving 4096.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].equalsIgnoreCase( "realmem" ) &&
                         ( memInfoArr[i+1].length() > 0 ) )
                    {
                        memSize = Integer.parseInt( memInfoArr[i+1] )/1024;
                        return memSize;
                    }
                }
            }
            else //HP-UX
            {
                /* swapinfo -Mm
                     total      allocated       in use       reserve        free  total - alloc. block size
       Type       Mb          Mb          Mb          Mb          Mb        - free   +or- part
     dev        638         612           0           0         493         26          8
     reserve      0           0         242          32           0         110        110        -
     memory    1021         347         433          29         542          0          -
                 */
                process = Runtime.getRuntime().exec( new String[] { "/usr/sbin/swapinfo", "-Mm" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read Mem size in megabytes
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "memory" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // For the sample memory line the first value after the label, 1021, is taken as
                // is, since swapinfo -Mm already reports megabytes.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].equalsIgnoreCase( "memory" ) &&
                         ( memInfoArr[i+1].length() > 0 ) )
                    {
                        memSize = Integer.parseInt( memInfoArr[i+1] );
                        return memSize;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            if ( debug )
                System.err.println( e );
            // Any failure, such as a non-numeric token reaching Integer.parseInt or a command that
            // cannot start, resets the cache and returns -1.
            memSize = -1;
            return memSize;
        }

        // Reached when the Windows native call fails or when the matched line has no token at the
        // expected position.
        return -1;
    }

    /**
     * Get physical free memory in Megabytes.
     *
     * @return physical free memory else -1
     */
    public static int getFreePhysicalMemory( ResourceAccess resourceAccess )
    {
        boolean loadOk = true;

        if ( !OSUtil.isOperatingSystemOk( OSInfo.WINDOWS ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.LINUX ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.AIX ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.HPUX ) )
        {
            return -1;
        }

        try
        {
            // Free memory has its own cache in memFreeSize, separate from the total held in
            // memSize.
            if( memFreeSize != -1 )
                return memFreeSize;

            if ( OSUtil.isOperatingSystemOk( OSInfo.WINDOWS ) )
            {
                // The DLL may already be loaded by getPhysicalMemory; System.load ignores a
                // repeated load of the same library, so loadDLL still reports success.
                loadOk = SystemInfo.loadDLL( resourceAccess, "memInfo.dll") ||
                           SystemInfo.loadDLL( resourceAccess, "memInfo64.dll" );

                if ( loadOk )
                {
                    long value = getPhysicalFreeMem();
                    if ( value > 0 )
                    {
                        memFreeSize = (int)value;
                        return memFreeSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) )
            {
                /*
                Memory: 512M real, 70M free, 199M swap, 140M free swap
                 */
                process = Runtime.getRuntime().exec( new String[] { "top", "-d1" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read memory size
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null ) &&
                        !memInfo.startsWith( "Memory" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // For "Memory: 512M real, 70M free, 199M swap, 140M free swap" the first token
                // starting with free is "free," at index 4, and the token before it, 70M, gives
                // 70.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].startsWith( "free" ) &&
                         ( memInfoArr[i-1].length() > 0 ) )
                    {
                        // A value ending in neither M nor G leaves memFreeSize at -1, and that -1
                        // is returned without a further search.
                        memFreeSize = -1;

                        if ( memInfoArr[i-1].endsWith( "M" ) )
                        {
                            //Mem size may be followed by character
                            int idx = memInfoArr[i-1].indexOf( 'M' );
                            memFreeSize = Integer.parseInt( memInfoArr[i-1].substring(0, idx) );
                        }
                        else if ( memInfoArr[i-1].endsWith( "G" ) )
                        {
                            //Mem size may be followed by character
                            int idx = memInfoArr[i-1].indexOf( 'G' );
                            memFreeSize = Integer.parseInt( memInfoArr[i-1].substring(0, idx) );
                            // A size in gigabytes is scaled to megabytes, e.g. 2G becomes 2048.
                            memFreeSize *= 1024;
                        }
                        return memFreeSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.LINUX ) )
            {
                /*
                free

                              total       used       free     shared    buffers     cached
                Mem:          4032       3769        263          0        139       2523
                -/+ buffers/cache:       1106       2926
                Swap:        15356       1117      14239
                */
                process = Runtime.getRuntime().exec( "free" );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read mem size
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "Mem" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    // The third token after Mem: is the free column; for "Mem:  8165432  6023112
                    // 2142320" that is 2142320, divided by 1024 to give 2092.
                    if ( memInfoArr[i].equalsIgnoreCase( "Mem:" ) &&
                         ( memInfoArr[i+3].length() > 0 ) )
                    {
                        memFreeSize = Integer.parseInt( memInfoArr[i+3] )/1024;
                        return memFreeSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.AIX ) )
            {
                /*
                vmstat -v
                       3981872 memory pages
                        602137 lruable pages
                        387363 free pages
                */
                process = Runtime.getRuntime().exec( new String[] { "vmstat", "-v" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                String memInfo = null;
                // Unlike the other scans this matches on the line ending, because vmstat -v puts
                // the count before its label.
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.endsWith( "free pages" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                // The line starts with spaces, so the split yields an empty first token; for "
                // 387363 free pages" free sits at index 2 and 387363 * 4 / 1024 gives 1513.
                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    if ( memInfoArr[i].equalsIgnoreCase( "free" ) &&
                         ( memInfoArr[i-1].length() > 0 ) )
                    {
                        //1 vmstat page represent 4k.
                        memFreeSize = Integer.parseInt( memInfoArr[i-1] ) * 4/1024;
                        return memFreeSize;
                    }
                }
            }
            else //HP-UX
            {
                // Runs the same command as the HP-UX branch of getPhysicalMemory but reads a
                // different column of the memory line.
                process = Runtime.getRuntime().exec( new String[] { "/usr/sbin/swapinfo", "-Mm" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                //read Mem size
                String memInfo = null;
                while ( ( ( memInfo = input.readLine() ) != null) &&
                        !memInfo.startsWith( "memory" ) );

                if ( ( memInfo == null ) || ( memInfo.length() <= 0 ) )
                    return -1;

                String[] memInfoArr = memInfo.split( "\\s+" );
                for( int i = 0; i < memInfoArr.length; i++ )
                {
                    // Takes the third value after the memory label, which is 433 in the sample
                    // shown in getPhysicalMemory, again already in megabytes.
                    if ( memInfoArr[i].equalsIgnoreCase( "memory" ) &&
                         ( memInfoArr[i+3].length() > 0 ) )
                    {
                        memFreeSize = Integer.parseInt( memInfoArr[i+3] );
                        return memFreeSize;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            if ( debug )
                System.err.println( e );
            // As in getPhysicalMemory, any exception resets the free-memory cache and returns -1.
            memFreeSize = -1;
            return memFreeSize;
        }

        return -1;
    }

    /**
     * Get system shmmax in megabytes.
     * @param bit 32 or 64, the bitness whose shmmax setting is wanted
     *
     * @return shmmax else -1
     */
    public static int getSystemShmmax( int bit )
    {
        // Only Solaris, Linux and HP-UX are handled; Windows and AIX always get -1.
        if ( !OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.LINUX ) &&
             !OSUtil.isOperatingSystemOk( OSInfo.HPUX ) )
        {
            return -1;
        }

        try
        {
            // The cache is used only when the same bitness is asked again; a different bit falls
            // through to a new lookup.
            if( shmmaxSize != -1 && shmmaxBit == bit )
                return shmmaxSize;
            // shmmaxBit is updated before the lookup, so it records the most recent request even
            // when that lookup then fails.
            shmmaxBit = bit;

            if ( OSUtil.isOperatingSystemOk( OSInfo.SOLARIS ) )
            {
                /*
                bash-2.05$ cat /etc/system|grep shminfo
                set shmsys:shminfo_shmmax=0xc800000
                */
                File shmmaxfile = new File( "/etc/system" );
                // No readable /etc/system file means no shmmax setting can be found, so -1 is
                // returned.
                if ( !shmmaxfile.isFile() ||
                     !shmmaxfile.exists() )
                {
                   return -1;
                }

                FileInputStream fis = new FileInputStream( shmmaxfile );
                inr = new InputStreamReader( fis );
                input = new BufferedReader( inr );
                String shmmaxInfo = null;
                String shmmaxStr = "";
                // For bit 32 the loop breaks on the first "set shmsys:shminfo_shmmax" line; for
                // bit 64 it stops on the first "set64" line and remembers the last "set" line
                // seen; for any other bit it reads to the end and shmmaxInfo ends up null.
                while ( ( ( shmmaxInfo = input.readLine() ) != null) &&
                        ( ( bit != 64 ) ||
                          !shmmaxInfo.startsWith( "set64 shmsys:shminfo_shmmax" ) ) )
                {
                    if ( !shmmaxInfo.startsWith( "set shmsys:shminfo_shmmax" ) )
                        continue;

                    if ( bit == 32 )
                         break;

                    shmmaxStr = shmmaxInfo;
                }
                // The reader is closed here on the normal path; the exception path leaves it to
                // the catch block, which does not close it.
                input.close();

                //if bit == 64 and no "set64 shmsys:shminfo_shmmax" was found,
                //fall back to the last "set shmsys:shminfo_shmmax".
                if( bit == 64 && ( shmmaxInfo == null || shmmaxInfo.length() == 0 ) )
                    shmmaxInfo = shmmaxStr;

                // Also covers bit 64 with neither a set64 nor a set line, where the fallback value
                // is the initial empty string.
                if ( ( shmmaxInfo == null ) || ( shmmaxInfo.length() <= 0 ) )
                    return -1;

                // Splitting "set shmsys:shminfo_shmmax=268435456" on = gives the setting name and
                // the value, and the name is matched with endsWith so that set64 lines match too.
                String[] shmmaxInfoArr = shmmaxInfo.split( "=" );
                for( int i = 0; i < shmmaxInfoArr.length; i++ )
                {
                    if ( shmmaxInfoArr[i].trim().endsWith("shminfo_shmmax") &&
                         ( shmmaxInfoArr[i+1].length() > 0 ) )
                    {
                        // Long.decode accepts both 0x-prefixed hexadecimal and decimal values; a
                        // decimal 268435456 bytes divided by 1024 twice gives 256 megabytes.
                        double shmmax = Long.decode( shmmaxInfoArr[i+1].trim() );
                        shmmaxSize = (int)(shmmax/1024/1024);
                        return shmmaxSize;
                    }
                }
            }
            else if ( OSUtil.isOperatingSystemOk( OSInfo.LINUX ) )
            {
                /*
                 /sbin/sysctl kernel.shmmax
                 kernel.shmmax = 268435456
                 */
                process = Runtime.getRuntime().exec( new String[] { "/sbin/sysctl", "kernel.shmmax" } );
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                String shmmaxInfo = null;
                // sysctl prints "kernel.shmmax = value", so the scan stops on the line starting
                // with that key.
                while ( ( ( shmmaxInfo = input.readLine() ) != null) &&
                        !shmmaxInfo.startsWith( "kernel.shmmax" ) );

                if ( ( shmmaxInfo == null ) || ( shmmaxInfo.length() <= 0 ) )
                    return -1;

                String[] shmmaxInfoArr = shmmaxInfo.split( "=" );
                for( int i = 0; i < shmmaxInfoArr.length; i++ )
                {
                    if ( shmmaxInfoArr[i].trim().equalsIgnoreCase( "kernel.shmmax" ) &&
                         ( shmmaxInfoArr[i+1].length() > 0 ) )
                    {
                        // Parsing as a double lets byte values too large for an int be read before
                        // the division by 1024 * 1024 brings them into int range, e.g. 268435456
                        // gives 256.
                        double shmmax = Double.parseDouble( shmmaxInfoArr[i+1].trim() );
                        shmmaxSize = (int)(shmmax/1024/1024);
                        return shmmaxSize;
                    }
                }
            }
            else
            {
                /*
                Kernel Configurable Parameters
                ------------------------------
                #Name                       Current  Dyn P  Planned Module
                #----                       Value    l e    Value
                shmmax                      268435456 *      268435456

                */
                process = Runtime.getRuntime().exec( new String[] { "/usr/sbin/kctune", "shmmax" } );
                // kctune prints a table whose data row starts with the parameter name, matched by
                // the scan below.
                process.waitFor();
                exitCode = process.exitValue();
                if( exitCode != 0 )
                    return -1;

                inr = new InputStreamReader( process.getInputStream() );
                input = new BufferedReader( inr );
                String shmmaxInfo = null;
                while ( ( ( shmmaxInfo = input.readLine() ) != null) &&
                        !shmmaxInfo.startsWith( "shmmax" ) );

                if ( ( shmmaxInfo == null ) || ( shmmaxInfo.length() <= 0 ) )
                    return -1;

                String[] shmmaxInfoArr = shmmaxInfo.split( "\\s+" );
                for( int i = 0; i < shmmaxInfoArr.length; i++ )
                {
                    if ( shmmaxInfoArr[i].trim().equalsIgnoreCase( "shmmax" ) &&
                         ( shmmaxInfoArr[i+1].length() > 0 ) )
                    {
                        // For "shmmax  268435456 *  268435456" the token after shmmax is the
                        // current value, giving 256 megabytes.
                        double shmmax = Double.parseDouble( shmmaxInfoArr[i+1].trim() );
                        shmmaxSize = (int)(shmmax/1024/1024);
                        return shmmaxSize;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            if ( debug )
                System.err.println( e );
            // Any exception, including a parse failure, resets shmmaxSize so the next call repeats
            // the lookup.
            shmmaxSize = -1;
            return shmmaxSize;
        }

        return -1;
    }

    /**
     * Get CPU number.
     *
     * @return CPU number else -1
     */
    public static int getCPUNumber( VariableAccess vars )
    {
        // Only a count of at least 1 is ever cached; any failure stores -1, so this check skips a
        // lookup only after a success.
        if( cpuNumber != -1 )
            return cpuNumber;

        SyLAPI sylapi = null;

        try
        {
            // The temporary file name is used as the SyLAPI properties file, and its parent
            // directory as the SyLAPI temp directory.
            File sylapiFile = File.createTempFile( "sylapi", ".properties" );
            String sylapiFileName = sylapiFile.getAbsolutePath();
            String sylapiTempDir = sylapiFile.getParent();
            // The native library directory comes from the installer variable
            // $SYLAPI_NATIVE_LIB_DIR$, resolved through VariableAccess.
            String sylapiNativeLibDir =  vars.substitute( "$SYLAPI_NATIVE_LIB_DIR$" );
            sylapi = new SyLAPI( sylapiNativeLibDir );
            sylapi.enableTracing( debug );
            // A new SystemInfo is passed as the listener, so SyLAPI messages arrive in displayMsg
            // and are printed only in debug mode.
            sylapi.init( 2, "Installer", "SystemInfo", sylapiTempDir, new SystemInfo(), null, sylapiFileName, null, null );
            cpuNumber = sylapi.getPhysicalCPUs();
            sylapi.close();
            // The session is closed and the temporary properties file deleted before the result is
            // checked.
            sylapiFile.delete();
           
            // A count below 1 is stored as -1, so it is treated as unknown and the next call
            // retries.
            if( cpuNumber < 1 )
                return cpuNumber = -1;
            else
                return cpuNumber;
        }
        catch ( Throwable t )
        {
            if( debug )
            {
                System.err.println( t );
            }

            // The stack trace is printed even when debug is off, unlike the other failure paths in
            // this class.
            t.printStackTrace();
           
            // sylapi is non-null only if the constructor succeeded, so only a created session is
            // closed; errors from that close are ignored.
            if ( sylapi != null )
            {
                try 
                {
                    sylapi.close();
                }
                catch( Exception e ) {}
            }
           
            cpuNumber = -1;
            return cpuNumber;
        }
    }
    
    @Override
	public void displayMsg(int level, int errNum, String message) 
	{
		// Only the message text is printed; level and errNum are ignored.
		if ( debug )
			System.err.println( message );
	}

    @Override
	public void expiryHandler(String type, String expDate, String warnDate, String msg1, int msg2) 
	{
	}

	public void setDebug( boolean debug )
	{
    	// Sets the class-wide static flag, so the instance this is called on does not matter.
    	SystemInfo.debug = debug;
	}
}
