package com.sybase.ia.ia_db.lang;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class IADBResourceGetter {

    private static ResourceBundle RB = ResourceBundle
	    .getBundle("com/sybase/ia/ia_db/lang/IADBResourceBundle");

    private static boolean hasResetBundle = false;
    private static final MessageFormat BAD_MESSAGE = new MessageFormat(
	    "{0} [illegal message format in resource bundle]");

    public static void resetBundle() {
	RB = ResourceBundle
		.getBundle("com/sybase/ia/ia_db/lang/IADBResourceBundle");
	hasResetBundle = true;
    }

    /**
     * Returns the string associated with the given key from the resource
     * bundle. If the string is not found, the key is returned.
     * 
     * @param key
     *            The key of the string to get
     * 
     * @return the string associated with the key, or the key itself
     */
    public static String getString(final String key) {
	try {
	    if (!hasResetBundle) {
		resetBundle();
	    }
	    // Doubled single quotes are reduced here; getFormat leaves them for MessageFormat to
	    // handle.
	    return RB.getString(key).replaceAll("''", "'");
	} catch (final Exception e) {
	    // Any failure, including a missing key, returns the key itself.
	    return key;
	}
    }

    public static String getString(final String key, final String param1) {
	return getAltFormatted(key, new String[] { param1 });
    }

    public static String getString(final String key, final String param1,
	    final String param2) {
	return getAltFormatted(key, new String[] { param1, param2 });
    }

    public static String getString(final String key, final String param1,
	    final String param2, final String param3) {
	return getAltFormatted(key, new String[] { param1, param2, param3 });
    }

    public static String getString(final String key, final String param1,
	    final String param2, final String param3, final String param4) {
	return getAltFormatted(key, new String[] { param1, param2, param3, param4 });
    }

    public static String getString(final String key, final String param1,
	    final String param2, final String param3, final String param4, final String param5) {
	return getAltFormatted(key, new String[] { param1, param2, param3, param4, param5 });
    }

    public static char getChar(final String key) {
	try {
	    // An empty resource yields a space; a missing key yields the key's first character.
	    return getString(key).toCharArray()[0];
	} catch (final Exception e) {
	    return ' ';
	}

    }

    /**
     * Create a string from the string in the resource bundle associated with
     * key. The arguments are used in the MessageFormat dialect.
     * 
     * @param key
     *            the key of the string to retrieve
     * @param args
     *            the objects for message formatting
     * @return the formatted string
     */
    public static String getFormatted(final String key, final Object[] args) {
	// Null args skip MessageFormat, so doubled quotes are still reduced.
	if (args == null) {
	    return getString(key);
	} else {
	    return getFormat(key).format(args);
	}
    }

    public static MessageFormat getFormat(final String key) {
	try {
	    // This reads the bundle directly, so neither the first-use reload nor the quote reduction
	    // applies.
	    final String pattern = RB.getString(key);
	    return new MessageFormat(pattern);
	} catch (final IllegalArgumentException e) {
	    // An unparsable pattern yields the key followed by a marker.
	    return new MessageFormat(BAD_MESSAGE.format(new Object[] { key }));
	} catch (final java.util.MissingResourceException e) {
	    return new MessageFormat(key);
	}
    }

    /**
     * Replaces the {n} placeholders of the resource string with the matching
     * arguments. A brace preceded by a backslash is kept as it is.
     * 
     * @return the formatted string or the key
     * @param key
     *            the key of the string to retrieve
     * @param args
     *            the values for the placeholders
     */
    public static String getAltFormatted(final String key, final Object[] args) {
	String label = IADBResourceGetter.getString(key);

	// Without args, placeholders are left in the text as written.
	if ((args == null) || (args.length == 0)) {
	    return label;
	}

	// A missing key comes back unformatted, as does any entry whose text equals its key.
	if (label.equals(key)) {
	    return key;
	}

	final StringBuffer sb = new StringBuffer("");

	int startindex = 0;
	int endIndex = 0;
	int lbraceIndex = label.indexOf('{');

	if ((lbraceIndex == -1) || (lbraceIndex + 1 == label.length())) {
	    return label;
	} else {
	    // A brace in the last position ends the scan; the remaining text is appended after the
	    // loop.
	    while ((lbraceIndex >= 0) && (lbraceIndex + 1 != label.length())) {
		if (lbraceIndex > 0) {
		    // A backslash-escaped brace is copied together with its backslash, so "\{0}" stays
		    // "\{0}" in the output.
		    if (label.charAt(lbraceIndex - 1) == '\\') {
			sb.append(label.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = label.indexOf('{', startindex);
			continue;
		    }
		    char nextChar = label.charAt(lbraceIndex + 1);

		    if (Character.isDigit(nextChar)) {
			sb.append(label.substring(startindex, lbraceIndex));
			startindex = lbraceIndex;
		    } else {
			sb.append(label.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = label.indexOf('{', startindex);
			continue;
		    }
		} else {
		    if (!Character.isDigit(label.charAt(lbraceIndex + 1))) {
			sb.append(label.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = label.indexOf('{', startindex);
			continue;
		    }
		}
		for (endIndex = lbraceIndex + 2; endIndex < label.length()
			&& Character.isDigit(label.charAt(endIndex)); endIndex++);

		// Digits without a closing brace are not a placeholder; startindex is left where it is, so
		// that text is copied with the next segment or with the tail.
		if (endIndex >= label.length() || label.charAt(endIndex) != '}') {

		    lbraceIndex = label.indexOf('{', endIndex);

		} else {
		    final String posStr = label
			    .substring(lbraceIndex + 1, endIndex);
		    int position = -1;
		    try {
			// A digit run too long for an int fails to parse and leaves position at -1, which
			// yields "<UNKNOWN FIELD>".
			position = Integer.parseInt(posStr);
		    } catch (final NumberFormatException nfe) {
			System.err.println("Place holder format error"
				+ nfe.toString());
		    }

		    // "File {0} of {1}" with {"a","b"} gives "File a of b"; "{5}" with two args gives
		    // "<UNKNOWN FIELD>".
		    if ((position >= 0) && (position < args.length)) {
			sb.append(args[position]);
		    } else {
			sb.append("<UNKNOWN FIELD>");
		    }
		    startindex = endIndex + 1;
		    lbraceIndex = label.indexOf('{', startindex);
		}
	    }
	    if (startindex <= label.length()) {
		sb.append(label.substring(startindex, label.length()));
	    }
	    label = sb.toString();

	}
	return label;
    }
}
