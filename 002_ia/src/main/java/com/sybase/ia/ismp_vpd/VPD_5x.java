/*
 * Loads a vpd.properties file into memory at construction as one string per line, and later writes
 * all lines back on save. Callers can query and rewrite the version columns of pipe-delimited
 * entries whose path column matches a directory. If reading fails the content stays null, every
 * query returns false or null, and save writes nothing. Edits reach disk only through save. A
 * version is kept in columns 1, 2, 4 and 3 as major, minor, maintenance and update, and column 5
 * holds a display version.
 */
package com.sybase.ia.ismp_vpd;

import com.sybase.ia.SybaseFileUtil;

import java.io.File;
import java.util.StringTokenizer;

// reads and updates entries of an ISMP 5.x vpd.properties file

public class VPD_5x 
{
	boolean isWindows;
	String vpdFileName;
	String[] vpdContent;

	/**
	 * Index of the path field; lines with 12 or fewer fields are skipped by every lookup.
	 */
	private static final int INDEX_COMPONENT_PATH = 12;
	
	public VPD_5x(String filename)
	{
		isWindows = (System.getProperty("os.name").toLowerCase().startsWith("win"));
		vpdFileName = "";
		vpdContent = null;
		
		vpdFileName = filename;
		// The result of read is ignored, so a missing or unreadable file is only visible as null
		// content.
		read();
	}
	
	public boolean isProductInstalledInDirectory(String path)
	{
		// Matches on the path column alone, for any software object ID.
		if (vpdContent == null || vpdContent.length == 0) return false;
		
		for (int i = 0; i < vpdContent.length; i++)
		{
			String[] sVPD;
			sVPD = vpdContent[i].split("\\|");
			
			// has Path info
			if (sVPD.length > INDEX_COMPONENT_PATH)
			{
				if (comparePath(sVPD[INDEX_COMPONENT_PATH], path))
				{					
					return true;	
				}
			}		
		}
		return false;
	}
	
	public String getSoftwareObjectVersion(String path, String SOId)
	{
		if (vpdContent == null || vpdContent.length == 0 || SOId == null || SOId.length() == 0) return null;
		
		for (int i = 0; i < vpdContent.length; i++)
		{
			String[] sVPD;
			// Split without a limit drops trailing empty fields, but requiring more than 12 fields
			// still guarantees columns 1 to 4 exist.
			sVPD = vpdContent[i].split("\\|");

			if (sVPD.length > INDEX_COMPONENT_PATH && sVPD[0].trim().equalsIgnoreCase(SOId) && comparePath(sVPD[INDEX_COMPONENT_PATH], path))
			{
				StringBuffer buf = new StringBuffer();
				if (sVPD[1].trim().length() > 0)
				{
					buf.append(sVPD[1].trim());
					if (sVPD[2].trim().length() > 0)
					{
						buf.append("." + sVPD[2].trim());
						if (sVPD[4].trim().length() > 0)
						{
							buf.append("." + sVPD[4].trim());
							if (sVPD[3].trim().length() > 0)
								buf.append("." + sVPD[3].trim());
						}
					}
				}
				
				return buf.toString();
			}
		}
		return null;
	}
	
	public boolean setSoftwareObjectVersion(String path, String SOId, String version, String displayVersion)
	{
		if (vpdContent == null || vpdContent.length == 0 || SOId == null || SOId.length() == 0) return false;

		boolean f_updated = false;
		for (int i = 0; i < vpdContent.length; i++)
		{
			String[] sVPD;
			// The -1 limit keeps trailing empty fields, so the rejoined line keeps its field
			// count.
			sVPD = vpdContent[i].split("\\|", -1);
			
			if (sVPD.length > INDEX_COMPONENT_PATH && comparePath(sVPD[INDEX_COMPONENT_PATH], path))
			{
				for (int j = 0; j < sVPD.length; j++)
				{
					// Only the ID field at index 0 triggers a write; indices up to 5 exist because
					// the line has more than 12 fields.
					if (j == 0 && sVPD[j].trim().equalsIgnoreCase(SOId))
					{
						f_updated = true;
						sVPD[j + 1] = getMajor(version);
						sVPD[j + 2] = getMinor(version);
						sVPD[j + 4] = getMaintenance(version);
						sVPD[j + 3] = getUpdate(version);
						if (displayVersion != null && displayVersion.length() > 0)
							sVPD[j + 5] = displayVersion;
					}
				}
				// Every line with a matching path is rebuilt, even when its ID differs; rejoining
				// with "|" reproduces unchanged lines exactly.
				StringBuffer sbuf = new StringBuffer();
				for (int j = 0; j < sVPD.length - 1; j++)
					sbuf.append(sVPD[j] + "|");
				sbuf.append(sVPD[sVPD.length - 1]);
				
				// Changes only the in-memory copy; save must be called to write them.
				vpdContent[i] = sbuf.toString();
			}
		}
		
		return f_updated;
	}
	
	

	private boolean read()
	{
		try
		{
			vpdContent = SybaseFileUtil.readAsciiFile(vpdFileName);
		}
		catch(Exception e)
		{
			vpdContent = null;
			return false;
		}

		// Reading an empty file is treated like a failure.
		if (vpdContent == null || vpdContent.length == 0)
			return false;
		else
			return true;
	}
	
	public boolean save()
	{
		// Empty or unread content is never written, and any write exception is reported only as
		// false.
		if (vpdContent == null || vpdContent.length == 0)
			return false;
		try
		{
			SybaseFileUtil.createAsciiFile(vpdFileName, vpdContent);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	//true if same path
	private boolean comparePath(String path1, String path2)
	{
		boolean retVal = true;
		
		// Null equals only null, and a blank path equals only another blank path.
		if ((path1 == null && path2 != null) || (path1 != null && path2 == null))
		{
			return false;
		}

		if (path1 == null && path2 == null)
		{
			return true;
		}
		
		String ps1 = path1.trim();
		String ps2 = path2.trim();
		
		if ((ps1.length() == 0 && ps2.length() != 0) || (ps1.length() != 0 && ps2.length() == 0))
		{
			return false;
		}

		if (ps1.length() == 0 && ps2.length() == 0)
		{
			return true;
		}

		String s1 = null;
		String s2 = null;
		
		// On Windows, paths compare without case and with "/" turned into "\". Elsewhere "\"
		// becomes "/". One trailing separator is then dropped, so "C:/Sybase/" and "c:\sybase"
		// match on Windows.
		if (isWindows)
		{
			s1 = ps1.toLowerCase().replaceAll("/", "\\\\");
			s2 = ps2.toLowerCase().replaceAll("/", "\\\\");
		}
		else
		{
			s1 = ps1.replaceAll("\\\\", "/");
			s2 = ps2.replaceAll("\\\\", "/");
		}
		
		if (s1.endsWith(File.separator)) s1 = s1.substring(0, s1.length() - 1);
		if (s2.endsWith(File.separator)) s2 = s2.substring(0, s2.length() - 1);
		
		if (s1.equals(s2))
			retVal = true;
		else
			retVal = false;
		
		return retVal;
	}

	private String getMajor(String version)
	{
		if (version == null) return " ";
		// StringTokenizer merges adjacent dots, so "5..2" yields minor 2 and a blank maintenance
		// part; a missing part returns a single space.
		StringTokenizer tokens = new StringTokenizer(version, ".");
		
		if (!tokens.hasMoreTokens()) return " ";
		String retVal = tokens.nextToken();
		
		if (retVal.trim().length() == 0)
		{
			retVal = " ";
		}
		
		return retVal;
	}
	
	private String getMinor(String version)
	{
		if (version == null) return " ";
		StringTokenizer tokens = new StringTokenizer(version, ".");
		
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		String retVal = tokens.nextToken();
		
		if (retVal.trim().length() == 0)
		{
			retVal = " ";
		}
		
		return retVal;
	}
	
	private String getMaintenance(String version)
	{
		if (version == null) return " ";
		StringTokenizer tokens = new StringTokenizer(version, ".");
		
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		String retVal = tokens.nextToken();
		
		if (retVal.trim().length() == 0)
		{
			retVal = " ";
		}
		
		return retVal;
	}
	
	/**
	 * Returns the fourth dot-separated token, or a single space when there are fewer than four.
	 */
	private String getUpdate(String version)
	{
		if (version == null) return " ";
		StringTokenizer tokens = new StringTokenizer(version, ".");
		
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		tokens.nextToken();
		if (!tokens.hasMoreTokens()) return " ";
		String retVal = tokens.nextToken();
		
		if (retVal.trim().length() == 0)
		{
			retVal = " ";
		}
		
		return retVal;
	}
}
