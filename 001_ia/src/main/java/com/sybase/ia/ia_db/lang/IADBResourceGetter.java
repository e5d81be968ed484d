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
	    return RB.getString(key).replaceAll("''", "'");
	} catch (final Exception e) {
	    return key;
	}
    }

    public static String getString(final String key, final String a1) {
	return getAltFormatted(key, new String[] { a1 });
    }

    public static String getString(final String key, final String a1,
	    final String a2) {
	return getAltFormatted(key, new String[] { a1, a2 });
    }

    public static String getString(final String key, final String a1,
	    final String a2, final String a3) {
	return getAltFormatted(key, new String[] { a1, a2, a3 });
    }

    public static String getString(final String key, final String a1,
	    final String a2, final String a3, final String a4) {
	return getAltFormatted(key, new String[] { a1, a2, a3, a4 });
    }

    public static String getString(final String key, final String a1,
	    final String a2, final String a3, final String a4, final String a5) {
	return getAltFormatted(key, new String[] { a1, a2, a3, a4, a5 });
    }

    public static char getChar(final String key) {
	try {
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
	if (args == null) {
	    return getString(key);
	} else {
	    return getFormat(key).format(args);
	}
    }

    public static MessageFormat getFormat(final String key) {
	try {
	    final String pattern = RB.getString(key);
	    return new MessageFormat(pattern);
	} catch (final IllegalArgumentException e) {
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
	String tmpstr = IADBResourceGetter.getString(key);

	if ((args == null) || (args.length == 0)) {
	    return tmpstr;
	}

	if (tmpstr.equals(key)) {
	    return key;
	}

	final StringBuffer sb = new StringBuffer("");

	int startindex = 0;
	int tmpindex = 0;
	int lbraceIndex = tmpstr.indexOf('{');

	if ((lbraceIndex == -1) || (lbraceIndex + 1 == tmpstr.length())) {
	    return tmpstr;
	} else {
	    while ((lbraceIndex >= 0) && (lbraceIndex + 1 != tmpstr.length())) {
		if (lbraceIndex > 0) {
		    if (tmpstr.charAt(lbraceIndex - 1) == '\\') {
			sb.append(tmpstr.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = tmpstr.indexOf('{', startindex);
			continue;
		    }
		    char tmpc = tmpstr.charAt(lbraceIndex + 1);

		    if (Character.isDigit(tmpc)) {
			sb.append(tmpstr.substring(startindex, lbraceIndex));
			startindex = lbraceIndex;
		    } else {
			sb.append(tmpstr.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = tmpstr.indexOf('{', startindex);
			continue;
		    }
		} else {
		    if (!Character.isDigit(tmpstr.charAt(lbraceIndex + 1))) {
			sb.append(tmpstr.substring(startindex, lbraceIndex + 1));
			startindex = lbraceIndex + 1;
			lbraceIndex = tmpstr.indexOf('{', startindex);
			continue;
		    }
		}
		for (tmpindex = lbraceIndex + 2; tmpindex < tmpstr.length()
			&& Character.isDigit(tmpstr.charAt(tmpindex)); tmpindex++);

		if (tmpindex >= tmpstr.length() || tmpstr.charAt(tmpindex) != '}') {

		    lbraceIndex = tmpstr.indexOf('{', tmpindex);

		} else {
		    final String st = tmpstr
			    .substring(lbraceIndex + 1, tmpindex);
		    int sti = -1;
		    try {
			sti = Integer.parseInt(st);
		    } catch (final NumberFormatException nfe) {
			System.err.println("Place holder format error"
				+ nfe.toString());
		    }

		    if ((sti >= 0) && (sti < args.length)) {
			sb.append(args[sti]);
		    } else {
			sb.append("<UNKNOWN FIELD>");
		    }
		    startindex = tmpindex + 1;
		    lbraceIndex = tmpstr.indexOf('{', startindex);
		}
	    }
	    if (startindex <= tmpstr.length()) {
		sb.append(tmpstr.substring(startindex, tmpstr.length()));
	    }
	    tmpstr = sb.toString();

	}
	return tmpstr;
    }
}
