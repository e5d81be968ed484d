package com.sybase.ia;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * various utility methods
 */

public class Util
{
  /**
   * Compare two version numbers.
   *
   * @param  version1
   * @param  version2
   * @return -1 if version1 is less than version2. 0 if version1 equals version2. 1 if version1 is greater than version2
   */
  public static int compareVersion(String version1, String version2)
  {
    // A null version sorts before any non-null version, and two nulls are equal.
    if (version1 == null && version2 != null)
    {
      return -1;
    }

    if (version1 == null && version2 == null)
    {
      return 0;
    }

    if (version1 != null && version2 == null)
    {
      return 1;
    }

    //
    // get rid of all the insignificant tailing zeros, i.e 3.7.0.0.0 is the same as 3.7, both get turned into 3.7 here
    //

    while (version1.endsWith(".0"))
    {
      version1 = version1.substring(0, version1.length() - 2);
    }

    while (version2.endsWith(".0"))
    {
      version2 = version2.substring(0, version2.length() - 2);
    }

    StringTokenizer st1 = new StringTokenizer(version1, ".", false);
    StringTokenizer st2 = new StringTokenizer(version2, ".", false);

    // Groups are compared pairwise until one side runs out, and the first difference decides.
    while (st1.hasMoreTokens() && st2.hasMoreTokens())
    {
      String tmpV1 = st1.nextToken();
      String tmpV2 = st2.nextToken();
      try
      {
        // If either group is not an integer, both are compared as strings, so "10a" sorts before
        // "9a".
        int iV1 = Integer.parseInt(tmpV1);
        int iV2 = Integer.parseInt(tmpV2);
        if (iV1 < iV2)
        {
          return -1;
        }
        else if (iV1 > iV2)
        {
          return 1;
        }
      }
      catch (Exception ignore)
      {
        // non-numeric parts are compared as strings
        if (tmpV1.compareTo(tmpV2) < 0)
        {
          return -1;
        }
        if (tmpV1.compareTo(tmpV2) > 0)
        {
          return 1;
        }
      }
    }

    // When the common groups are equal, the version with groups left over is greater, so "3.7.1"
    // against "3.7" gives 1.
    if (st1.countTokens() < st2.countTokens())
    {
      return -1;
    }
    else if (st1.countTokens() > st2.countTokens())
    {
      return 1;
    }

    return 0;
  }

  /**
   * given a filename, looks for a suitable filename to "rename" the file so that it can be backed up. The format of
   * filename is the same as the given filename, but there will be a number added to the name.
   *
   * @param  filename a name to be backed up.
   * @return a name under which the "parameter" file will be moved.
   */
  public static String getBackupFileName(String filename)
  {
    String name = "";
    String backupName = "";

    name = filename;

    // The dot counts as an extension only when it lies after the last path separator. With neither
    // present, both indexes are -1 and the name is kept whole, so "/tmp/setup.log" tries
    // "/tmp/setup.000" first.
    int index = filename.lastIndexOf('.');

    if (index > filename.lastIndexOf(File.separatorChar))// has an extension
    {
      name = filename.substring(0, index);
    }
    String numString = "";

    // Tries zero-padded suffixes 000 to 999 and stops at the first name that does not exist.
    numLoop:
    for (int i = 0; i < 1000; i++)
    {
      if (i < 10)
      {
        numString = "00" + String.valueOf(i);
      }
      else if (i < 100)
      {
        numString = "0" + String.valueOf(i);
      }
      else
      {
        numString = String.valueOf(i);
      }
      backupName = name + "." + numString;

      File f = new File(backupName);
      if (!f.exists())
      {
        break numLoop;
      }
    }

    return backupName;
  }

  /**
   * parse a command into a cmd array
   *
   * @param  command a OS executable command
   * @return a array of string
   */
  public static String[] parseCommandToArray(String command)
  {
    // Null or empty input gives an empty array.
    if (command == null || command.length() == 0)
    {
      return new String[0];
    }

    boolean quoted = false;
    boolean singleQuoted = false;
    boolean strEnd = false;

    int length = command.length();
    Stack st = new Stack();
    ArrayList list = new ArrayList();

    // Splits on plain spaces outside quotes and drops the quote characters. The other kind of
    // quote inside an open quote is kept literally, so cp "a b" 'c' gives [cp, a b, c].
    for (int i = 0; i < length; i++)
    {
      char c = command.charAt(i);
      if (c == '\'')
      {
        if (singleQuoted)
        {
          strEnd = true;
        }
        else if (!quoted)
        {
          singleQuoted = true;
          continue;
        }
      }

      if (c == '"')
      {
        if (quoted)
        {
          // A closing quote always ends the token, even an empty one, so "" yields an empty
          // argument and "ab"cd yields ab and cd.
          strEnd = true;
        }
        else if (!singleQuoted)
        {
          quoted = true;
          continue;
        }
      }

      if (c == ' ' && !singleQuoted && !quoted)
      {
        // Leading spaces and runs of spaces produce no empty tokens.
        if (st.empty())
        {
          continue;
        }
        else
        {
          strEnd = true;
        }
      }

      if (strEnd)
      {
        StringBuffer buf = new StringBuffer();
        // Popping reverses the characters, so the buffer is reversed back before it is added.
        while (!st.empty())
        {
          Character tmp = (Character) st.pop();
          buf.append(tmp);
        }
        list.add(buf.reverse().toString());

        quoted = false;
        singleQuoted = false;
        strEnd = false;
      }
      else
      {
        st.push(new Character(c));
      }
    }

    // Flushes the last token, including one left inside an unclosed quote.
    if (!st.empty())
    {
      StringBuffer buf = new StringBuffer();
      while (!st.empty())
      {
        Character tmp = (Character) st.pop();
        buf.append(tmp);
      }
      list.add(buf.reverse().toString());
    }
    String[] cmd = new String[]{};
    return (String[]) list.toArray(cmd);
  }

  /**
   * given a string, with comma seperated tokens, convert it to a ArrayList
   *
   * @param  tokenstring a comma seperated string
   * @return ArrayList object
   */
  public static ArrayList stringtoArrayList(String tokenstring)
  {
    ArrayList list = new ArrayList();

    if (tokenstring == null || tokenstring.length() == 0)
    {
      return list;
    }

    // StringTokenizer drops empty fields, so "a,,b" gives [a, b]. A blank field such as " "
    // becomes an empty string after trim.
    StringTokenizer st = new StringTokenizer(tokenstring, ",");
    while (st.hasMoreTokens())
    {
      String s = st.nextToken();
      list.add(s.trim());
    }

    return list;
  }

  /**
   * conversion from ArrayList to a token seperated string
   *
   * @param  list
   * @param  seperator
   * @return list converted to a string with tokens seperated by seperator
   */
  public static String arrayListToString(ArrayList list, String seperator)
  {

    if (list == null)
    {
      return "";
    }

    int count = list.size();
    if (count == 0)
    {
      return "";
    }

    StringBuffer str = new StringBuffer();
    // Null elements add nothing but still get their separator, so [a, null, b] with "," gives
    // "a,,b". No separator follows the last element.
    for (int i = 0; i < count - 1; i++)
    {
      Object tmp = list.get(i);
      if (tmp == null)
      {
        str.append(seperator);
      }
      else
      {
        str.append(tmp.toString() + seperator);
      }
    }

    Object tmp = list.get(count - 1);
    if (tmp != null)
    {
      str.append(tmp.toString());
    }

    return str.toString();
  }

  /**
   * determine if a product version is in a given range
   *
   * @param  targetVersionNumber
   * @param  lowRangeNumber
   * @param  lowInclusive
   * @param  highRangeNumber
   * @param  highInclusive
   * @return true if targetVersionNumber is in the range
   */
  public static boolean isVersionInRange(String targetVersionNumber, String lowRangeNumber, String lowInclusive,
                                         String highRangeNumber, String highInclusive)
  {
    // With no bounds at all every target is in range, even a null one.
    if ((lowRangeNumber == null || lowRangeNumber.length() <= 0) && (highRangeNumber == null || highRangeNumber.length() <= 0))
    {
      return true;
    }

    if (targetVersionNumber == null || targetVersionNumber.length() == 0)
    {
      return false;
    }

    boolean result = false;

    // Both comparisons are made up front. A missing bound compares as below any non-empty target,
    // and only the result for a given bound is used below.
    int compareResultLow = compareVersion(targetVersionNumber, lowRangeNumber);
    int compareResultHigh = compareVersion(targetVersionNumber, highRangeNumber);

    // The inclusive flags count only when they read "true" in any case. A flag is dereferenced
    // when its bound is given, so it must not be null then.
    if (lowRangeNumber != null && lowRangeNumber.length() > 0 && (highRangeNumber == null || highRangeNumber.length() == 0))
    {
      //low version number specified only.
      if ((lowInclusive.equalsIgnoreCase("true") && compareResultLow == 0) || (compareResultLow > 0))
      {
        result = true;
      }
    }
    else if ((lowRangeNumber == null || lowRangeNumber.length() == 0) && (highRangeNumber != null && highRangeNumber.length() > 0))
    {
      //upper version number specified only
      if ((highInclusive.equalsIgnoreCase("true") && compareResultHigh == 0) || (compareResultHigh < 0))
      {
        result = true;
      }
    }
    else
    {
      //both upper and lower version numbers are specified
      if ((lowInclusive.equalsIgnoreCase("true") && compareResultLow == 0) || (highInclusive.equalsIgnoreCase("true") && compareResultHigh == 0) || (compareResultLow > 0 && compareResultHigh < 0))
      {
        // Equality with a bound counts only if that bound is inclusive. For example, 3.7 is in
        // (3.5, 4.0] because 3.7 > 3.5 and 3.7 < 4.
        result = true;
      }
    }
    return result;
  }

  /**
   * given a string, determine if host name is the same as the machine name that this code is running on
   *
   * @param  hostname
   * @return true if the running machine's hostname is hostname
   */
  public static boolean isThisHost(String hostname)
  {
    if (hostname == null || hostname.length() == 0)
    {
      return false;
    }

    // These two literals are accepted without any lookup.
    if (hostname.equalsIgnoreCase("localhost") || hostname.equalsIgnoreCase("127.0.0.1"))
    {
      return true;
    }

    try
    {
      // Any of the name's addresses matching the single address from getLocalHost counts. Any
      // lookup failure gives false instead of an exception.
      InetAddress[] info = InetAddress.getAllByName(hostname);
      InetAddress thisHost = InetAddress.getLocalHost();

      for (int i = 0; i < info.length; i++)
      {
        if (info[i].equals(thisHost))
        {
          return true;
        }
      }

      return false;
    }
    catch (Throwable e)
    {
      return false;
    }
  }

  /**
   * @return a string, which is the host name of the machine that this code is running on.
   */
  public static String getThisHostName()
  {
    try
    {
      InetAddress thisHost = InetAddress.getLocalHost();
      return thisHost.getHostName();
    }
    catch (Throwable e)
    {
      // Falls back to "localhost" when the local name cannot be resolved.
      return "localhost";
    }
  }
}
