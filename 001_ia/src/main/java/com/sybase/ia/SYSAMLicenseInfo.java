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
 * This class parses the licenseinfo xml file, and stores the information in data
 * structures.  It provides convenience methods to retrieve each data item in the
 * appropriate format (eg. names, keys).
 * Note: This class is not thread-safe.
 */
public class SYSAMLicenseInfo
{
        /**
         * Stays null until the constructor finishes parsing, and also when parsing fails. Every
         * query treats null and a zero-length array the same way and returns null or false.
         */
        PE[] productEditionList = null;

        /** Constructor taking the SYSAM licenseinfo.xml file
         * @param fileTableXmlPath_ A <code>String</code> containing the fully qualified
         * path to the licenseinfo.xml file
         */
        public SYSAMLicenseInfo( String fileTableXmlPath_ )
        {
            // Any failure here is printed and swallowed, so the constructor never throws. This
            // covers a missing file, malformed XML or a factory that rejects a feature below. The
            // list is assigned only at the very end, so it is either complete or null, never
            // half-built.
            try {
                Document doc            = null;
                Node node               = null;
                Element elem            = null;
                // Reused for every pe and lt element. It is always reassigned before it is read.
                String defaultval       = "";

                //Parse the xml file
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                //Keep external entities out of the parsed document
                dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                // If the factory does not support a feature, setFeature throws
                // ParserConfigurationException. The catch below handles it, leaving no editions
                // loaded.
                dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse( new File( fileTableXmlPath_ ) );

                //Traverse the list of pe's (product edition level)
                ArrayList al_pe = new ArrayList();
                // Finds pe elements at any depth in the document, in document order. That order
                // decides which edition counts as "first" in the default fallbacks.
                NodeList list_pe = doc.getElementsByTagName( "pe" );
                for ( int i=0; i<list_pe.getLength(); i++ ) {
                    node = list_pe.item( i );
                    //Get the information related to pe from the node
                    if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                        elem = (Element)node;
                        // DOM getAttribute returns "" for an absent attribute. A missing default
                        // therefore means false, and a missing key or name is stored as "".
                        defaultval = elem.getAttribute( "default" ).trim();
                        boolean default_pe = false;
                        // Only "true" in any case, or "1", marks a default, after trimming. Values
                        // like "yes" are treated as false.
                        if ( defaultval.equalsIgnoreCase( "true" ) || defaultval.equals( "1" ) ) {
                                default_pe = true;
                        }
                        // The key and name are read from the pe element here. The inner loop
                        // reassigns elem to each lt, so these reads must stay before it.
                        PE pe = new PE( elem.getAttribute( "key" ).trim(), elem.getAttribute( "name" ).trim(), default_pe );

                        //Now traverse the list of lt's (license type level)
                        ArrayList al_lt = new ArrayList();
                        // Taken from the pe element before elem is reassigned. It includes every
                        // lt descendant of this pe at any depth, in document order.
                        NodeList list_lt = elem.getElementsByTagName( "lt" );
                        for ( int j=0; j<list_lt.getLength(); j++ ) {
                            node = list_lt.item( j );
                            if ( node.getNodeType() == Node.ELEMENT_NODE ) {
                                elem = (Element)node;
                                defaultval = elem.getAttribute( "default" ).trim();
                                boolean default_lt = false;
                                if ( defaultval.equalsIgnoreCase( "true" ) || defaultval.equals( "1" ) ) {
                                    default_lt = true;
                                }
                                LT lt = new LT( elem.getAttribute( "key" ).trim(), elem.getAttribute( "name" ).trim(), default_lt );
                                al_lt.add( lt );
                            }
                        }
                        //Now add the array of lt (license type level) to the pe
                        pe.setLicenseTypeList( (LT[]) al_lt.toArray( new LT[0] ) );
                        //Now add the new structure to the list of pe's
                        al_pe.add( pe );
                    }
                }
                // An edition with no lt elements still gets a zero-length array, never null.
                this.productEditionList = (PE[]) al_pe.toArray( new PE[0] );

            } catch ( Throwable t ) {
                System.err.println( t );
            }
        }

        /**
         * This methods returns all the data.  Returns a <code>String</code> 2-dimensional array of <code>PE</code> keys and names,
         * where [][0] holds product edition keys, and [][1] holds product edition names.
         */
        public String[][] getProductEditionList()
        {
            // Returns null rather than an empty array when nothing was loaded, so callers must
            // null-check.
            if ( this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            // Two editions yield for example {{"k1","n1"},{"k2","n2"}}: column 0 holds the key and
            // column 1 the name.
            String[][] pe_keys = new String[this.productEditionList.length][2];
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                pe_keys[i][0] = this.productEditionList[i].getKey();    //key
                pe_keys[i][1] = this.productEditionList[i].getName();   //name
            }
            return pe_keys;
        }

        /**
         * This method returns an array of all product edition names.
         */
        public String[] getProductEditionNameList()
        {
            if ( this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            String[] pe_names = new String[this.productEditionList.length];
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                pe_names[i] = this.productEditionList[i].getName();     //name
            }
            return pe_names;
        }

        /**
         * This checks if a product edition key is in the list of product editions.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         */
        public boolean isProductEditionKeyValid( String pe_key_ )
        {
            if ( pe_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return false;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                // The match is exact and case-sensitive against the trimmed key attribute.
                if ( this.productEditionList[i].getKey().equals( pe_key_ ) ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * This returns the product edition key given a product edition name.
         * @param pe_name_ A <code>String</code> containing the product edition name.
         */
        public String getProductEditionKeyFromName( String pe_name_ )
        {
            if ( pe_name_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                // If two editions share a name, the first in document order wins.
                if ( this.productEditionList[i].getName().equals( pe_name_ ) ) {
                    return this.productEditionList[i].getKey();
                }
            }
            return null;
        }

        /**
         * This returns the product edition name given a product edition key.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         */
        public String getProductEditionNameFromKey( String pe_key_ )
        {
            if ( pe_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getKey().equals( pe_key_ ) ) {
                    return this.productEditionList[i].getName();
                }
            }
            return null;
        }

        /**
         * This returns the license type name given a product edition key and a license type key.
         * Note: This can be more restrictive than doing a lookup by key only, if the license type
         * keys are the same across different product editions.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         * @param lt_key_ A <code>String</code> containing the license type key.
         */
        public String getLicenseTypeNameFromKey( String pe_key_, String lt_key_ )
        {
            if ( pe_key_ == null || lt_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            // Scoping the search to one edition means an lt key that exists only under another
            // edition does not match.
            if ( isProductEditionKeyValid( pe_key_ ) ) {
                String[][] license_types = getLicenseTypeListFromProductEditionKey( pe_key_ );
                if ( license_types != null ) {
                    for ( int i = 0; i < license_types.length; i++ ) {
                        // Matches on the key column [0] and returns the name column [1].
                        if ( license_types[i][0].equals( lt_key_ ) ) {
                            return license_types[i][1];
                        }                       
                    }
                }
            }
            return null;
        }

        /**
         * This returns the license type key given a product edition name and a license type name.
         * Note: This can be more restrictive than doing a lookup by name only, if the license type
         * names are the same across different product editions.
         * @param pe_name_ A <code>String</code> containing the product edition name.
         * @param lt_name_ A <code>String</code> containing the license type name.
         */
        public String getLicenseTypeKeyFromName( String pe_name_, String lt_name_ )
        {
            // The name is resolved to a key first. An unknown or null edition name makes this
            // null, so the method returns null.
            String pe_key = getProductEditionKeyFromName( pe_name_ );
            if ( pe_key == null || lt_name_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            if ( isProductEditionKeyValid( pe_key ) ) {
                String[][] license_types = getLicenseTypeListFromProductEditionKey( pe_key );
                if ( license_types != null ) {
                    for ( int i = 0; i < license_types.length; i++ ) {
                        // Matches on the name column [1] and returns the key column [0]. The first
                        // lt with that name wins.
                        if ( license_types[i][1].equals( lt_name_ ) ) {
                            return license_types[i][0];
                        }                       
                    }
                }
            }
            return null;
        }

        /**
         * This returns the default product edition, which is the product edition with the
         * 'default' attribute set to true.  If none of the product editions have the
         * 'default' attribute set to true, then the first product edition processed is
         * returned.
         */
        public String[] getDefaultProductEdition()
        {
            if ( this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            //If there is only one pe in the list it is the default, so avoid looping
            if ( this.productEditionList.length == 1 ) {
                return new String[] { this.productEditionList[0].getKey(), this.productEditionList[0].getName() };
            }
            //Look for the pe with the default attribute set to "true"
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                // When several editions are flagged default, the earliest in document order wins.
                if ( this.productEditionList[i].getDefault() ) {
                    return new String[] { this.productEditionList[i].getKey(), this.productEditionList[i].getName() };
                }
            }
            //If we got here, no default was designated, so return the first pe in the list
            return new String[] { this.productEditionList[0].getKey(), this.productEditionList[0].getName() };
        }

        /**
         * This returns the list of license types given a product edition key.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         */
        public String[][] getLicenseTypeListFromProductEditionKey( String pe_key_ )
        {
            if ( pe_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getKey().equals( pe_key_ ) ) {
                    // PE builds a new array on each call, so a caller that changes it does not
                    // alter the stored data.
                    return this.productEditionList[i].getLicenseTypeList();
                }
            }
            return null;
        }

        /**
         * This returns the array of license type names given a product edition key.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         */
        public String[] getLicenseTypeNameListFromProductEditionKey( String pe_key_ )
        {
            if ( pe_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getKey().equals( pe_key_ ) ) {
                    return this.productEditionList[i].getLicenseTypeNameList();
                }
            }
            return null;
        }

        /**
         * This returns the list of license types given a product edition name.
         * @param pe_name_ A <code>String</code> containing the product edition name.
         */
        public String[][] getLicenseTypeListFromProductEditionName( String pe_name_ )
        {
            if ( pe_name_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getName().equals( pe_name_ ) ) {
                    return this.productEditionList[i].getLicenseTypeList();
                }
            }
            return null;
        }

        /**
         * This returns the array of license type names given a product edition name.
         * @param pe_name_ A <code>String</code> containing the product edition name.
         */
        public String[] getLicenseTypeNameListFromProductEditionName( String pe_name_ )
        {
            if ( pe_name_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getName().equals( pe_name_ ) ) {
                    return this.productEditionList[i].getLicenseTypeNameList();
                }
            }
            return null;
        }

        /**
         * This returns true if the given license type key is in the list of license types
         * for the product edition key.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         * @param lt_key_ A <code>String</code> containing the license type key.
         */
        public boolean isProductEditionLicenseTypeKeyValid( String pe_key_, String lt_key_ )
        {
            if ( pe_key_ == null || lt_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return false;
            }
            if ( isProductEditionKeyValid( pe_key_ ) ) {
                String[][] license_types = getLicenseTypeListFromProductEditionKey( pe_key_ );
                if ( license_types != null ) {
                    for ( int i = 0; i < license_types.length; i++ ) {
                        if ( license_types[i][0].equals( lt_key_ ) ) {
                            return true;
                        }                       
                    }
                }
            }
            return false;
        }

        /**
         * This returns the default license type for a given product edition.
         * @param pe_key_ A <code>String</code> containing the product edition key.
         */
        public String[] getDefaultLicenseTypeFromProductEditionKey( String pe_key_ )
        {
            if ( pe_key_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getKey().equals( pe_key_ ) ) {
                    // getDefaultLicenseTypeKey is null only when the edition has no license types.
                    // That case returns null instead of a pair of nulls.
                    if ( this.productEditionList[i].getDefaultLicenseTypeKey() == null ) {
                        return null;
                    } else {
                        // Both getters select with the same rules, so the key and name always come
                        // from the same lt.
                        return new String[] { this.productEditionList[i].getDefaultLicenseTypeKey(), this.productEditionList[i].getDefaultLicenseTypeName() };
                    }
                }
            }
            return null;
        }

        /**
         * This returns the default license type for a given product edition.
         * @param pe_name_ A <code>String</code> containing the product edition name.
         */
        public String[] getDefaultLicenseTypeFromProductEditionName( String pe_name_ )
        {
            if ( pe_name_ == null || this.productEditionList == null || this.productEditionList.length == 0 ) {
                return null;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                if ( this.productEditionList[i].getName().equals( pe_name_ ) ) {
                    // Same rule as the key-based lookup. If names are duplicated, the first
                    // edition with this name is used.
                    if ( this.productEditionList[i].getDefaultLicenseTypeKey() == null ) {
                        return null;
                    } else {
                        return new String[] { this.productEditionList[i].getDefaultLicenseTypeKey(), this.productEditionList[i].getDefaultLicenseTypeName() };
                    }
                }
            }
            return null;
        }

        /**
         * Check if there are any product editions from which to choose.
         */
        public boolean isProductEditionOptionAvailable()
        {
            String[] pes = getProductEditionNameList();
            // Only the first edition's name is checked. If its name attribute is missing or blank
            // (""), this reports no option even when later editions have names.
            if ( pes == null || pes.length <= 0 || pes[0].length() <= 0 ) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Check if there are any license types from which to choose.
         */
        public boolean isLicenseTypeOptionAvailable()
        {
            if ( this.productEditionList == null || this.productEditionList.length == 0 ) {
                return false;
            }
            for ( int i = 0; i < this.productEditionList.length; i++ ) {
                String[] lts = this.productEditionList[i].getLicenseTypeNameList();
                // True as soon as any edition's first license type has a non-empty name. Later
                // license types of each edition are not checked.
                if ( lts != null && lts.length > 0 && lts[0].length() > 0 ) {
                    return true;
                }
            }
            return false;
        }

        /**
         * This class holds information about the product edition level.
         */
        public class PE
        {
                String key  = null;
                String name = null;
                boolean isDefault   = false;
                /**
                 * Null until setLicenseTypeList is called. The parser always calls it, with a
                 * possibly empty array.
                 */
                LT[] lt_list        = null;

                /**
                 * Constructor.  Builds this product edition data structure, initializing all fields except the array of license types.
                 * @param key_ A <code>String</code> with unique product edition key.
                 * @param name_ A <code>String</code> with name of product edition.
                 * @param default_ A <code>boolean</code> indicating whether this is the default product edition.
                 */
                PE( String key_, String name_, boolean default_ )
                {
                    this.key       = key_;
                    this.name      = name_;
                    this.isDefault = default_;
                }

                /**
                 * This will set the array containing license type level information.
                 * @param arr_ A <code>LT</code> array.
                 */
                public void setLicenseTypeList( LT[] arr_ )
                {
                    // Stores the reference as given, without copying.
                    this.lt_list = arr_;
                }

                /**
                 * This will return the key for this product edition.
                 */
                public String getKey() { return this.key; }

                /**
                 * This will return the name for this product edition.
                 */
                public String getName() { return this.name; }

                /**
                 * This will return whether this is the default product edition.
                 */
                public boolean getDefault() { return this.isDefault; }

                /**
                 * This will return the list of license types 2-dimensional array:  [][0]==key, [][1]==name.
                 */
                public String[][] getLicenseTypeList()
                {
                    String[][] arr;
                    // Null, not an empty array, when the edition has no license types.
                    if ( this.lt_list == null || this.lt_list.length == 0 ) {
                        return null;
                    }
                    arr = new String[this.lt_list.length][2];
                    for ( int i = 0; i < this.lt_list.length; i++ ) {
                        arr[i][0] = this.lt_list[i].getKey();
                        arr[i][1] = this.lt_list[i].getName();
                    }
                    return arr;
                }

                /**
                 * This will return the list of license type names.
                 */
                public String[] getLicenseTypeNameList()
                {
                    String[] arr;
                    if ( this.lt_list == null || this.lt_list.length == 0 ) {
                        return null;
                    }
                    arr = new String[this.lt_list.length];
                    for ( int i = 0; i < this.lt_list.length; i++ ) {
                        arr[i] = this.lt_list[i].getName();
                    }
                    return arr;
                }

                /**
                 * This returns the default license type, which is the license with the
                 * 'default' attribute set to true.  If none of the license types have the
                 * 'default' attribute set to true, then the first license type processed is
                 * returned.
                 */
                public String getDefaultLicenseTypeKey()
                {
                    // Selection rule: a single lt wins outright, otherwise the first flagged one,
                    // otherwise the first in document order. getDefaultLicenseTypeName must keep
                    // the same rule so the two stay paired.
                    if ( this.lt_list == null || this.lt_list.length == 0 ) {
                        return null;
                    }
                    //If there is only one lt in the list it is the default, so avoid looping
                    if ( this.lt_list.length == 1 ) {
                        return this.lt_list[0].getKey();
                    } else {
                        //Look for the lt with the default attribute set to "true"
                        for ( int i = 0; i < this.lt_list.length; i++ ) {
                            if ( this.lt_list[i].getDefault() ) {
                                return this.lt_list[i].getKey();
                            }
                        }
                    }
                    //If we got here, no default was designated, so return the first lt in the list
                    return this.lt_list[0].getKey();
                }

                /**
                 * This returns the default license type, which is the license with the
                 * 'default' attribute set to true.  If none of the license types have the
                 * 'default' attribute set to true, then the first license type processed is
                 * returned.
                 */
                public String getDefaultLicenseTypeName()
                {
                    // Must mirror getDefaultLicenseTypeKey exactly. Otherwise callers that combine
                    // both would pair a key with another lt's name.
                    if ( this.lt_list == null || this.lt_list.length == 0 ) {
                        return null;
                    }
                    //If there is only one lt in the list it is the default, so avoid looping
                    if ( this.lt_list.length == 1 ) {
                        return this.lt_list[0].getName();
                    } else {
                        //Look for the lt with the default attribute set to "true"
                        for ( int i = 0; i < this.lt_list.length; i++ ) {
                            if ( this.lt_list[i].getDefault() ) {
                                return this.lt_list[i].getName();
                            }
                        }
                    }
                    //If we got here, no default was designated, so return the first lt in the list
                    return this.lt_list[0].getName();
                }
        };  //End of PE class

        /**
         * This class holds information about the license type level.
         */
        public class LT
        {
                String key  = null;
                String name = null;
                boolean isDefault   = false;

                /**
                 * Constructor.  Builds the license type data structure.
                 * @param key_ A <code>String</code> with unique license type key.
                 * @param name_ A <code>String</code> with name of license type.
                 * @param default_ A <code>boolean</code> indicating whether this is the default license type.
                 */
                LT( String key_, String name_, boolean default_ )
                {
                    this.key       = key_;
                    this.name      = name_;
                    this.isDefault = default_;
                }

                /**
                 * This will return the key for this license type.
                 */
                public String getKey() { return this.key; }

                /**
                 * This will return the name for this license type.
                 */
                public String getName() { return this.name; }

                /**
                 * This will return whether this is the default license type.
                 */
                public boolean getDefault() { return this.isDefault; }
        };  //End of LT class
}
