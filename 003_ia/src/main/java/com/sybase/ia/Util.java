package com.sybase.ia;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * This is a utility class with static methods.
 *
 */
public class Util
{

  /**
   * Static method that compares two computer versions. Computer version follows
   * the format x.x.x.x ..... Trailing ".0" parts are ignored, numeric parts are
   * compared as numbers and other parts as strings.
   * For two version version1 and version2,
   * if version1 > version2, it returns 1
   * if version1 == version2, it returns 0
   * if version1 < version2, it returns -1
   * A null version is less than any non-null version.
   *
   * @param version1
   * @param version2
   * @return comparison results
   */
  public static int compareVersion( String version1, String version2 )
  {
     if( version1 == null && version2 != null )
        return -1;

     if( version1 == null && version2 == null )
        return 0;

     if( version1 != null && version2 == null )
        return 1;

     //Some numbers may not match format such as 1.0
     while( version1.endsWith( ".0" ) ) {
       version1 = version1.substring( 0, version1.length() - 2 );
     }

     while( version2.endsWith( ".0" ) ) {
       version2 = version2.substring( 0, version2.length() - 2 );
     }

     StringTokenizer st1 = new StringTokenizer( version1, ".", false );
     StringTokenizer st2 = new StringTokenizer( version2, ".", false );

     while( st1.hasMoreTokens() && st2.hasMoreTokens() )
     {
        String token1 = st1.nextToken();
        String token2 = st2.nextToken();

        // Tokens are compared as numbers only when both parse, so "01" equals "1" and "10" is
        // greater than "9". Otherwise text order is used, so "10" against "9a" gives -1.
        try
        {
           int term1 = Integer.parseInt( token1 );
           int term2 = Integer.parseInt( token2 );

           if( term1 < term2 )
              return -1;
           else if( term1 > term2 )
              return 1;
        }
        catch( Exception e )
        { // Not a number. Just string compare.
           if( token1.compareTo( token2 ) < 0 )
              return -1;
           else if( token1.compareTo( token2 ) > 0 )
              return 1;
        }
     }

     // When the shared leading parts are equal, the version with tokens left over is greater:
     // "1.2.1" > "1.2".
     if( st1.countTokens() < st2.countTokens() )
        return -1;
     else if( st1.countTokens() > st2.countTokens() )
        return 1;
     else
        return 0;
  }

    /**
     * Returns the first file name of the form base.000 ... base.999 that does
     * not exist yet, where base is the given file name without its extension.
     * If all of them exist, base.999 is returned.
     *
     * @param filename the file to back up
     * @return the backup file name
     */
    public static String getBackupFileName( String filename )
    {
       String backupFileName = "";
       String logName = filename;

       int dotIdx = filename.lastIndexOf( '.' );

       // The extension is dropped only when the last dot comes after the last separator, so
       // "install.log" gives "install.000". A dot in a directory name, or no dot at all (-1 > -1
       // fails), keeps the whole name.
       if( dotIdx > filename.lastIndexOf( File.separatorChar ) )
          logName = filename.substring( 0, dotIdx );

       for( int i = 0; i < 1000; i++ )
       {
          String name = "";

          // Pads to three digits: 7 gives "007" and 42 gives "042".
          if( i < 10 )
          {
             name = "00" + String.valueOf( i );
          }
          else if( i < 100 )
          {
             name = "0" + String.valueOf( i );
          }
          else
             name = String.valueOf( i );

          // base.NNN format file name
          backupFileName = logName + "." + name;

          File backupFile = new File( backupFileName );
          if( !backupFile.exists() )
             break;
       }
       return backupFileName;
    }

    /**
     * 
     * Parse a string into a []String. Each token
     * is separated by a space. Quotes can used as
     * grouping rules. Ex. will convert
     * "Test AAAA BBBB" -> Test, AAAA, BBBB
     * "\"Test AAAA\" BBBB" -> Test AAAA, BBBB
     * 
     * @param line
     * @return the arguments, empty if line is null or empty
     */
    public static String[] parseCommandToArray( String line )
    {
      if( line == null || line.length() == 0 )
        return new String[0];
      
      int max = line.length();
      
      int sglQtCnt = 0;
      int dblQtCnt = 0;
      boolean delimitChar = false;
      // Characters are pushed as they are read and popped backwards when an argument ends.
      Stack st = new Stack();
      ArrayList args = new ArrayList();
      
      char oneChar;
      
      // Parse character by character
      for( int i=0; i < max; i++ )
      {
        // Get a single char
        oneChar = line.charAt( i );
        
        // Have we found a delimiter character
        // Single Quotes (')
        if( oneChar == '\'' )
        {
          if( sglQtCnt != 0 )
          {
            // Closing quote ends the argument
            delimitChar = true;
          }
          else if( dblQtCnt == 0 )
          {
            // We have just found the start for the 
            // the DELIMITER characters. Update cnt
            // mark found and continue to the next 
            // character
            sglQtCnt = 1;
            // The opening quote is not kept. Inside single quotes a double quote is literal, and
            // inside double quotes a single quote is literal. A quote in the middle of a word
            // continues that argument.
            continue;
          }
        }
        
        // Double Quotes(")
        if( oneChar == '"' )
        {
          // The closing quote is not kept. It ends the argument even when it is empty, so ""
          // yields an empty string.
          if( dblQtCnt != 0 )
          {
            // Closing quote ends the argument
            delimitChar = true;
          }
          else if( sglQtCnt == 0 )
          {
            // We have just found the start for the 
            // the DELIMITER characters. Update cnt
            // mark found and continue to the next 
            // character
            dblQtCnt = 1;
            continue;
          }
        }
        
        // A space ends the argument, but only
        // if it is not inside quotes
        if( oneChar == ' ' && sglQtCnt == 0 && dblQtCnt == 0 )
        {
          // Spaces with nothing collected yet are skipped, so runs of spaces give no empty
          // arguments. Only ' ' separates; tabs stay in the text.
          if( st.empty() )
            continue;
          
          delimitChar = true;
        }
        
        // Check do we have enough for an argument
        if( delimitChar )
        {
          // Have found a delimiter character. Lets generate
          // the new argument and clear the counts for delimiters
          StringBuffer destination = new StringBuffer();
          
          while( !st.empty() )
            destination.append( st.pop() );
            
          // Popping returns the characters in reverse, and reverse() restores their order.
          args.add( destination.reverse().toString() );
          sglQtCnt = 0;
          dblQtCnt = 0;
          delimitChar = false;
        }
        else
        {
          st.push( oneChar );
        }
      }
      
      // Process the last argument
      if( !st.empty() )
      {
        StringBuffer destination = new StringBuffer();
        
        while( !st.empty() )
          destination.append( st.pop() );
        
        args.add( destination.reverse().toString() );
      }
      
      return (String[])args.toArray( new String[0] );
    }
    
    /**
     * Generate an ArrayList by parsing a comma (,) delimited line.
     * Each element is trimmed.
     * 
     * @param csListofStrings Comma Seperated list of Strings
     * 
     * @return the elements, empty if the line is null or empty
     */
    public static ArrayList stringtoArrayList( String csListofStrings )
    {
      ArrayList retArrayList = new ArrayList();
      
      if( csListofStrings == null || csListofStrings.length() == 0 )
        return retArrayList;
      
      // StringTokenizer skips empty fields, so "a,,b" gives a, b, while "a, ,b" gives a, "", b.
      StringTokenizer tok = new StringTokenizer( csListofStrings, "," );
      
      while( tok.hasMoreTokens() )
      {
        retArrayList.add( tok.nextToken().trim() );
      }
      
      return retArrayList;
    }
    
    /**
     * Generate an String from an ArrayList.
     * 
     * @param arrayList ArrayList of string objects
     * @param delimiter delimiter to use in generating the result
     * 
     * @return String
     */
    public static String arrayListToString( ArrayList arrayList, String delimiter )
    {
      if( arrayList == null )
        return "";
        
      int max = arrayList.size();
      
      if( max == 0 )
        return "";
        
      StringBuffer result = new StringBuffer();
      
      // Every element but the last is followed by the delimiter. Null elements become empty, so a,
      // null, b with "," gives "a,,b".
      for( int i=0; i < max-1; i++ )
      {
        Object tmp = arrayList.get( i );
        
        if( tmp == null )
          result.append( delimiter );
        else
          result.append( tmp.toString() + delimiter );
      }
      
      Object tmp = arrayList.get( max-1 );
      
      if( tmp != null )
        result.append( tmp.toString() );
      
      return result.toString();
    }
    
    /**
     * Check to see is version is within a range specified
     * by lower and upper version with inclusive flags
     * to indicate if end point is inclusive or not.
     * 
     * @param version String with x.x.x format to check
     * @param lowerVersion String with x.x.x format lower bound
     * @param lowerInclusive String with True|False (default)
     * @param upperVersion String with x.x.x format upper bound
     * @param upperInclusive String with True|False (default)
     * 
     * @return boolean 'true' if inside range
     */
    public static boolean isVersionInRange( String version, String lowerVersion, String lowerInclusive, String upperVersion, String upperInclusive )
    {
      boolean inRange = false;
      
      // With no bounds at all the result is true, even for a null version.
      if( (lowerVersion == null || lowerVersion.length() == 0) && (upperVersion == null || upperVersion.length() == 0) )
      {
        // Do not specify a upper or lower bound, is always in range
        inRange = true;
      }
      else if( version == null || version.length() == 0 )
      {
        // No version to check, not in range
      }
      else
      {
        // We have something to do, get compare values for 
        // lower and upper bounds. Rules for comparing 
        //    0 - are identical
        //  -ve - less than
        //  +ve - greater than
        int compLower = compareVersion( version, lowerVersion );
        int compUpper = compareVersion( version, upperVersion );
        
        if( (lowerVersion != null && lowerVersion.length() > 0) && (upperVersion == null || upperVersion.length() == 0) )
        {
          // Only lower bound specified
          if( ("true".equalsIgnoreCase( lowerInclusive ) && compLower == 0) || compLower > 0 )
            inRange = true;
        }
        else if( (lowerVersion == null || lowerVersion.length() == 0) && (upperVersion != null && upperVersion.length() > 0) )
        {
          // Only upper bound specified
          if( ("true".equalsIgnoreCase( upperInclusive ) && compUpper == 0) || compUpper < 0 )
            inRange = true;
        }
        else
        {
          // Both upper and lower bounds specified
          if( ("true".equalsIgnoreCase( lowerInclusive ) && compLower == 0) || 
              ("true".equalsIgnoreCase( upperInclusive ) && compUpper == 0) ||
              (compLower > 0 && compUpper < 0) )
            inRange = true;
        }
      }
      
      return inRange;
    }
}
// EOF
