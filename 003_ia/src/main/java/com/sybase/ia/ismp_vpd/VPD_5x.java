package com.sybase.ia.ismp_vpd;

import com.sybase.ia.SybaseFileUtil;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class defines the properties and methods to access ISMP VPD registry database.
 *
 * NOT consideration: PLATFORM
 *
 */
public class VPD_5x
{
    /**
     * Selects the path comparison rule used by comparePath.
     */
    boolean isWindows = System.getProperty( "os.name").toLowerCase().startsWith("win");

    /**
     * VPD file name.
     *
     */
    String vpdFileName = "";

    /**
     * Each element contains ONE record within vpd file.
     *
     */
    String vpdContent[] = null;

    /**
     * For test only, not from installer - this test also saves the changed VPD file.
     *
     */
    public static void main( String args[])
    {
        // All five arguments are required; fewer throws ArrayIndexOutOfBoundsException.
        String vpdFileName = args[0];	       // The VPD file name.
        String installDir = args[1];           // The product installation path.
        String softwareObjectId = args[2];     // The product ID, such as: ase
        String softwareObjectVersion = args[3];// The product version, such as: 15.0.3.4
        String xVersion = args[4];             // The product display version, such as: 15.0.3 Build 4
        VPD_5x vpd = new VPD_5x( vpdFileName);
        System.out.println( "Old version = " + vpd.getSoftwareObjectVersion( installDir,
                                                                             softwareObjectId));
        System.out.println( "New version = " + softwareObjectVersion);
        vpd.setSoftwareObjectVersion( installDir,
                                      softwareObjectId,
                                      softwareObjectVersion,
                                      xVersion);
        vpd.save();
    }

    /**
     * <em>VPD_5x</em> constructor. It also reads the <em>fileName</em>.
     * When the file cannot be read, the VPD contents stay empty.
     *
     * @param fileName vpd database file name, full path.
     */
    public VPD_5x( String fileName)
    {
        vpdFileName = fileName;
        // A read failure is not reported here; the object then answers null or false everywhere
        // and save writes nothing.
        read();
    }

    /**
     * This method returns the software object version (such as, 15.0.3.4)
     * inside the VPD data, by its object ID (such as, <code>ase</code>)
     * and component's installation path (such as, "C:\Program Files\Sybase").
     * <p>
     * This method assumes each object version is defined in one record only.
     *
     *
     * @param installDir product install directory, such as, "C:\Program Files\Sybase".
     * @param objId software object ID, such as, <code>ase</code>.
     *
     * @return <code>ase</code> version.
     */
    public String getSoftwareObjectVersion( String installDir,
                                            String objId)
    {
        if(     (vpdContent == null)
             || (vpdContent.length == 0)
             || (objId == null)
             || (objId.length() == 0)) return null;

        for( int i = 0; i < vpdContent.length; i++)
        {
            // Fields are '|' separated: 0 object id, 1 major, 2 minor, 3 update, 4 maint, 12
            // install path. Only the first record matching both id and path is used.
            String ss[] = vpdContent[i].split( "\\|");

            // Does this record the version?  And located in current directory?
            if( ss.length > 12 && ss[0].trim().equalsIgnoreCase( objId) &&
                comparePath( ss[12], installDir)
              )
            {
                // Yes, we've found it
                // Make version string like "15.0.3.4"
                StringBuffer sb = new StringBuffer();
                if( ss[1].trim().length() > 0)
                {
                    sb.append( ss[1].trim());                     // major: 15.

                    if( ss[2].trim().length() > 0)
                    {
                        sb.append( "." + ss[2].trim());                //  minor: 15.0.

                        if( ss[4].trim().length() > 0)
                        {
                            sb.append( "." + ss[4].trim());                   //  maint: 15.0.3.

                            if( ss[3].trim().length() > 0)
                            {
                                sb.append( "." + ss[3].trim());                   // update: 15.0.3.4
                            }
                        }
                    }
                }

                // Return directly.
                return sb.toString();
            }
        }

        return null;
    }

    /**
     * This method sets the software version inside the VPD data, by its object ID (such as, <code>ase</code>)
     * and component's installation path (such as, "C:\Program Files\Sybase").
     * <p>
     * Please note this method only makes change inside VPD file where its object version is defined.
     * This method assumes each object version is defined in one record only.
     * <P>
     * <em>version</em> is a dot seperated string,
     * such as, 15.0.3.4, which means(major=15, minor=0, maint=3, update=4)
     *
     *
     * @param installDir product install directory, such as, "C:\Program Files\Sybase".
     * @param objId product ID, such as, <code>ase</code>.
     * @param version version string, such as, 15.0.3.5.
     * @param xVersion displayed version string, such as, 15.0.3 Build 4.
     *
     * @return TRUE if the object ID was found and changed. Otherwise, FALSE.
     */
    public boolean setSoftwareObjectVersion( String installDir,
                                             String objId,
                                             String version,
                                             String xVersion)
    {
        if(     (vpdContent == null)
             || (vpdContent.length == 0)
             || (objId == null)
             || (objId.length() == 0)) return false;

        boolean hasIt = false;

        // Find VPD records of compoent which is installed in current directory.
        for( int i = 0; i < vpdContent.length; i++)
        {
            // -1 keeps trailing empty fields so the join below reproduces the line exactly;
            // records whose id does not match are written back unchanged.
            String ss[] = vpdContent[i].split( "\\|", -1);

            // (1) Is it in current directory?
            if( ss.length > 12 && comparePath( ss[12], installDir))
            {
                // (2) And, it includes this compoent.
                for( int j = 0; j < ss.length; j++)
                {
                    // Only field 0 holds the object id, so this acts at most once per record.
                    // Unlike the reader, every record with this id and path is updated.
                    if( j == 0 && ss[j].trim().equalsIgnoreCase( objId))
                    {
                        hasIt = true;
                        ss[j + 1] = getMajor( version);
                        ss[j + 2] = getMinor( version);
                        ss[j + 4] = getMaintenance( version);
                        ss[j + 3] = getUpdate( version);

                        // Field 5 keeps its old display text unless a non-empty xVersion is given.
                        if( xVersion != null && xVersion.length() > 0)
                        {
                            ss[j + 5] = xVersion;
                        }
                    }
                }

                // (3) Form updated line; no other record will contain
                // this object ID within the same installation path.
                StringBuffer sb = new StringBuffer();
                for( int j = 0; j < ss.length - 1; j++)
                {
                    sb.append( ss[j] + "|");
                }
                sb.append( ss[ss.length - 1]);

                // (4) Add it to contents on memory.
                vpdContent[i] = sb.toString();
            }
        }
        return hasIt;
    }

    /**
     * This method reads the VPD whose full path is defined at <em>vpdFileName</em>.
     *
     *
     * @return TRUE if OK. Otherwise, FALSE.
     */
    private boolean read()
    {
        try
        {
            // Any failure leaves vpdContent null, so get and set then report not found.
            vpdContent = SybaseFileUtil.readAsciiFile( vpdFileName);
        }
        catch( Exception e)
        {
            vpdContent = null;
            return false;
        }

        if(    (vpdContent == null)
            || (vpdContent.length == 0)
          ) return false;

        return true;
    }

    /**
     * This method saves current the VPD contents to file by <em>vpdFileName</em>.
     *
     *
     * @return TRUE if OK. Otherwise, FALSE.
     */
    public boolean save()
    {
        // An empty or unread file is never written, so a VPD that could not be read is not
        // replaced. Write errors show only in the return value.
        if(    (vpdContent == null)
            || (vpdContent.length == 0)
          ) return false;

        try
        {
            SybaseFileUtil.createAsciiFile( vpdFileName, vpdContent);
        }
        catch( Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * Windows OR Unix generic path rule.
     * Compares two paths, ignoring case on Windows and also slashes/backslashes differences.
     *
     *
     * @param path1 1st path to be compared.
     * @param path2 2nd path to be compared.
     *
     * @return TRUE if both are same. Otherwise, FALSE.
     */
    private boolean comparePath( String path1, String path2)
    {
        // Only one is null; different.
        if(    (path1 == null && path2 != null)
            || (path1 != null && path2 == null)
          ) return false;

        // Both are null; same.
        if(    (path1 == null && path2 == null)
          ) return true;

        // Both are NOT null.
        path1 = path1.trim();
        path2 = path2.trim();

        // Only one is empty; different.
        if(    (path1.length() == 0 && path2.length() != 0)
            || (path1.length() != 0 && path2.length() == 0)
          ) return false;

        // Both are empty; same.
        if(    (path1.length() == 0 && path2.length() == 0)
          ) return true;

        // Both are NOT empty.
        // (1) the same or different cases?
        if( isWindows)
        {
            // (a) replace all "/" with "\"
            path1 = path1.toLowerCase().replaceAll( "/", "\\\\");
            // The replacement "\\\\" is a regex replacement for one backslash. On Windows
            // "D:/Sybprod/ASE/" and "d:\sybprod\ase" both become "d:\sybprod\ase"; elsewhere case
            // is kept.
            path2 = path2.toLowerCase().replaceAll( "/", "\\\\");
        }
        else
        {
            // (a) replace all "\" with "/"
            path1 = path1.replaceAll( "\\\\", "/");
            path2 = path2.replaceAll( "\\\\", "/");
        }

        // (b) does it end with separator? Remove it.
        if( path1.endsWith( File.separator))
            path1 = path1.substring( 0, path1.length() - 1);
        // The normalization above uses the platform separator, so File.separator matches it; only
        // one trailing separator is removed.
        if( path2.endsWith( File.separator))
            path2 = path2.substring( 0, path2.length() - 1);

        return path1.equals( path2);
    }

    /**
     * Get the MAJOR (16) from Dot seperated string,
     * such as, 16.0.0.1 --> 16
     *
     *
     * @param old dort seperated version string, such as, 16.0.0.1
     *
     * @return major Major from <code>old</code> version.
     */
    private String getMajor( String old)
    {
        // null pointer exception
        if( old == null) return " ";

        // StringTokenizer skips empty tokens, so "15..3" yields 15 and 3; a missing or blank part
        // gives " ".
        StringTokenizer st = new StringTokenizer( old, ".");
        if( st.hasMoreTokens())
        {
            String s = st.nextToken();
            if( s.trim().length() != 0) return s;
        }

        return " ";
    }

    /**
     * Get the MINOR (0) from Dot seperated string,
     * such as, 16.0.0.1 --> 0
     *
     *
     * @param old dort seperated version string, such as, 16.0.0.1
     *
     * @return minor Minor from <code>old</code> version.
     */
    private String getMinor( String old)
    {
        // null pointer exception
        if( old == null) return " ";

        StringTokenizer st = new StringTokenizer( old, ".");
        if( st.hasMoreTokens())
        {
            st.nextToken(); // Get rid of 1st token, MAJOR
            if( st.hasMoreTokens())
            {
                String s = st.nextToken();
                if( s.trim().length() != 0) return s;
            }
        }

        return " ";
    }

    /**
     * Get the UPDATE (1) from Dot seperated string,
     * such as, 16.0.0.1 --> 1
     *
     *
     * @param old dort seperated version string, such as, 16.0.0.1
     *
     * @return update Update from <code>old</code> version.
     */
    private String getUpdate( String old)
    {
        // null pointer exception
        if( old == null) return " ";

        StringTokenizer st = new StringTokenizer( old, ".");
        if( st.hasMoreTokens())
        {
            st.nextToken(); // Get rid of 1st token, MAJOR
            if( st.hasMoreTokens())
            {
                st.nextToken(); // Get rid of 2nd token, MINOR
                if( st.hasMoreTokens())
                {
                    st.nextToken(); // Get rid of 3rd token, MAINTENANCE
                    if( st.hasMoreTokens())
                    {
                        String s = st.nextToken();
                        if( s.trim().length() != 0) return s;
                    }
                }
            }
        }

        return " ";
    }

    /**
     * Get the MAINTENANCE (0) from Dot seperated string,
     * such as, 16.0.0.1 --> 0
     *
     *
     * @param old dort seperated version string, such as, 16.0.0.1
     *
     * @return maintenance Maintenance from <code>old</code> version.
     */
    private String getMaintenance( String old)
    {
        // null pointer exception
        if( old == null) return " ";

        StringTokenizer st = new StringTokenizer( old, ".");
        if( st.hasMoreTokens())
        {
            st.nextToken(); // Get rid of 1st token, MAJOR
            if( st.hasMoreTokens())
            {
                st.nextToken(); // Get rid of 2nd token, MINOR
                if( st.hasMoreTokens())
                {
                    String s = st.nextToken();
                    if( s.trim().length() != 0) return s;
                }
            }
        }

        return " ";
    }
}
