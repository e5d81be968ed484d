/*
 * Keeps an XML registry of installed products on disk, recording for each product its uninstall
 * command, the products it depends on and the products that installed it. The constructor loads
 * the registry file under an install directory, or an empty si_reg document when there is none,
 * and holds the DOM tree plus its root element. Create methods build unattached product, depend
 * and installBy elements from that document, and add and delete methods insert, update or remove
 * them, mostly matching by the id attribute without regard to case. Changes stay in memory until
 * save writes the tree back, or deletes the file and its directory once no products remain. Query
 * methods walk the same tree to find dependents of a product, products installed by another
 * product, and the ids and uninstallers reachable through dependencies.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * SyInstallRegistry is a xml file which contains information about products
 * installed by SySuite installer. It will be the reliable place to obtain
 * product dependency and uninstall information. 
 */

public class SyInstallRegistry {

	/* File and Tag Name Definition */
	public static final String SI_REG_TAG 		= "si_reg"; 
	/**
	 * Element names: si_reg is the root, product elements sit directly under it, and depend and
	 * installBy elements sit directly under a product.
	 */
	public static final String PRODUCT_TAG 		= "product";
	public static final String DEPEND_TAG 		= "depend";
	public static final String INSTALLBY_TAG 	= "installBy";
	
	/**
	 * Attribute names shared by the three element kinds; every lookup by id in this class ignores
	 * case, while lookups by name compare exactly.
	 */
	public static final String UID 				= "id";
	public static final String NAME 			= "name";
	public static final String VERSION 			= "version";
	public static final String DISPLAY_VERSION 	= "displayVersion";
	/**
	 * Optional bounds of a depend element; the include flags are stored as text and read back
	 * through Boolean.valueOf, so only a case-insensitive "true" counts as inclusive.
	 */
	public static final String MINVERSION 		= "minVersion";
	public static final String MININCLUDE 		= "minInclude";
	public static final String MAXVERSION 		= "maxVersion";
	public static final String MAXINCLUDE 		= "maxInclude";
	public static final String UNINSTALLER 		= "uninstaller";
	public static final String UNINSTALLER_ARG 	= "uninstallerArg";
	/**
	 * Empty registry used when no file exists or the file's root is not si_reg; it is parsed by
	 * the same builder as a real file, giving a version 1.0 root with no products.
	 */
	public static final String defaultXML		= "<" + SI_REG_TAG + " version=\"1.0\"></" + SI_REG_TAG + ">";
	
	/**
	 * The registry file sits in this directory directly under the install directory passed to the
	 * constructor.
	 */
	public static final String SI_XML_DIR_NAME 	= "Sybase_Install_Registry";
	public static final String SI_XML_FILE_NAME = "si_reg.xml";

	/**
	 * Full path built once in the constructor and reused by save for both writing and deleting.
	 */
	private String	xmlFile 	= "";
	/**
	 * Parsed registry; each create method makes its element from this document, so the result can
	 * be attached only under nodes of this tree.
	 */
	private Document doc 		= null;
	/**
	 * Root si_reg element; it stays null when the constructor fails, which makes save return false
	 * and every product lookup find nothing.
	 */
	private Node	 siRegNode 	= null;
	

	
	
	/**
	 * Loads or creates the in-memory registry but writes no file; each failure is printed and
	 * swallowed, so the caller cannot tell from the constructor whether doc and siRegNode were
	 * set.
	 */
	public SyInstallRegistry(String installDir){

		DocumentBuilderFactory 	docFactory 		= null;
		DocumentBuilder 		docBuilder 		= null;
		Node interestNode = null;
		File curDir = null;


		try {

			// Forward slashes are used for the path; java.io.File accepts them on Windows as well.
			xmlFile = installDir + "/" + SI_XML_DIR_NAME + "/" + SI_XML_FILE_NAME;

		    docFactory 	= DocumentBuilderFactory.newInstance();    	
			/* do not resolve external entities or DTDs */
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// If the parser does not support one of these features, setFeature throws and the
			// outer catch leaves doc and siRegNode null.
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docBuilder 	= docFactory.newDocumentBuilder();


			/* create curDir directory if needed */
			try{
				// The directory is created with mode 755 only when missing; any failure here
				// returns before doc is parsed.
				curDir = new File(installDir + "/" + SI_XML_DIR_NAME );
				if( !curDir.isDirectory() ){
					curDir.mkdirs();
					SybaseFileUtil.setFilePermission( curDir.getAbsolutePath(), "755" );
				}
			}
			catch(Throwable ex){
				System.err.println("Can't create directory for SyInstall Registry");
				System.err.println(ex);
				return;
			}
			
			
			/* if document is not crated yet, then create one */
			try {
				
				// An existing file is parsed as it stands; otherwise the default registry is
				// parsed in memory and nothing reaches disk until save.
				if( (new File(xmlFile)).isFile() ){
					doc = docBuilder.parse(new File(xmlFile));
				}
				else{
					doc = docBuilder.parse( new ByteArrayInputStream(defaultXML.getBytes()) );
				}

				/* check if this xml is set of expect */				
				if( !doc.getDocumentElement().getTagName().equals( SI_REG_TAG ) ){
					// A document with another root is dropped from memory, so a later save either
					// overwrites that file with this registry or, if no products were added,
					// deletes it.
					doc = docBuilder.parse( new ByteArrayInputStream(defaultXML.getBytes()) );
				}

			}
			
			catch( Throwable ex ){
				// A read or parse error leaves siRegNode null, so save will refuse to touch the
				// file that failed to load.
				System.out.println("Can't create, read, or write XML file " + xmlFile );
				System.err.println(ex);
				return;
			}
			

			// Document children can include top-level comments or processing instructions besides
			// the root; after the root check above, this loop finds the si_reg element.
			NodeList childList = doc.getChildNodes();
			for(int i=0; i<childList.getLength(); i++){
				interestNode = childList.item(i);
				if( interestNode.getNodeName().equals(SI_REG_TAG) ){
					this.siRegNode =interestNode;
					break;
				}
			}
		}
		catch (Throwable ex) {
			// Only exceptions not caught by the inner blocks, such as parser setup failures, reach
			// here.
			System.err.println(ex);			
		}
	}

	
	
	/*** 
	 * This method saves DOM in memory into file system. 
	 * Every time the DOM structure is updated(add/delete/modify), 
	 * it is necessary to call this method to synchronize
	 * your changes to the XML file in the file system.
	 * @return  TRUE : success
	 *          FALSE: fail 
	 * **/
	public boolean save(){
		
		/* the registry file could not be read: keep it as it is */
		if( siRegNode == null ){
			return false;
		}
		// getProductNodeList never returns null, so the emptiness test below decides between
		// deleting and writing.
		try{
			/* delete xml file if all product node has been deleted */
			if( (getProductNodeList() == null || getProductNodeList().length <= 0)){
				String parent = null;
				/* delete the xml file */
				parent = SybaseFileUtil.getParent(xmlFile);
				(new File(this.xmlFile)).delete();
				(new File(parent)).delete();
				return true;
			}
		    
			// write the content into xml file
			TransformerFactory	tf 			= null;
			Transformer 		transformer = null;
			// A Transformer made without a stylesheet copies the tree unchanged, so the whole
			// document overwrites the file, which then gets mode 644.
			DOMSource 			source 		= new DOMSource(doc);
			StreamResult 		result 		= new StreamResult(new File(xmlFile));

			tf = TransformerFactory.newInstance();
			transformer = tf.newTransformer();
			transformer.transform(source, result);

			SybaseFileUtil.setFilePermission(xmlFile, "644");
		}
		catch( Exception ex ){
			// A serialization error is printed and reported as false; the in-memory tree is left
			// as it was.
			System.err.println(ex);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Get Attribute for tags
	 */
	public String getNodeProperty( Node node, String name ){
		// Only element nodes carry attributes; for them DOM getAttribute returns an empty string
		// when the attribute is absent, so the result is trimmed and non-null, while other node
		// types yield null.
		if( node.getNodeType() == Node.ELEMENT_NODE ){
			return ((Element)node).getAttribute(name).trim();
		}
		return null;
	}

	
	
	/* Set Attribute for Property Tags */
	public boolean setNodeProperty( Node node, String name, String value ){
		// Writes only on element nodes and returns false otherwise; the value is stored untrimmed,
		// although getNodeProperty trims it on read.
		if( node.getNodeType() == Node.ELEMENT_NODE ){
			((Element)node).setAttribute(name, value);
			return true;
		}
		return false;
	}

	
	
	/* Get all Product Nodes */
	public Node[] getProductNodeList(){
		// Direct product children of the root, as an empty array rather than null when the root is
		// missing or holds none.
		return getChildNodeList(this.siRegNode, PRODUCT_TAG);
	}




	/* Check if Product with prodId exists; If so, return the Node*/
	public Node getProductNode( String prodId ){
		
		Node	  node 	= null;
		int		  index = 0;
		Node[]	  values = null;
		
		// An empty or null id finds nothing; otherwise the first product whose id equals prodId
		// ignoring case is returned, so "abc" and "ABC" select the same entry.
		if( prodId == null || prodId.length() == 0 ){
			return null;
		}
		
		values = getProductNodeList();

		for( index = 0; index < values.length; index++ ){
			if( getNodeProperty(values[index], UID).equalsIgnoreCase(prodId) ){
				node = values[index];
				break;
			}
		}
		
		return node;
	}

	
	
	/* Check if Product with prodname and version exists; If so, return the Node */
	public Node getProductNode( String prodname, String version ){
		
		Node	  node 	= null;
		int		  index = 0;
		Node[]	  values = null;
		String	  pName	 = null;
		String	  pVer	 = null;
		
		if( prodname == null || prodname.length() == 0 ){
			return null;
		}
		
		values = getProductNodeList();

		// Name must match exactly; version matches when both sides are empty or when they are
		// equal. Example: a product named Tools with no version attribute matches ("Tools", null)
		// and ("Tools", "") but not ("Tools", "1.0").
		for( index = 0; index < values.length; index++ ){
			pName = getNodeProperty(values[index], NAME);
			pVer = getNodeProperty(values[index], VERSION);

			// if product name is matched
			if( prodname.equals(pName) ){

				// if no version info
				if( (version == null || version.length() == 0) && ( pVer == null || pVer.length() == 0 ) ){
					node = values[index];
					break;
				}

				
				// if version is matched
				if( version != null && pVer != null && version.equals(pVer) ){
					node = values[index];
					break;
				}
				
				
			}
		}
		
		return node;
	}


	
	
	/* Get All Dependencys of a Product */
	public Node[] getDependNodeList( Node prodNode ){
		// Returns null for a null product, unlike getChildNodeList, which gives an empty array.
		if( prodNode == null ){
			return null;
		}
		return getChildNodeList(prodNode, DEPEND_TAG);
	}
	
	
	



	/* Get All InstallBy nodes of a Product */
	public Node[] getInstallByNodeList( Node prodNode ){
		// Same null rule as getDependNodeList.
		if( prodNode == null ){
			return null;
		}
		return getChildNodeList(prodNode, INSTALLBY_TAG);
	}


	

	/* Check if a Product is installed by another product */
	public boolean isInstallBy( Node prodNode, String installById ){
		boolean   isInstallBy   = false;
		int		  index 		= 0;
		Node[]	  values 		= null;
		
		// True only when one of the product's installBy children has an id equal to installById
		// ignoring case.
		if( prodNode == null || installById == null || installById.length() == 0){
			return false;
		}	
		
		values = getInstallByNodeList(prodNode);
		if( values == null || values.length <= 0 ){
			return isInstallBy;
		}
		
		for( index = 0; index < values.length; index++ ){
			if( getNodeProperty(values[index], UID).equalsIgnoreCase(installById) ){
				isInstallBy = true;
				break;
			}
		}
				
		return isInstallBy;
	}





	/* return Depend Node If so*/
	public Node getDependNode( Node prodNode, String dependId ){
		
		Node	  node 	= null;
		int		  index = 0;
		Node[]	  values = null;
		
		// Returns the first depend child whose id matches ignoring case, or null; the list cannot
		// be null here because prodNode was checked.
		if( prodNode == null || dependId == null || dependId.length() == 0 ){
			return null;
		}
		
		values = getDependNodeList(prodNode);

		for( index = 0; index < values.length; index++ ){
			if( getNodeProperty(values[index], UID).equalsIgnoreCase(dependId) ){
				node = values[index];
				break;
			}
		}
		
		return node;
	}



	
	/* This method will create a new product node  and return it */
	public Node createProductNode( String installId, String prodname, String version, String uninstaller, String uninstallerArg ){
		// Passing an empty displayVersion makes the six-argument form leave that attribute out.
		return createProductNode( installId, prodname, version, "", uninstaller, uninstallerArg );
	}
	
	
	
	
	/* This method will create a new product node  and return it */
	public Node createProductNode( String installId, String prodname, String version, String displayVersion, String uninstaller, String uninstallerArg ){
		
		Element elem = null;
		
		// installId, prodname and uninstaller are required, otherwise null is returned; the
		// element belongs to doc but stays detached until an add method inserts it.
		if( (	installId 	!= null && installId.length() !=0 ) && 
			(	prodname 	!= null && prodname.length() !=0 ) &&
			(	uninstaller	!= null && uninstaller.length() !=0 ) 
		  ){
			elem = doc.createElement(PRODUCT_TAG);
			
			elem.setAttribute(UID, installId);
			elem.setAttribute(NAME, prodname );
			elem.setAttribute(UNINSTALLER, uninstaller);
			// uninstallerArg is always written, while version and displayVersion are written only
			// when non-empty.
			elem.setAttribute(UNINSTALLER_ARG, uninstallerArg);
			if( version != null && version.length() > 0 ){
				elem.setAttribute(VERSION, version);
			}
			if( displayVersion != null && displayVersion.length() > 0 ){
				elem.setAttribute(DISPLAY_VERSION, displayVersion);
			}
			return elem;
		}
		else{
			return null;
		}
	}


	
	/* This method will create a new dependency node and return it */
	public Node createDependNode( String id, String name, String minVersion, String minInclude, String maxVersion, String maxInclude ){
		Element elem = null;
		
		// id and name are required; the element is returned detached from the tree.
		if( 	(	id 		!= null && id.length() !=0 ) && 
				(	name 	!= null && name.length() !=0 )  ){
			elem = doc.createElement(DEPEND_TAG);
			elem.setAttribute(UID, id);
			elem.setAttribute(NAME, name );
			
			// Each bound is written only when non-empty, so a dependency without bounds carries
			// just id and name.
			if(minVersion != null && minVersion.length() > 0 ){
				elem.setAttribute(MINVERSION, minVersion);
			}
			if(minInclude != null && minInclude.length() > 0 ){
				elem.setAttribute(MININCLUDE, minInclude	);
			}
			if( maxVersion != null && maxVersion.length() > 0 ){
				elem.setAttribute(MAXVERSION, maxVersion	);
			}
			if( maxInclude != null && maxInclude.length() > 0 ){
				elem.setAttribute(MAXINCLUDE, maxInclude	);
			}
			return elem;
		}
		else{
			return null;
		}
	}	


	
	
	/* This method will create a new installBy node and return it */
	public Node createInstallByNode( String installById ){
		Element elem = null;
		
		// An installBy element carries only the id of the installing product.
		if( 	installById != null && installById.length() !=0 ){
			elem = doc.createElement(INSTALLBY_TAG);
			elem.setAttribute(UID, installById);
			return elem;
		}
		else{
			return null;
		}
	}	

	
	
	
	/* add product into a Document, return null if error */
	public Node addProductNode( Node prodNode ){
		Node existNode = null;
		if( prodNode == null ){
			return null;
		}
		try{
			// A product with the same id is replaced in place, keeping its position and dropping
			// its old depend and installBy children; otherwise the node goes to the end. A null
			// root makes the call throw, which returns null.
			existNode = getProductNode(getNodeProperty(prodNode, UID));
			if(existNode != null ){
				siRegNode.replaceChild(prodNode, existNode);
			}
			else{
				siRegNode.appendChild(prodNode);
			}			
		}
		catch(Exception ex){
			return null;
		}
		return prodNode;
	}
	
	
	
	
	/* add product into a Document, return null if error */
	public Node addProductNode(
		String installId, 
		String prodname, 
		String version, 
		String uninstaller, 
		String uninstallerArg
	)
	{
		return addProductNode( installId, prodname, version, "", uninstaller, uninstallerArg );
	}
	
	
	
	/* add product into a Document, return null if error */
	public Node addProductNode(
			String installId, 
			String prodname, 
			String version, 
			String displayVersion,
			String uninstaller, 
			String uninstallerArg
	)
	{
		Node 	prodNode 	= null;
		 
		// The guard matches createProductNode's, so the creation below never returns null.
		if( 	(	installId 	!= null && installId.length() !=0 ) && 
				(	prodname 	!= null && prodname.length() !=0 ) &&
				(	uninstaller	!= null && uninstaller.length() !=0 ) 
			  ){
			try{
				prodNode = getProductNode(installId);
				if( prodNode != null){
					setNodeProperty(prodNode, NAME, prodname);
					// An existing product is updated in place: name, version, uninstaller and
					// argument are overwritten even with empty values, while displayVersion
					// changes only when non-empty; its children are kept.
					setNodeProperty(prodNode, VERSION, version);
					if( displayVersion != null && displayVersion.length() > 0 ){
						setNodeProperty(prodNode, DISPLAY_VERSION, displayVersion);
					}
					setNodeProperty(prodNode, UNINSTALLER, uninstaller);
					setNodeProperty(prodNode, UNINSTALLER_ARG, uninstallerArg);
				}
				else{
					prodNode = createProductNode( installId, prodname, version, displayVersion, uninstaller, uninstallerArg );
				}
				// appendChild on a node already under the root moves it to the end, so an updated
				// product becomes the last entry.
				siRegNode.appendChild(prodNode);
			}
			catch(Exception ex){
				return null;
			}
		}
		else{
			return null;
		}
		return prodNode;
	}

	
	
	
	/* delete product from xml file; return true on success */
	public boolean deleteProductNode( Node prodNode ){
		try{
			if( prodNode == null ){
				return false;
			}
			if( siRegNode == null ){
				return false;
			}
			// removeChild throws when prodNode is not a direct child of the root, which is
			// reported as false.
			siRegNode.removeChild(prodNode);
		}
		catch(Exception ex){
			return false;
		}
		return true;
	}

	
	
	
	
	/* delete product from xml file; return true on success */
	public boolean deleteProductNode( String installId ){
		boolean status = false;
		Node prodNode = null;
		// Looks the product up by id ignoring case and returns false when it is not registered.
		if( (installId != null) && (!installId.isEmpty()) ){
			prodNode = getProductNode( installId );
			if( prodNode != null ){
				status = deleteProductNode(prodNode);
			}			
		}		
		return status;
	}
	
	
	
	/* delete product from xml file; return true on success */
	public boolean deleteProductNode( String prodname, String version){
		boolean status = false;
		Node prodNode = null;
		// Uses the name and version matching of getProductNode(prodname, version), so an empty
		// version removes only a product that has no version.
		if( (prodname != null) && (!prodname.isEmpty()) ){
			prodNode = getProductNode( prodname, version );
			if( prodNode != null ){
				status = deleteProductNode(prodNode);
			}			
		}		
		return status;
	}
	
	
	
	
	
	/* add dependency into product, return null if error */
	public Node addDependNode( Node prodNode, Node dependNode ){

		Node existNode = null;
		if( 	(prodNode == null) || (dependNode == null) ){
			return null;
		}
		try{
			// A depend child with the same id is replaced in place; otherwise the new node goes
			// after the existing children.
			existNode = getDependNode(prodNode, getNodeProperty(dependNode, UID));
			if(existNode != null ){
				prodNode.replaceChild(dependNode, existNode);
			}
			else{
				prodNode.appendChild(dependNode);
			}
		}
		catch(Exception ex){
			return null;
		}
		return dependNode;
	}
	
	
	


	/* add dependency into product, return null if error */
	public Node addDependNode( 
		Node prodNode, 
		String id, 
		String name, 
		String minVersion, 
		String minInclude, 
		String maxVersion, 
		String maxInclude )
	{

		Node dependNode = null;
		if( 	(prodNode == null) ||
				(id == null) || (id.length() == 0) || 
				(name == null) || (name.length() == 0)){
			return null;
		}
		
		try{
			// An existing depend is updated rather than replaced: name and bounds are overwritten
			// with whatever is passed, whereas createDependNode leaves empty bounds out.
			dependNode = getDependNode(prodNode, id);
			if(dependNode != null ){
				setNodeProperty(dependNode, NAME, name);
				setNodeProperty(dependNode, MINVERSION, minVersion);
				setNodeProperty(dependNode, MININCLUDE, minInclude);
				setNodeProperty(dependNode, MAXVERSION, maxVersion);
				setNodeProperty(dependNode, MAXINCLUDE, maxInclude);
			}
			else{
				dependNode = createDependNode(id, name, minVersion, minInclude, maxVersion, maxInclude);
			}
			// Appending an existing child moves it to the end; a new node is inserted at the end.
			prodNode.appendChild(dependNode);
		}
		catch(Exception ex){
			return null;
		}
		return dependNode;
	}

	
	


	
	/* delete dependency from prodNode; return true on success */
	public  boolean deleteDependNode( Node prodNode, Node dependNode ){
		try{
			if( 	prodNode == null || dependNode == null ){
				return false;
			}
			// The product must hold a depend with the same id, but the node removed is the one
			// passed, so removal throws and returns false if that node is not the product's child.
			if( 	getDependNode(prodNode,getNodeProperty(dependNode, UID)) == null ){
				return false;
			}			
			prodNode.removeChild(dependNode);
		}
		catch(Exception ex){
			return false;
		}
		return true;
	}
	
	/* delete dependency from prodNode; return true on success */
	public  boolean deleteDependNode( Node prodNode, String dependId ){
		Node dependNode = null;
		if( (prodNode == null) || (dependId == null) || (dependId.length() <= 0) ) {
			return false;
		}
		try{
				// Finds the first depend with this id ignoring case and removes it; false when
				// none exists.
				if( 	(dependNode = getDependNode(prodNode,dependId)) == null ){
					return false;
				}			
				prodNode.removeChild(dependNode);
			}
			catch(Exception ex){
				return false;
			}
			return true;
	}	
	
	
	
	

	/* return a list of Product installId and its dependents installId(s) */
	public Properties getProductAndDependIdList( Properties list, String name ){
		Node prodNode = null;
		// A null list is replaced by a new one, so the result is the caller's list when one is
		// given.
		if( name == null || name.length() == 0 ){
			return list;
		}
		if( list == null ){
			list = new Properties();
		}
		prodNode = getProductNode(name);
		if( prodNode == null ){
			return list;
		}
		// Keys are product ids and values are uninstaller attributes. An id with no registered
		// product adds nothing.
		list.setProperty(name, getNodeProperty(prodNode,UNINSTALLER));
		Node[] depends = getDependNodeList(prodNode);
		if( depends != null && depends.length > 0 ){
			for( int index = 0; index < depends.length; index++ ){
				String dependName = getNodeProperty(depends[index], UID);
				// Ids already present are skipped, which stops cycles. Example: A depends on B and
				// B on A; A is added, recursion adds B, and B's dependency A is already a key, so
				// the walk ends with {A, B}.
				if( !list.containsKey(dependName) ){
					list = getProductAndDependIdList( list, dependName);
				}
			}
		}
			
		return list;
	}
	

	
	
	/* return nodeList of products that depend on the product with this name */

	@Deprecated
	public Node[] getDependByNodeList( String name, String version ){
		ArrayList dependList = new ArrayList ();
		
		Node prodNodeList[], dependNodeList[];
		String pName, pVersion;
		String pdependName, pdependMinVersion, pdependMaxVersion;
		boolean pdependMinInclude, pdependMaxInclude;
		
		// Matches by the name attribute with exact case, skipping products whose own name equals
		// name, and returns null rather than an empty array when nothing matches.
		if( name == null || name.length() == 0 ){
			return null;
		}
		prodNodeList = getProductNodeList();
		for( int i=0; i<prodNodeList.length; i++ ){
			pName = getNodeProperty(prodNodeList[i], UID);
			pName = getNodeProperty(prodNodeList[i], NAME);
			pVersion = getNodeProperty(prodNodeList[i], VERSION);
			if( pName.equals(name) == false ){
				dependNodeList = getDependNodeList(prodNodeList[i]);
				for( int j=0; j<dependNodeList.length; j++ ){
					pdependName = getNodeProperty(dependNodeList[j], UID);
					pdependName = getNodeProperty(dependNodeList[j], NAME);
					pdependMinVersion = getNodeProperty(dependNodeList[j], MINVERSION);
					// An absent include attribute reads as an empty string, which Boolean.valueOf
					// turns into false.
					pdependMinInclude = (Boolean.valueOf(getNodeProperty(dependNodeList[j], MININCLUDE))).booleanValue();
					pdependMaxVersion = getNodeProperty(dependNodeList[j], MAXVERSION);
					pdependMaxInclude = (Boolean.valueOf(getNodeProperty(dependNodeList[j], MAXINCLUDE))).booleanValue();
					
					if( pdependName.equals(name) ){
						// With no version, any dependency naming the product counts; otherwise the
						// version must pass Util.isVersionInRange with the stored bounds and the
						// flags as "true" or "false".
						if (version == null || version.length() == 0){
							dependList.add( prodNodeList[i] );
							break;
						}
						else if ( Util.isVersionInRange(version, 
										pdependMinVersion, 
										String.valueOf(pdependMinInclude),
										pdependMaxVersion,
										String.valueOf(pdependMaxInclude)) ){
							// The inner break adds each product at most once, even if several
							// depend entries match.
							dependList.add( prodNodeList[i] );
							break;
						}							
					}
				}
			}
		}
		
		if( dependList.size() > 0 ){
			return (Node[]) dependList.toArray(new Node[0]);
		}

		return null;
	}		
		
	
	
	
	
	/* return nodeList of products that depend on the product with this installId */
	public Node[] listDependByNodeList( String installId, String version ){
		ArrayList dependList = new ArrayList ();
		Node prodNodeList[], dependNodeList[];
		String name, pVersion;
		String pdependName, pdependMinVersion, pdependMaxVersion;
		boolean pdependMinInclude, pdependMaxInclude;
		
		// Same search as the deprecated form but keyed by id ignoring case; the product whose own
		// id equals installId is skipped.
		if( installId == null || installId.length() == 0 ){
			return null;
		}
		prodNodeList = getProductNodeList();
		for( int i=0; i<prodNodeList.length; i++ ){
			name = getNodeProperty(prodNodeList[i], UID);
			pVersion = getNodeProperty(prodNodeList[i], VERSION);
			
			if( name.equalsIgnoreCase(installId) == false ){
				dependNodeList = getDependNodeList(prodNodeList[i]);
				for( int j=0; j<dependNodeList.length; j++ ){
					pdependName = getNodeProperty(dependNodeList[j], UID);
					pdependMinVersion = getNodeProperty(dependNodeList[j], MINVERSION);
					// Boolean flags are turned back into "true" or "false" strings below before
					// being passed to Util.isVersionInRange.
					pdependMinInclude = (Boolean.valueOf(getNodeProperty(dependNodeList[j], MININCLUDE))).booleanValue();
					pdependMaxVersion = getNodeProperty(dependNodeList[j], MAXVERSION);
					pdependMaxInclude = (Boolean.valueOf(getNodeProperty(dependNodeList[j], MAXINCLUDE))).booleanValue();
					
					if( pdependName.equalsIgnoreCase(installId) ){
						// Example: product P has depend id "x" with minVersion 1.0 inclusive;
						// listDependByNodeList("X", "") returns [P] without checking bounds, while
						// a non-empty version is tested against them.
						if (version == null || version.length() == 0){
							dependList.add( prodNodeList[i] );
							break;
						}
						else if ( Util.isVersionInRange(version, 
										pdependMinVersion, 
										String.valueOf(pdependMinInclude),
										pdependMaxVersion,
										String.valueOf(pdependMaxInclude)) ){
							dependList.add( prodNodeList[i] );
							break;
						}							
					}
				}
			}
		}
		
		// Returns null, not an empty array, when no product depends on installId.
		if( dependList.size() > 0 ){
			return (Node[]) dependList.toArray(new Node[0]);
		}

		return null;
	}		
	
	public Node[] getDependByNodeList( Node prodNode ){
		
		if( prodNode == null ){
			return null;
		}
		
		// Uses the node's own id and version, so only dependencies whose range accepts that
		// version are returned.
		return listDependByNodeList(
			getNodeProperty(prodNode, UID),
			getNodeProperty(prodNode, VERSION));
	}	

	
	
	public Node[] getDependByNodeList( String installId ){
		Node prodNode = null;
		if( (installId == null) || (installId.length() == 0) ){
			return null;
		}
		// Returns null when installId is not registered; otherwise the stored id and version drive
		// the search.
		prodNode = getProductNode(installId);
		if( prodNode != null ){
			return listDependByNodeList(
				getNodeProperty(prodNode, UID),
				getNodeProperty(prodNode, VERSION));			
		}
		return null;
	}
	

	
	
	public String[] productNodesToNames( Node[] nodeList ){
		// A null or empty list yields an empty array, so callers can print the result without a
		// null check.
		if( nodeList == null || nodeList.length == 0 ){
			return new String[0];
		}
		
		String[] productList = new String[nodeList.length];
		for( int i=0; i<nodeList.length; i++ ){
			String pName = getNodeProperty(nodeList[i], NAME );
			String pVer = getNodeProperty(nodeList[i], VERSION );
			// Example: name Tools with version 2.1 gives "Tools 2.1"; with no version attribute
			// the name stands alone.
			if( pVer != null && pVer.length() > 0 ){
				productList[i] = pName + " " + pVer;
			}
			else{
				productList[i] = pName;
			}
		}
		
		return productList;
	}
	
	
	
	public Node[] getProductNodeListInstallBy( String installById ){
		ArrayList productList = new ArrayList ();
		
		Node prodNodeList[], installByNodeList[];
		String pinstallById = null;
		
		if( installById == null || installById.length() == 0 ){
			return null;
		}
		prodNodeList = getProductNodeList();
		for( int i=0; i<prodNodeList.length; i++ ){
			installByNodeList = getInstallByNodeList(prodNodeList[i]);
			// Cannot be null for products from getProductNodeList; the check only guards a null
			// product.
			if( installByNodeList == null ){
				continue;
			}
			for( int j=0; j<installByNodeList.length; j++ ){
				pinstallById = getNodeProperty(installByNodeList[j], UID);
				if ( pinstallById.equalsIgnoreCase(installById) ){
					productList.add( prodNodeList[i] );
					break;
				}
			}
		}
		
		// Unlike listDependByNodeList, no matches yield an empty array; null is returned only for
		// an empty id.
		return (Node[]) productList.toArray(new Node[0]);
	}
	
	/* return installBy node matching installById, or null if not found*/
	public Node getInstallByNode( Node prodNode, String installById ){
		Node installNode = null;
		Node[] installBys = null;

		if( (prodNode == null) || (installById == null) || (installById.length() == 0) ){
			return null;
		}
		installBys = getInstallByNodeList(prodNode);
		if( installBys == null || installBys.length <= 0 ){
			return installNode;
		}
		// First installBy child whose id equals installById ignoring case, or null.
		for( int index = 0; index < installBys.length; index++ ){
			if( getNodeProperty(installBys[index],UID).equalsIgnoreCase(installById) ){
				installNode = installBys[index];
				break;
			}			
		}
		return installNode;
	}


	
	
	/* add installBy node into product, return null if error */
	public Node addInstallByNode( Node prodNode, Node installByNode ){
		Node installNode = null;
		if( (prodNode == null) || (installByNode == null) ){
			return null;
		}
		/* check if installByNode already exists */
		try{
			// If an installBy with the same id already exists, the passed node is returned without
			// being inserted, so the returned node is not always in the tree.
			installNode = getInstallByNode( prodNode, getNodeProperty(installByNode, UID));
			if( installNode != null  ){
				return installByNode;
			}
			else{
				// appendChild returns the node it appended, which becomes the result.
				installNode = prodNode.appendChild(installByNode);
			}
		}
		catch(Exception ex){
			System.err.println(ex.toString());
			return null;
		}
		return installNode;
	}

	
	
	
	/* add installBy node into product, return the existing node if present, null if error */
	public Node addInstallByNode( Node prodNode, String installById ){
		Node installNode = null;
		if( (prodNode == null) || (installById == null) || (installById.length() == 0) ){
			return null;
		}
		/* check if installByNode already exists */
		try{
			// An existing installBy is returned as it is, so repeated calls never create
			// duplicates.
			installNode = getInstallByNode( prodNode, installById );
			if( installNode != null  ){
				return installNode;
			}
			else{
				// createInstallByNode cannot return null here because installById was checked
				// above.
				installNode = prodNode.appendChild(createInstallByNode(installById));
			}
		}
		catch(Exception ex){
			System.err.println(ex.toString());
			return null;
		}
		return installNode;
	}


	
	
	
	/* delete installBy node from prodNode; return true on success */
	public boolean deleteInstallByNode( Node prodNode, Node installNode ){
		if( (prodNode == null) || (installNode == null) ){
			return false;
		}
		
		try{
			// No id check is made; removeChild throws when installNode is not prodNode's child,
			// which becomes false.
			prodNode.removeChild(installNode);
		}
		catch(Exception ex){
			return false;
		}
		return true;
	}
	
	/* delete installBy node from prodNode; return true on success */
	public boolean deleteInstallByNode( Node prodNode, String installById ){
		
		if( (prodNode == null) || (installById == null) || (installById.length() <= 0) ){
			return false;
		}
		try{
			// Removes only the first installBy whose id matches ignoring case; false when there is
			// none.
			Node installByNode = getInstallByNode(prodNode, installById);
			if( installByNode == null ){
				return false;
			}
			prodNode.removeChild(installByNode);
		}
		catch(Exception ex){
			return false;
		}
		return true;
	}
	

	
	
	
	
	
	/**********************************************************************************************
	 *                             SUPPORTIVE METHODS
	 ***********************************************************************************************/		
	
	
	private Node[] getChildNodeList( Node parentNode, String tag ){		


		Node[]		i_product_nodelist = null;
		int 		current_child_node = 0;
		Node 		curNode 	= null;
		ArrayList	tempArray = null;
	
		
		// check if parentNode is a valid node
		if( parentNode == null || tag == null || tag.length() == 0 ){
			return new Node[0];
		} 
		else if( parentNode.getNodeType() != Node.ELEMENT_NODE ){
			return new Node[0];
		}
		
		// intialize temporary array
		tempArray 	= new ArrayList();

		// Only direct children are scanned, so nested elements with the same tag are ignored.
		NodeList childList = parentNode.getChildNodes();
		
		
		// collect all child nodes with the given tag
		for( current_child_node = 0; current_child_node < childList.getLength(); current_child_node++ ){
			
			curNode = childList.item(current_child_node);
			
			// Whitespace text nodes are named "#text" and so never match a tag name.
			if( curNode.getNodeName().equals( tag ) ){
				tempArray.add(curNode);
			}
		}
		
		i_product_nodelist 		= (Node[]) tempArray.toArray(new Node[0]);
		
		return i_product_nodelist;
	}


    
    /**
     * Prints every product with its ids, uninstaller, dependency ranges and installing products to
     * standard output.
     */
    private void list(){
        String pinstallById = "";
        String pname = "";
        String pversion = "";
        String pdisplayVersion = "";
        String puninstaller = "";        
        String puninstallerArg = "";
        
        String pdependName = "";
        String pdependMinVersion = "";
        boolean pdependMinInclude = false;
        String pdependMaxVersion = "";
        boolean pdependMaxInclude = false;
        
        String pinstalledbyName = "";

       Node index_nodes[] 		= getProductNodeList();
       Node nodes[]             = null;
       for( int i=0; i<index_nodes.length; i++ ){
			pinstallById = getNodeProperty(index_nodes[i], UID);
			pname = getNodeProperty(index_nodes[i], NAME);
			pversion = getNodeProperty(index_nodes[i], VERSION);
			pdisplayVersion = getNodeProperty(index_nodes[i], DISPLAY_VERSION);
			puninstaller = getNodeProperty(index_nodes[i], UNINSTALLER);
			puninstallerArg = getNodeProperty(index_nodes[i], UNINSTALLER_ARG);
            // The display version comes first, with the internal version in parentheses.
            System.out.println(pname + " " + pdisplayVersion + " (" + pversion + ")");
            System.out.println("		ID = " + pinstallById );
			System.out.println("		uninstaller = " + puninstaller );
			System.out.println("		uninstallerArg = " + puninstallerArg );

			// print the dependencies
			nodes = getDependNodeList(index_nodes[i]);

			for( int j=0; j<nodes.length; j++ ){
				pdependName = getNodeProperty(nodes[j], NAME);
				pdependMinVersion = getNodeProperty(nodes[j], MINVERSION);
				pdependMinInclude = (Boolean.valueOf(getNodeProperty(nodes[j], MININCLUDE))).booleanValue();
				pdependMaxVersion = getNodeProperty(nodes[j], MAXVERSION);
				pdependMaxInclude = (Boolean.valueOf(getNodeProperty(nodes[j], MAXINCLUDE))).booleanValue();
                System.out.print("	Dependency   : ");
                // Example: min 1.0 inclusive, name Lib, max 2.0 exclusive prints "1.0 >= Lib <
                // 2.0"; missing bounds leave only the name.
                if (pdependMinVersion == null || pdependMinVersion.length() == 0){}
                else{
                    System.out.print(pdependMinVersion);
                    if (pdependMinInclude)
                        System.out.print(" >= ");
                    else
                        System.out.print(" > ");
                }

                System.out.print(pdependName);
                
                if (pdependMaxVersion == null || pdependMaxVersion.length() == 0){}
                else{
                    if (pdependMaxInclude)
                        System.out.print(" <= ");
                    else
                        System.out.print(" < ");                    
                    System.out.print(pdependMaxVersion);
                }
                System.out.println();
            }

            nodes = getInstallByNodeList(index_nodes[i]);
			for( int j=0; j<nodes.length; j++ ){
				// Each installBy id is resolved to a registered product name, falling back to a
				// placeholder when no product has that id.
				pinstalledbyName = "<Unknown product>";
				pinstallById = getNodeProperty( nodes[j], UID );
				Node productNode = getProductNode( pinstallById );
				if( productNode != null ){
					pinstalledbyName = getNodeProperty( productNode, NAME );
				}
				System.out.println("	Installed By : " + 
				         pinstalledbyName  + " (" + pinstallById + ")");									
			}
			System.out.println("");
							
       }

    }

    

}
