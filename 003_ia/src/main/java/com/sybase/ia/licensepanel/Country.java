package com.sybase.ia.licensepanel;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sort order used by CountryList: the "please_select" entry first, "WANY" last, and every other
 * entry by display name.
 */
public class Country implements Comparable
{	
    /* Need to override the default comparison for certain countries */
    public int compareTo(Object o)
    {
        Country countryObject = (Country) o;
        // These checks run in this order so that "please_select" still sorts before "WANY" when
        // the two are compared, whichever side calls.
        if (_key.equals("please_select"))
            return -1;
        if (countryObject.getKey().equals("please_select"))
            return 1;
        // "WANY" goes after every entry except "please_select", which was already handled above.
        if (countryObject.getKey().equals("WANY"))
            return -1;
        else if (_key.equals("WANY"))
            return 1;
        // Plain case-sensitive String order, so for example "Zambia" sorts before "austria". The
        // other side's toString() is its display name.
        return _displayName.compareTo(countryObject.toString());
    }

    private String _displayName;
    private URL _licenseFileUrl;
    private String _key;

    /**
     * Stores the references as given. The URL may be null, as it is for the "please_select" entry
     * built by CountryList.
     */
    public Country( final String displayNameIn,
                    final URL licenseFileUrlIn,
                    final String keyIn )
    {
        _displayName = displayNameIn;
        _licenseFileUrl = licenseFileUrlIn;
        _key = keyIn;
    }

    // ------------------------------------------------------------------------
    // Method: getDisplayName
    // Returns the display name of the country license file reference.
    // ------------------------------------------------------------------------
    public String getDisplayName()
    {
        return _displayName;
    }

    // ------------------------------------------------------------------------
    // Method: getLicenseFileUrl
    // Returns the URL of the license file that was set for the country.
    // ------------------------------------------------------------------------
    public URL getLicenseFileUrl()
    {
        return _licenseFileUrl;
    }

    // ------------------------------------------------------------------------
    // Method: toString
    // Overrides the Object classes' toString method so that only the
    // country's display name is shown.
    // ------------------------------------------------------------------------
    public String toString()
    {
        return _displayName;
    }

    // ------------------------------------------------------------------------
    // Method: getKey
    // Returns the key associated to a country.  The key is the literal name
    // set in the license file list.
    // ------------------------------------------------------------------------
    public String getKey()
    {
        return _key;
    }

    // Resolves a resource through the current thread's context class loader.
    protected URL getPropertiesUrl( final String propertiesFileNameIn )
    {
        // getResource returns null when the context class loader cannot find the name.
        return Thread.currentThread().getContextClassLoader().getResource( propertiesFileNameIn );
    }

    // ------------------------------------------------------------------------
    // Method: main
    // This is the main method used stand alone testing of this class.
    // ------------------------------------------------------------------------
    public static void main( final String[] argsIn )
    {
        URL testUrl = null;
        try
        {
            // If this throws, testUrl stays null and the printout below shows the NULL marker for
            // the URL.
            testUrl = new URL( "http://www.google.com/" );
        }
        catch ( MalformedURLException ex )
        {
            System.err.println( "Bad URL: " );
            ex.printStackTrace();
        }
        Country address = new Country( "The USA", testUrl, "KEY" );
        address.printLicensedCountryInfo();
    }

    // ------------------------------------------------------------------------
    // Method: printLicensedCountryInfo
    // This method executes every accessor method within the class for testing
    // purposes.
    // ------------------------------------------------------------------------
    public void printLicensedCountryInfo()
    {
        // Null accessor results are printed as a marker, not as "null".
        String testString = null;
        URL testUrl = null;
        System.out.println( "" );
        testString = toString();
        if ( testString != null )
        {
            System.out.println( "Test toString          :  " + testString );
        }
        else
        {
            System.out.println( "Test toString          :  ***** NULL *****" );
        }
        testUrl = getLicenseFileUrl();
        if ( testUrl != null )
        {
            System.out.println( "Test getLicenseFileUrl :  " + testUrl );
        }
        else
        {
            System.out.println( "Test getLicenseFileUrl :  ***** NULL *****" );
        }
        testString = getDisplayName();
        if ( testString != null )
        {
            System.out.println( "Test getDisplayName    :  " + testString );
        }
        else
        {
            System.out.println( "Test getDisplayName    :  ***** NULL *****" );
        }
        testString = getKey();
        if ( testString != null )
        {
            System.out.println( "Test getKey            :  " + testString );
        }
        else
        {
            System.out.println( "Test getKey            :  ***** NULL *****" );
        }
    }
}
