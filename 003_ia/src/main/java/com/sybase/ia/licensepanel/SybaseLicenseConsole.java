/*
 * Runs the license step of a console install: it builds the country list for the chosen license
 * file set, prints it as a numbered two-column table, reads a country number, pages that country's
 * license text and then asks for approval. setup must run before executeConsoleAction, because it
 * creates the SybaseLicense that supplies the base folder and every prompt, and
 * executeConsoleAction in turn creates the logger that getLicenseFileText uses. The table goes
 * through buildTable, which forms rows of up to two entries, and then createTable, which pads and
 * trims the columns to fit 79 characters.
 */
package com.sybase.ia.licensepanel;

import com.sybase.ia.IALog;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class SybaseLicenseConsole extends CustomCodeConsoleAction  
{
    SybaseLicense sybaseLicense = null;
    
    private IALog _ialog  = null;
    
    public boolean setup()
    {
        sybaseLicense = new SybaseLicense(consoleProxy);
        
        return true;
    }
    
    public void executeConsoleAction() throws PreviousRequestException
    {
        // initialize services
        ConsoleUtils consoleUtils = (ConsoleUtils) consoleProxy.getService( ConsoleUtils.class );

        _ialog = new IALog((CustomError) consoleProxy.getService(CustomError.class));

        // This folder prefixes every resource path CountryList builds, and in console mode the
        // license URLs end in .txt.
        String baseURL = sybaseLicense.getBaseURL();
        _ialog.log(-2, "SybaseLicenseConsole: Using license files set: " + baseURL);
        CountryList addrList = new CountryList();
        Country[] countries = addrList.getCountryList(CountryList.CONSOLE_MODE, baseURL);
        // show the list of countries
        consoleUtils.wprintln( createTable( buildTable( countries ) ) );

        int selection = 1;
        String promptText = sybaseLicense.getLicensePromptText() + "(1-" + countries.length + ")";
        String val = "";
        boolean continueReading = true;
        int orderValPrim = 1;
        
        while (continueReading)
        {
            // Whitespace-only input picks the first country; text that isn't an integer, or a
            // number outside 1..countries.length, repeats the prompt.
            val = consoleUtils.promptAndGetValueWithDefaultValue(promptText, "1");
            if (val.trim().length() != 0) {
                try
                {
                    orderValPrim = Integer.parseInt(val);
                }
                catch (Exception e)
                {
                    continue;
                }
                if (orderValPrim >= 1 && orderValPrim <= countries.length)
                    continueReading = false;
            }
            else
            {
                orderValPrim = 1;
                continueReading = false;
            }
            
        }
        selection = orderValPrim;
        try
        {
            URL licenseFileUrl = countries[selection-1].getLicenseFileUrl();
            
            // A missing license resource prints the load error with the country name, but reading
            // still goes ahead, and the outer catch logs any exception it raises.
            if( licenseFileUrl == null )
            {
                consoleUtils.wprintln( " " );
                consoleUtils.wprintln(sybaseLicense.getFileLoadErrorText() + " " + countries[selection-1].getDisplayName());
                consoleUtils.wprintln( " " );
            }
            try
            {
                // A back request while paging is absorbed here, so the flow moves on to the
                // approval prompt.
                consoleUtils.wprintlnWithBreaks( getLicenseFileText(licenseFileUrl), 
                    sybaseLicense.getLicenseContinueText(), 60, 20 );
            }
            catch( PreviousRequestException pre )
            {
                consoleUtils.wprintln( " " );
            }
        }
        catch ( Exception e )
        {
            _ialog.log(97, e.getMessage());
        }
        int approvalCount = 0;
        int assureCount = 0;
        boolean getAnswer = true;
        // Loops until the license is approved; after a refusal, yes to the assurance question
        // calls abortInstallation, and no returns to the approval question.
        while( getAnswer )
        {

            boolean approved = consoleUtils.promptAndYesNoChoice(sybaseLicense.getLicenseApprovalConsoleText() );
            if( approved == true )
            {

                getAnswer = false;
            }
            else
            {
                consoleUtils.wprintln( " " );
                approved = consoleUtils.promptAndYesNoChoice( sybaseLicense.getLicenseAssureText() );
                if( approved == true )
                {
                    consoleProxy.abortInstallation( 0 );
                }
            }       
        }
        
        
    }
    
    public String getTitle()
    {
        // Reads the title from the bundle directly, so it does not depend on setup having created
        // sybaseLicense.
        ResourceBundle RB = ResourceBundle.getBundle( "com/sybase/ia/licensepanel/lang/SybaseLicensePanel" );
        return RB.getString( "license_end_user_title" );
    }
    
    private String getLicenseFileText(URL licenseFileUrlIn)
    {
        String result = "";
        StringBuffer contents = new StringBuffer();
        int charRead = 0;
        try
        {
            // Decodes as UTF-8 whatever the platform charset is; on an IOException the text read
            // so far is kept, so a stream that cannot be opened gives an empty string.
            InputStreamReader isr = new InputStreamReader(licenseFileUrlIn.openStream(),"utf-8");
            char[] cbuffer = new char[2048];
            while (( charRead = isr.read( cbuffer, 0, 2048 ) ) != -1)
            {
                contents.append( cbuffer, 0, charRead );
                Arrays.fill( cbuffer, 0, 2048, ' ' );
            }
            isr.close();
        }
        catch ( IOException e )
        {
            _ialog.log(97, e.getMessage());
        }
        result = contents.toString();
        try
        {
            // drop a leading UTF-8 byte order mark
            if( result.length() > 0 )
            {
                // InputStreamReader keeps a leading byte order mark as an ordinary character, so
                // the text is encoded back to test its first bytes, and substring(1) removes that
                // one character.
                byte[] test = result.getBytes( "utf-8" );
                if( test[ 0 ] == -17
                 && test[ 1 ] == -69
                 && test[ 2 ] == -65)
                {
                    result = result.substring( 1 );
                }
            }
        }
        catch ( IOException e )
        {
            
            _ialog.log(97, e.getMessage());
        }
        return result;
    }
    
    /**
     * Numbers entries from 1 in list order, two per row, so an odd count leaves the last row with
     * one entry. Single-digit numbers get two spaces after the parenthesis and larger ones get
     * one, which lines the names up: "9)  name" and "10) name".
     */
    private Vector buildTable(Country[] countries)
    {
        Vector coltable = new Vector();             // holds the rows
        int i = 0;
        while (i < countries.length)
        {
            Vector rowtable = new Vector();       // holds the columns of one row

            // add the first column in the row
            if (i/10 == 0)
                rowtable.addElement( (i+1) + ")  " +  countries[i]);
            else
                rowtable.addElement( (i+1) + ") " +  countries[i]);

            // add the second column in the row
            i++;
            // i is odd here, so i != 9 is what gives entry 10 a single space; the length test
            // leaves out the cell once the list has run out.
            if (i/10 == 0 && i < countries.length && i != 9)
                rowtable.addElement( (i+1) + ")  " +  countries[i]);
            else
                if (i < countries.length)
                    rowtable.addElement( (i+1) + ") " +  countries[i]);
            i++;
            // finally, store that single row into the table
            coltable.addElement(rowtable);
        }
        return coltable;
    }

    private String createTable(Vector inTable)
    {
        int TableMaxWidth = 79;
        // This will be the returned String
        String tbl = new String();

        int numRows = inTable.size();
        int numCols = 0;

        // find numUniqueCols = largest numCols
        for (Enumeration en = inTable.elements(); en.hasMoreElements(); )
        {
            Vector row = (Vector) en.nextElement();
            if (row.size() > numCols)
            {
                numCols = row.size();
            }
        }

        // Move data in "inTable" to "data"
        String[][] data = new String[numRows][numCols];
        int[] colMaxLength = new int[numCols];
        for (int i=0; i< colMaxLength.length; i++)
            colMaxLength[i] = 0;

        int rowNum = 0;
        for (Enumeration rows = inTable.elements(); rows.hasMoreElements(); )
        {
            Enumeration cols = ((Vector) rows.nextElement()).elements();
            for (int colNum=0; colNum<numCols; colNum++)
            {
                // Cells missing from short rows and empty strings become one space, so every row
                // has numCols cells and each column is at least one wide.
                String str = "";
                // if there aren't that may columns for a row,
                // nextElement is NULL
                if (cols.hasMoreElements())
                    str = (String) cols.nextElement();
                // if the data is null,
                // make it an empty String for layout purpose
                if (str == null || str.equals(""))
                    str = " ";
                data[rowNum][colNum] = str;
                // Widths count bytes in the platform default charset, so characters that encode to
                // several bytes make a column wider than its character count.
                if (byteLength(str) > colMaxLength[colNum])
                    colMaxLength[colNum] = byteLength(str);
            }
            rowNum++;
        }

        // for the assembly of each string...
        String tmpString = "";
        String line = System.getProperty("line.separator");

        int tblWidth = 0;
        //Handle the setup of coltables and tblwidth
        for (int i = 0; i < colMaxLength.length; i++)
        {
            tblWidth = tblWidth+colMaxLength[i]+2; // 2 for spaces
        }
        // Takes one unit at a time from the widest column until the row fits; ties go to the first
        // index, so equal columns shrink in turn. Widths 45 and 40 total 89, five steps bring the
        // first to 40, and five more give 37 and 38, a total of 79.
        while (tblWidth > TableMaxWidth)
        {
            colMaxLength[arrayLargest(colMaxLength)] = colMaxLength[arrayLargest(colMaxLength)] - 1;
            tblWidth = tblWidth - 1;
        }

        // Handle the assembling loop
        for (int j=0; j< data.length; j++) {
            for (int i=0; i< data[0].length; i++) {
                int maxlenInt = colMaxLength[i];
                String fieldValue = data[j][i];
                // A cell is cut only when it has more bytes than the column width and more
                // characters too, and it is then cut to that many characters.
                int fieldLenght = byteLength(fieldValue);
                // truncate values wider than the column
                if ( fieldLenght > maxlenInt &&  maxlenInt < fieldValue.length())
                    fieldValue = fieldValue.substring(0,maxlenInt);

                // Pads by the byte shortfall, so with multi-byte text the visible width can end up
                // shorter than the column.
                if (fieldLenght < maxlenInt)
                {
                    // we need padding, let's do this quickly through String concat
                    tmpString = fieldValue;
                    for (int k = fieldLenght; k<maxlenInt; k++)
                        tmpString = tmpString + " ";
                    fieldValue = tmpString;
                }

                // surround the cell content with a space on each side
                String stringToBeAdded = " " +  fieldValue + " ";
                // Each cell takes its width plus two, matching the two counted per column in
                // tblWidth.
                tbl += stringToBeAdded;
            }
            tbl += line;
        }

        return tbl;
    }
    
    private int byteLength(String data)
    {
        int length = 0;
        byte[] byteArray = data.getBytes();
        length = byteArray.length;
        return length;
    } 
    
    /**
     * Returns the index of the first largest value, or 0 for an empty array.
     */
    private int arrayLargest(int[] a) 
    {
        int j = 0;
        for (int i = 0; i < a.length; i++)
        {
            j = (a[i] > a[j]) ? i : j;
        }

        return j;
    }
}
