package com.sybase.ia.licensepanel;

import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Builds Country entries from the legal files properties under a class-loader-relative base path,
 * with names from a localized bundle under the same path.
 */
public class CountryList
{
    public static final String LEGAL_FILES_PROPERITES_FILE = "SybaseLicenseLegalFiles.properties";
    public static final String COUNTRY_NAMES_RESOURCE_BUNDLE = "SybaseLicenseCountryNames";
    /**
     * Resolved when the instance is created. A missing bundle throws MissingResourceException out
     * of the constructor.
     */
    private ResourceBundle RB = ResourceBundle.getBundle( "com/sybase/ia/licensepanel/lang/SybaseLicensePanel" );

    public static final int CONSOLE_MODE = 0;
    public static final int GUI_MODE = 1;
    private static final String PDF_EXTENTION = ".pdf";
    private static final String TXT_EXTENTION = ".txt";
    private String baseURL = "";

    // ------------------------------------------------------------------------
    // Method: getPropertiesFromFile
    // Loads all property key, value pairs of the legal files properties file
    // into the given properties.
    // ------------------------------------------------------------------------
    private void getPropertiesFromFile( final Properties propertiesIn )
    {
        URL propFileUrl = null;
        // Class-loader resource path, e.g. baseURL "com/x/LegalFiles" gives
        // "com/x/LegalFiles/SybaseLicenseLegalFiles.properties".
        String propertiesFullLocation =  baseURL +"/"+ LEGAL_FILES_PROPERITES_FILE;
        try
        {
            propFileUrl = makeUrl(propertiesFullLocation);
            // A missing file makes makeUrl return null, and the failure is caught below. The
            // properties then stay empty, so the list holds only the GUI placeholder, or nothing
            // in console mode.
            propertiesIn.load( propFileUrl.openStream() );
        }
        catch ( Exception ex )
        {
            System.err.println("Error reading in properties file : " + propertiesFullLocation);
        }
    }
    
    /*
     * Accessor method to return a URL (if one can be found).
     * This method prepares the URL for a resource by resolving the
     * location (path) of a resource from the current threads context class loader.
     */
    private URL makeUrl( final String urlLocation )
    {
        return Thread.currentThread().getContextClassLoader().getResource( urlLocation );
    }
    
    // ------------------------------------------------------------------------
    // Method: getCountryList
    // This method reads the legal files properties file from the given
    // license files set and returns a sorted array of Country() objects.
    // ------------------------------------------------------------------------
    public Country[] getCountryList( final int installationModeIn, String baseURLin )
    {
        // Must be set before getPropertiesFromFile and getCountryNameFromFile run, because both
        // read the field.
        baseURL = baseURLin;
        Properties CountryList = new Properties();
        getPropertiesFromFile( CountryList );
        Vector theCountries = new Vector();
        // Only GUI mode gets the placeholder entry. The sort below keeps it first.
        if (installationModeIn == GUI_MODE)
             theCountries.add( new Country(RB.getString("please_select"), null, "please_select") );
        Enumeration enumKeys = CountryList.propertyNames();
        while( enumKeys.hasMoreElements() )
        {
            String key = enumKeys.nextElement().toString();
            if ( installationModeIn == GUI_MODE)
            {
                // Each property value is a file base name without extension: GUI mode appends .pdf
                // and console mode appends .txt, e.g. value "eula_x" gives baseURL +
                // "/eula_x.pdf". The URL is null if the file is not found.
                theCountries.add( new Country(getCountryNameFromFile( key ), 
                        makeUrl(baseURL +"/"+ CountryList.getProperty( key )+PDF_EXTENTION), key ));
            }
            else
            {
                theCountries.add( new Country(getCountryNameFromFile( key ), 
                        makeUrl(baseURL +"/"+ CountryList.getProperty( key )+TXT_EXTENTION), key ));
            }
            
        }
        Country[] countryArray = ( Country[] ) ( Country[] ) theCountries.toArray( new Country[0] );
        // Uses Country.compareTo, so "please_select" comes first and "WANY" last.
        Arrays.sort( countryArray );
        return countryArray;
    }

    // ------------------------------------------------------------------------
    // Method: getCountryNameFromFile
    // This method attempts to retrieve the set value for a country from an
    // external resource bundle.
    // ------------------------------------------------------------------------
    public String getCountryNameFromFile( final String countryValueIn )
    {
        String result = "";
        try
        {
            // Any lookup failure returns an error text as the display name instead of throwing, so
            // one bad key still yields an entry.
            ResourceBundle RB = ResourceBundle.getBundle( baseURL +"/"+ COUNTRY_NAMES_RESOURCE_BUNDLE );
            result = RB.getString( countryValueIn );
        }
        catch ( Exception e )
        {
            result = "Error reading from Resource file:  " + baseURL +"/"+ COUNTRY_NAMES_RESOURCE_BUNDLE;	
        }
        return result;
    }

    // ------------------------------------------------------------------------
    // Method: main
    // This method is used for stand alone testing of this class.
    // ------------------------------------------------------------------------
    public static void main( String args[] )
    {
        // The first argument is the class-loader path of the license files set.
        if ( args.length < 1)
        {
            System.err.println("Error: need to specify the location of the license files set");
            System.exit(-1);
        }
        CountryList addrList = new CountryList();
        Country[] countries = addrList.getCountryList(GUI_MODE,args[0]);
        for( int i = 0; i < countries.length; i++ )
        {
            countries[i].printLicensedCountryInfo();
        }
    }
}
