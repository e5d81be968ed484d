package com.sybase.ia.common.lang;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Abstracts the retrieval of strings from the locale specific resource file.
 */
public final class CommonResourceGetter
{

  private static ResourceBundle bundle;
  /**
   * Until resetBundle runs, the first getString reloads the bundle once, so it reflects the
   * default locale at first use rather than at class loading.
   */
  private static boolean hasResetBundle = false; // flag to check only once if called resetBundle() method.

  static
  {
    // Loaded with the JVM default locale in effect when the class is loaded.
    bundle = java.util.ResourceBundle.getBundle("com/sybase/ia/common/lang/CommonResourceBundle");
  }

  //////////////////////////////////////////////////////////////////////
  // Constants

  private static final MessageFormat BAD_MESSAGE =
          new MessageFormat("{0} [illegal message format in resource bundle]");

  ////////////////////////////////////////////////////////////////////
  // Methods

  /**
   * @rep:ignore
   */
  public static void resetBundle()
  {
    bundle = java.util.ResourceBundle.getBundle("com/sybase/ia/common/lang/CommonResourceBundle");
    hasResetBundle = true;
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key)
  {
    try
    {
      String s;
      if (!hasResetBundle)
      {
        resetBundle();
      }
      s = bundle.getString(key);
      // Bundle text uses MessageFormat quoting, but this path does not run MessageFormat, so each
      // doubled apostrophe is collapsed to one here.
      s = s.replaceAll("''", "'");
      return s;
    }
    catch (Exception e)
    {
      // A missing key, or any other failure, returns the key itself.
      return key;
    }
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key, String param)
  {
    return getAltFormatted(key, new String[]{param});
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key, String param1, String param2)
  {
    return getAltFormatted(key, new String[]{param1, param2});
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key, String param1, String param2, String param3)
  {
    return getAltFormatted(key, new String[]{param1, param2, param3});
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key, String param1, String param2, String param3, String param4)
  {
    return getAltFormatted(key, new String[]{param1, param2, param3, param4});
  }

  /**
   * @rep:ignore
   */
  public static String getString(String key, String param1, String param2, String param3, String param4, String param5)
  {
    return getAltFormatted(key, new String[]{param1, param2, param3, param4, param5});
  }


  /**
   * @rep:ignore
   */
  public static char getChar(String key)
  {
    try
    {
      String s;
      s = getString(key);
      char[] chars = s.toCharArray();
      // A missing key yields the key's first character, and an empty text yields a space.
      return chars[0];
    }
    catch (Exception e)
    {
      return ' ';
    }
  }

  /**
   * Creates a formatted translated string, substituting the arguments
   * into their respectve slots.
   *
   * @rep:ignore
   */
  public static String getFormatted(String key, Object[] elements)
  {
    if (elements == null)
    {
      return getString(key);
    }

    // Follows MessageFormat quoting rules, unlike getAltFormatted.
    return getFormat(key).format(elements);
  }

  /**
   * Constructs a message format suitable for formatting the given key.
   *
   * @rep:ignore
   */
  public static MessageFormat getFormat(String key)
  {
    try
    {
      String value;
      // Reads the bundle directly, so doubled apostrophes remain for MessageFormat to unescape.
      value = bundle.getString(key);
      MessageFormat format;
      format = new MessageFormat(value);
      return format;
    }
    catch (IllegalArgumentException e)
    {
      // A malformed pattern yields the key followed by the marker, as in "k [illegal message
      // format in resource bundle]". A missing key becomes the pattern itself.
      return new MessageFormat(BAD_MESSAGE.format(new Object[] { key }));
    }
    catch (java.util.MissingResourceException e)
    {
      return new MessageFormat(key);
    }
  }

  /**
   * Creates a formatted translated string, substituting the arguments into their respective
   * slots. This is different than the above method in that the argument slots are numbers
   * enclosed within curly-braces.
   *
   * @rep:ignore
   */
  public static String getAltFormatted(String key, Object[] elements)
  {
    // Text comes from getString, so doubled apostrophes are already collapsed, and braces are
    // handled only by the scan below.
    String initLabel = getString(key);

    if ((elements == null) || (elements.length == 0))
    {
      return initLabel;
    }

    // A missing key is returned unformatted.
    if (initLabel.equals(key))
    {
      return key;
    }

    // A brace followed by digits and a closing brace is replaced by elements[n], or by <UNKNOWN
    // FIELD> when n is out of range. "Copy {0} to {1}" with [a, b] gives "Copy a to b".
    StringBuffer buildLabel = new StringBuffer("");
    int lastCharUsed = 0, lastPosition = 0;
    int nextPosition = initLabel.indexOf('{');
    /*
     * Is nextPosition the last character? Is so, then just return the initLabel.
     */
    if (nextPosition == -1 || nextPosition + 1 == initLabel.length())
    {
      return initLabel;
    }

    while ((nextPosition >= 0) && (nextPosition + 1 != initLabel.length()))
    {
      int nextEndPosition;
      if (nextPosition > 0)
      {
        // If the preceding character is a backslash (\) - escaped bracket,
        // then continue looking for next bracket.
        if (initLabel.charAt(nextPosition - 1) == '\\')
        {
          // An escaped brace is copied through with its backslash kept, and scanning resumes after
          // it.
          buildLabel.append(initLabel.substring(lastCharUsed, nextPosition + 1));
          lastCharUsed = nextPosition + 1;
          nextPosition = initLabel.indexOf('{', lastCharUsed);
          continue;          // Resume while ((nextPosition >= 0) &&...
        }

        // A brace not followed by a digit is literal text.
        if (!Character.isDigit(initLabel.charAt(nextPosition + 1)))
        {
          buildLabel.append(initLabel.substring(lastCharUsed, nextPosition + 1));
          lastCharUsed = nextPosition + 1;
          nextPosition = initLabel.indexOf('{', lastCharUsed);
          continue;          // Resume while ((nextPosition >= 0) &&...
        }

        buildLabel.append(initLabel.substring(lastCharUsed, nextPosition));
        // Copying stops just before the brace. If no closing brace follows, the text from here is
        // copied later.
        lastCharUsed = nextPosition;

        lastPosition = nextPosition + 1;

        while (Character.isDigit(initLabel.charAt(lastPosition)))
        {
          lastPosition++;
          if (lastPosition >= initLabel.length())
          {
            break;
          }
        }
      }
      else
      {
        if (!Character.isDigit(initLabel.charAt(nextPosition + 1)))
        {
          buildLabel.append(initLabel.substring(lastCharUsed, nextPosition + 1));
          lastCharUsed = nextPosition + 1;
          nextPosition = initLabel.indexOf('{', lastCharUsed);
          continue;          // Resume while ((nextPosition >= 0) && ...
        }

        //
        // if next position is a digit - skip over the digits.
        //
        lastPosition = nextPosition + 1;
        while (lastPosition < initLabel.length() && Character.isDigit(initLabel.charAt(lastPosition)))
        {
          lastPosition++;
        }
      }

      nextEndPosition = lastPosition;

      // Digits without a closing brace are no placeholder. Scanning continues, and lastCharUsed
      // stays put so the text is kept.
      if (nextEndPosition >= initLabel.length() || initLabel.charAt(nextEndPosition) != '}')
      {
        nextPosition = initLabel.indexOf('{', nextEndPosition);
        continue; // Resume while ((nextPosition >= 0)...
      }

      String posStr = initLabel.substring(nextPosition + 1, nextEndPosition);
      int position = -1;

      try
      {
        // This fails only when the digits overflow int, and that case then falls through to
        // <UNKNOWN FIELD>.
        position = Integer.parseInt(posStr);
      }
      catch (NumberFormatException e)
      {
        System.err.println("Place holder format error" + e.toString());
      }
      if (position >= 0 && position < elements.length)
      {
        buildLabel.append(elements[position]);
      }
      else
      {
        buildLabel.append("<UNKNOWN FIELD>");
      }
      lastCharUsed = nextEndPosition + 1;
      nextPosition = initLabel.indexOf('{', lastCharUsed);
    }

    if (lastCharUsed <= initLabel.length())
    {
      // Copies whatever follows the last placeholder or brace.
      buildLabel.append(initLabel.substring(lastCharUsed, initLabel.length()));
    }

    return buildLabel.toString();
  }
}
