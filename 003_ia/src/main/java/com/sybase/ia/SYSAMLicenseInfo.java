package com.sybase.ia;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads product editions (<pe>) and their license types (<lt>) from an XML file, each with key,
 * name and optional default attributes. Lookups compare the trimmed file values exactly and
 * case-sensitively. When keys or names repeat, the first match in document order wins. If parsing
 * fails, every getter returns null or false.
 */
public class SYSAMLicenseInfo
{
	PE[] productEditionList = null;

	/**
	 * Prints each edition and its license types from the file named in args[0], marking the
	 * defaults.
	 */
	public static void main(String[] args)
	{
		SYSAMLicenseInfo productEditionList = 
			new SYSAMLicenseInfo(args[0]);

		String[][] pl = productEditionList.getProductEditionList();
		String[] defaultProductEdition = productEditionList.getDefaultProductEdition();

		// Display all productEditions and license types
		for (int peIndex = 0; peIndex < pl.length; peIndex += 1)
		{
			// Display product edition, highlight if it is the default
			if ((pl[peIndex][0].equals(defaultProductEdition[0]) == true) && 
					(pl[peIndex][1].equals(defaultProductEdition[1]) == true))
			{
				System.out.println(pl[peIndex][0] + "\t" + pl[peIndex][1] + " (default)");
			}
			else
			{
				System.out.println(pl[peIndex][0] + "\t" + pl[peIndex][1]);
			}
			
			// Display license types, highlighting the default if it exists
			String defaultLicenseType[] = 
				productEditionList.getDefaultLicenseTypeFromProductEditionName(pl[peIndex][1]);
			String[][] ltl = 
				productEditionList.getLicenseTypeListFromProductEditionName(pl[peIndex][1]);
			// ltl is non-null only when the edition has license types, and then the default is
			// never null, so defaultLicenseType cannot be null inside this block.
			if (ltl != null)
			{
				// Display each license type, highlight if it is the default
				for (int ltIndex = 0; ltIndex < ltl.length; ltIndex += 1)
				{
					if ((ltl[ltIndex][0].equals(defaultLicenseType[0]) == true) &&
							(ltl[ltIndex][1].equals(defaultLicenseType[1]) == true))
					{
						System.out.println("\t" + ltl[ltIndex][0] + "\t" +
								ltl[ltIndex][1] + " (default)");
					}
					else
					{
						System.out.println("\t" + ltl[ltIndex][0] + "\t" + ltl[ltIndex][1]);
					}
				}
			}
		}
	}

	/** Generate a list of product editions with their associated license types
	 *  from the given XML file
	 */
	public SYSAMLicenseInfo(String filename)
	{
		// Any Throwable, including an unsupported parser feature or a missing file, is printed and
		// leaves productEditionList null.
		try
		{
			Document document = null;
			PE pe = null;
			LT lt = null;
			int peIndex = 0;
			int ltIndex = 0;
			NodeList nodeListPE = null;
			NodeList nodeListLT = null;
			Element elementPE = null, elementLT = null;
			Node nodePE = null, nodeLT = null;
			String defaultValue = "";

			// Read in XML file
			DocumentBuilderFactory documentBuilderFactory = 
				DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references stay as nodes instead of being expanded into text.
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document   = documentBuilder.parse(new File(filename));

			ArrayList alPE = new ArrayList();
			ArrayList alLT = null;
			boolean def = false;

			// Search <pe> across entire document
			nodeListPE = document.getElementsByTagName("pe");
			// getElementsByTagName matches <pe> at any depth, not only children of the root.
			for (peIndex = 0; peIndex < nodeListPE.getLength(); peIndex += 1)
			{
				nodePE = nodeListPE.item(peIndex);
				if (nodePE.getNodeType() == Node.ELEMENT_NODE)
				{
					elementPE = (Element) nodePE;
					def = false;
					
					defaultValue = elementPE.getAttribute("default").trim();
					// Only "true" in any case or "1" marks a default; a value such as "yes" does
					// not.
					if ((defaultValue.equalsIgnoreCase("true") == true) ||
							(defaultValue.equals("1") == true))
					{
						def = true;
					}
					pe = new PE(elementPE.getAttribute("key").trim(), 
							elementPE.getAttribute("name").trim(), def);
					
					// Load up all of the license types for this product edition
					alLT = new ArrayList();
					
					// Search <lt> under <pe>
					nodeListLT = elementPE.getElementsByTagName("lt");	
					// This also matches <lt> in deeper descendants, so the license types of a
					// nested <pe> would be collected by its enclosing edition too.
					for (ltIndex = 0; ltIndex < nodeListLT.getLength(); ltIndex += 1)
					{
						nodeLT = nodeListLT.item(ltIndex);
						if (nodeLT.getNodeType() == Node.ELEMENT_NODE)
						{
							elementLT = (Element) nodeLT;
							def = false;
							
							defaultValue = elementLT.getAttribute("default").trim();
							if ((defaultValue.equalsIgnoreCase("true") == true) ||
									(defaultValue.equals("1") == true))
							{
								def = true;
							}
							lt = new LT(elementLT.getAttribute("key").trim(), 
									elementLT.getAttribute("name").trim(), def);
							alLT.add(lt);
						}
					}
					// Set license type list for this product edition
					pe.setLicenseTypeList((LT[])alLT.toArray(new LT[0]));

					// Every edition gets a license type array, possibly empty, before it is added.
					alPE.add(pe);
				}
			}
			// Finally, set the full list of product editions with
			// its associated license types
			productEditionList = (PE[])alPE.toArray(new PE[0]);
		}
		catch (Throwable t)
		{
            System.err.println(t);
		}
	}


	/** Get PE array as string[][]: {peKey, peName}
	 */
	public String[][] getProductEditionList()
	{
		String[][] peList = null;

		// Returns null, not an empty array, when nothing was loaded, so callers must check.
		if ((productEditionList != null) && (productEditionList.length != 0))
		{
			peList = new String[productEditionList.length][2];
			
			for (int i = 0; i < productEditionList.length; i += 1)
			{
				peList[i][0] = productEditionList[i].getKey();
				peList[i][1] = productEditionList[i].getName();
			}
		}
		
		return peList;
	}


	/** Get PE array as string[]: {peName}
	 */
	public String[] getProductEditionNameList()
	{
		String[] peNamesList = null;

		if ((productEditionList != null) && (productEditionList.length != 0))
		{
			peNamesList = new String[productEditionList.length];
			
			for (int i = 0; i < productEditionList.length; i += 1)
			{
				peNamesList[i] = productEditionList[i].getName();
			}
		}
		
		return peNamesList;
	}

	/**	Determine if a particular product edition key is valid
	 * @param productEditionKey
	 */
	public boolean isProductEditionKeyValid(String productEditionKey)
	{
		boolean rc = false;
		
		if ((productEditionKey != null) && (productEditionList != null) &&
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				// Keys are compared exactly, so a key that differs in case or padding is invalid
				// even though file values were trimmed.
				if (productEditionList[index].getKey().equals(productEditionKey) == true)
				{
					rc = true;

					break;
				}
			}
		}

		return rc;
	}


	/**	Given a product edition name return its key
	 * @param productEditionName
	 */
	public String getProductEditionKeyFromName(String productEditionName)
	{
		String productEditionKey = null;
		
		if ((productEditionName != null) && (productEditionList != null) && 
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				// With duplicate names, the first edition's key is returned.
				if (productEditionList[index].getName().equals(productEditionName))
				{
					productEditionKey = productEditionList[index].getKey();
					
					break;
				}
			}
		}
		
		return productEditionKey;
	}


	/** Given a product edition key return its name
	 * @param productEditionKey
	 */
	public String getProductEditionNameFromKey(String productEditionKey)
	{
		String productEditionName = null;
		
		if ((productEditionKey != null) && (productEditionList != null) && 
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getKey().equals(productEditionKey))
				{
					productEditionName = productEditionList[index].getName();
					
					break;
				}
			}
		}
		
		return productEditionName;
	}

	
	/** Get the license type name from product edition key and license type key
	 * @param productEditionKey
	 * @param licenseTypeKey
	 */
	public String getLicenseTypeNameFromKey(String productEditionKey, String licenseTypeKey)
	{
		String licenseTypeName = null;
		String lt_list[][] = null;

		if ((productEditionKey != null) && (licenseTypeKey != null) &&
				(productEditionList != null) && (productEditionList.length != 0))
		{
			// The license type key is matched within this edition only, so the same key under
			// another edition does not count.
			if (isProductEditionKeyValid(productEditionKey) == true)
			{
				lt_list = getLicenseTypeListFromProductEditionKey(productEditionKey);
				if (lt_list != null)
				{
					for (int index = 0; index < lt_list.length; index += 1)
					{
						if (lt_list[index][0].equals(licenseTypeKey) == true)
						{
							licenseTypeName = lt_list[index][1];

							break;
						}
					}
				}
			}
		}

		return licenseTypeName;
	}

	/** Get the license type key from product edition name and license type name
	 * @param productEditionName
	 * @param licenseTypeName
	 */
	public String getLicenseTypeKeyFromName(String productEditionName, String licenseTypeName)
	{
		String licenseTypeKey = null;
		// The name is resolved to a key first. A null or unknown name leaves productEditionKey
		// null, and the method returns null.
		String productEditionKey =  getProductEditionKeyFromName(productEditionName);
		String lt_list[][] = null;

		if ((productEditionKey != null) && (licenseTypeName !=null) && 
				(productEditionList != null) && (productEditionList.length != 0))
		{
			if (isProductEditionKeyValid(productEditionKey) == true)
			{
				lt_list = getLicenseTypeListFromProductEditionKey(productEditionKey);
				if (lt_list != null)
				{
					for (int index = 0; index < lt_list.length; index += 1)
					{
						if (lt_list[index][1].equals(licenseTypeName) == true)
						{
							licenseTypeKey = lt_list[index][0];

							break;
						}
					}
				}
			}
		}
	
		return licenseTypeKey;
	}


	/** Get default PE as String[2]: {peKey, peName}
	 */
	public String[] getDefaultProductEdition()
	{
		String[] rc = null;

		if ((productEditionList != null) && (productEditionList.length != 0))
		{
			// A sole edition is the default whatever its flag. Otherwise the first flagged edition
			// is the default, else the first in the file.
			if (productEditionList.length == 1)
			{
				rc = new String[] { productEditionList[0].getKey(),
						productEditionList[0].getName()};
			}
			else
			{
				for (int peIndex = 0; peIndex < productEditionList.length; peIndex += 1)
				{
					if (productEditionList[peIndex].getDefault() == true)
					{
						rc = new String[] { productEditionList[peIndex].getKey(),
								productEditionList[peIndex].getName()};
						break;
					}
				}
				if (rc == null)
				{
					rc = new String[] { productEditionList[0].getKey(),
							productEditionList[0].getName()};
				}
			}
		}

		return rc;
	}

	/** Get the list of license types for a particular
	 *  product edition given the product edition key
	 *  @param productEditionkey
	 *  @return String[][]: {peltKey, peltName}
	 */
	public String[][] getLicenseTypeListFromProductEditionKey(String productEditionKey)
	{
		String[][] licenseTypeList = null;

		if ((productEditionKey != null) && (productEditionList != null) &&
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getKey().equals(productEditionKey) == true)
				{
					// Null when this edition has no <lt> children.
					licenseTypeList = productEditionList[index].getLicenseTypeList();
					break;
				}
			}
		}

		return licenseTypeList;
	}


	/** Get the list of license types names for a particular
	 *  product edition given the product edition key
	 *  @param productEditionkey
	 *  @return String[]: {peltName}
	 */
	public String[] getLicenseTypeNameListFromProductEditionKey(String productEditionKey)
	{
		String[] licenseTypeNamelist = null;

		if ((productEditionKey != null) && (productEditionList != null) &&
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getKey().equals(productEditionKey) == true)
				{
					licenseTypeNamelist = productEditionList[index].getLicenseTypeNameList();
					break;
				}
			}
		}

		return licenseTypeNamelist;
	}


	/** Get the list of license types for a particular
	 *  product edition given the product edition name
	 *  @param productEditionName
	 *  @return String[][]: {peltKey, peltName}
	 */
	public String[][] getLicenseTypeListFromProductEditionName(String productEditionName)
	{
		String[][] licenseTypeList = null;

		if ((productEditionName != null) && (productEditionList != null) &&
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getName().equals(productEditionName) == true)
				{
					licenseTypeList = productEditionList[index].getLicenseTypeList();
					break;
				}
			}
		}

		return licenseTypeList;
	}


	/** Get the list of license types names for a particular
	 *  product edition given the product edition name
	 *  @param productEditionName
	 *  @return String[]: {peltName}
	 */
	public String[] getLicenseTypeNameListFromProductEditionName(String productEditionName)
	{
		String[] licenseTypeNamelist = null;

		if ((productEditionName != null) && (productEditionList != null) &&
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getName().equals(productEditionName) == true)
				{
					licenseTypeNamelist = productEditionList[index].getLicenseTypeNameList();
					break;
				}
			}
		}

		return licenseTypeNamelist;
	}


	/** Determine if a particular license type key is valid for a particular
	 *  product edition. Both keys must be specified.
	 * @param productEditionKey
	 * @param licenseTypeKey
	 */
	public boolean isProductEditionLicenseTypeKeyValid(String productEditionKey,
			String licenseTypeKey)
	{
		boolean rc = false;
		String licenseTypeList[][] = null;

		if ((productEditionKey != null) && (licenseTypeKey != null) &&
				(productEditionList != null) && (productEditionList.length != 0))
		{
			if (isProductEditionKeyValid(productEditionKey) == true)
			{
				licenseTypeList = getLicenseTypeListFromProductEditionKey(productEditionKey);
				if (licenseTypeList != null)
				{
					for (int index = 0; index < licenseTypeList.length; index += 1)
					{
						if (licenseTypeList[index][0].equals(licenseTypeKey) == true)
						{
							rc = true;
		
							break;
						}
					}
				}
			}
		}

		return rc;
	}

	/** Get default LT as String[2]: {ltKey, ltName}
	 * @param peKey
	 */
	public String[] getDefaultLicenseTypeFromProductEditionKey(String peKey)
	{
		String[] rc = null;

		if ((peKey != null) && (productEditionList != null) && 
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				if (productEditionList[index].getKey().equals(peKey) == true)
				{
					// If there is no default license type for this product edition, return null
					if (productEditionList[index].getDefaultLicenseTypeKey() != null)
					{
						rc =new String[] {
								productEditionList[index].getDefaultLicenseTypeKey(),
								productEditionList[index].getDefaultLicenseTypeName()
						};
					}
					break;
				}
			}
		}

		return rc;
	}

	/** Get default LT as String[2]: {ltKey, ltName}
	 * @param peName
	 */
	public String[] getDefaultLicenseTypeFromProductEditionName(String peName)
	{
	  String[] rc = null;

		if ((peName != null) && (productEditionList != null) && 
				(productEditionList.length != 0))
		{
			for (int index = 0; index < productEditionList.length; index += 1)
			{
				// With duplicate names, an edition without license types hides later editions of
				// the same name.
				if (productEditionList[index].getName().equals(peName) == true)
				{
					// If there is no default license type for this product edition, return null
					if (productEditionList[index].getDefaultLicenseTypeKey() != null)
					{
						rc =new String[] {
								productEditionList[index].getDefaultLicenseTypeKey(),
								productEditionList[index].getDefaultLicenseTypeName()
					  };
					}

					// Once we find our product edition name, exit regardless
					break;
				}
			}
		}

		return rc;
	}

	/**
	 * One parsed <lt> element. It is an inner class, so each instance holds a reference to the
	 * enclosing SYSAMLicenseInfo.
	 */
	public class LT
	{
		String key = null;
		String name = null;
		boolean isDefault = false;
		
		LT(String key, String name, boolean isDefault)
		{
			this.key = key;
			this.name = name;
			this.isDefault = isDefault;
		}
		
		public String getKey()
		{
			return key;
		}
		
		public String getName()
		{
			return name;
		}

		public boolean getDefault()
		{
			return isDefault;
		}
	}

	/**
	 * One parsed <pe> element. lt_list is null until setLicenseTypeList is called, and the outer
	 * constructor always calls it.
	 */
	public class PE
	{
		String key = null;
		String name = null;
		boolean isDefault = false;
		LT[] lt_list = null;
		
		PE(String key, String name, boolean isDefault)
		{
			this.key = key;
			this.name = name;
			this.isDefault = isDefault;
		}
		
		public void setLicenseTypeList(LT[] lt_list)
		{
			this.lt_list = lt_list;
		}
		
		public String getKey()
		{
			return key;
		}
		
		public String getName()
		{
			return name;
		}

		public boolean getDefault()
		{
			return isDefault;
		}

		public String[][] getLicenseTypeList()
		{
			// Get all license type key/value pairs
			String[][] lt = null;
			
			// Returns null rather than an empty array when there are no license types.
			if ((lt_list != null) && (lt_list.length != 0))
			{
				lt = new String[lt_list.length][2];
				
				for (int i = 0; i < lt_list.length; i += 1)
				{
					lt[i][0] = lt_list[i].getKey();
					lt[i][1] = lt_list[i].getName();
				}
			}
			
			return lt;
		}

		public String[] getLicenseTypeNameList()
		{
			// Get all license type names
			String[] lt = null;
			
			if ((lt_list != null) && (lt_list.length != 0))
			{
				lt = new String[lt_list.length];
				
				for (int i = 0; i < lt_list.length; i += 1)
				{
					lt[i] = lt_list[i].getName();
				}
			}
			
			return lt;
		}
		
		public String getDefaultLicenseTypeKey()
		{
			String lt = null;
			
			if ((lt_list != null) && (lt_list.length != 0))
			{
				// Same rule as getDefaultProductEdition. getDefaultLicenseTypeName must choose by
				// the identical rule, or the key and name returned together would describe
				// different license types.
				if (lt_list.length == 1)
				{
					lt = lt_list[0].getKey();
				}
				else
				{
					for (int ltIndex = 0; ltIndex < lt_list.length; ltIndex += 1)
					{
						if (lt_list[ltIndex].getDefault() == true)
						{
							lt = lt_list[ltIndex].getKey();
							break;
						}
					}
					if (lt == null)
					{
						lt = lt_list[0].getKey();
					}
				}
			}
			
			return lt;
		}
		public String getDefaultLicenseTypeName()
		{
			String lt = null;
			
			if ((lt_list != null) && (lt_list.length != 0))
			{
				if (lt_list.length == 1)
				{
					lt = lt_list[0].getName();
				}
				else
				{
					for (int ltIndex = 0; ltIndex < lt_list.length; ltIndex += 1)
					{
						if (lt_list[ltIndex].getDefault() == true)
						{
							lt = lt_list[ltIndex].getName();
							break;
						}
					}
					if (lt == null)
					{
						lt = lt_list[0].getName();
					}
				}
			}
			
			return lt;
		}
	}
}
