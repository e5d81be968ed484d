package com.sybase.ia.ia_db;

import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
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

/**
 * handle XML registry for Sybase installers
 */
public class SyInstallRegistry {
    public static final String SI_REG_TAG = "si_reg";              // top level tag
    public static final String PRODUCT_TAG = "product";            // product for sub-level
    public static final String DEPEND_TAG = "depend";              // product for dependence
    public static final String INSTALLBY_TAG = "installBy";
    public static final String UID = "id";                         // product ID
    public static final String NAME = "name";                      // name of product or dependence
    public static final String VERSION = "version";                // version of product
    public static final String MINVERSION = "minVersion";          // min version of dependence
    public static final String MININCLUDE = "minInclude";          // min boundary depending on that product
    public static final String MAXVERSION = "maxVersion";          // max version of dependence
    public static final String MAXINCLUDE = "maxInclude";          // max boundary depending on that product
    public static final String UNINSTALLER = "uninstaller";        // uninstaller
    public static final String UNINSTALLER_ARG = "uninstallerArg";// Argument(s) passed to the uninstaller

    public static final String defaultXML = "<si_reg version=\"1.0\"></si_reg>";
    public static final String SI_XML_DIR_NAME = "Sybase_Install_Registry";
    public static final String SI_XML_FILE_NAME = "si_reg.xml";

    private String xmlFile = "";
    private Document doc = null;
    private Node siRegNode = null;

    public static void main(String[] args) {
        String cmd = "";
        // args[0] is the base directory; the registry file lives in SI_XML_DIR_NAME below it.
        SyInstallRegistry syReg = new SyInstallRegistry(args[0]);
        String uid = null;
        String name = null;
        String version = null;
        String uninstaller = null;
        String uninstallerArg = null;
        String installBy = null;
        Node node = null;
        BufferedReader es;
        String tmpStr = null;

        try {
            es = new BufferedReader(new InputStreamReader(System.in));
            while (true) {
                System.out.print("Command [l]ist, [a]dd, [d]elete, [c]heck dependence, [s]ave, [q]uit: ");
                tmpStr = es.readLine();
                // An empty line shows the prompt again. Only the first character of a command
                // counts, and an unknown letter does nothing.
                if (tmpStr.length() == 0) {
                    continue;
                }
                cmd = tmpStr;
                System.out.println("");
                if (cmd.charAt(0) == 'l') {
                    syReg.list();
                } else if (cmd.charAt(0) == 'a') {
                    // uid
                    System.out.print("Product UID : ");
                    tmpStr = es.readLine();
                    uid = tmpStr;
                    // name
                    System.out.print("Product Name : ");
                    tmpStr = es.readLine();
                    name = tmpStr;
                    // version
                    System.out.print("Product Version : ");
                    tmpStr = es.readLine();
                    version = tmpStr;
                    // uninstaller
                    System.out.print("Uninstaller : ");
                    tmpStr = es.readLine();
                    uninstaller = tmpStr;
                    // uninstallerArg
                    System.out.print("Uninstaller Arguments: ");
                    tmpStr = es.readLine();
                    uninstallerArg = tmpStr;
                    // add product
                    System.out.print("Installed By : ");
                    tmpStr = es.readLine();
                    installBy = tmpStr;
                    // If the add is rejected, node is null and the installBy and dependency calls
                    // below return null without changing anything.
                    node = syReg.addProductNode(uid, name, version, uninstaller, uninstallerArg);
                    syReg.addInstallByNode(node, installBy);

                    System.out.print("Add dependence [y,n] : ");
                    tmpStr = es.readLine();
                    if (tmpStr.startsWith("y")) {
                        String minVersion = null;
                        String minInclude = null;
                        String maxVersion = null;
                        String maxInclude = null;
                        // uid
                        System.out.print("UID : ");
                        tmpStr = es.readLine();
                        uid = tmpStr;
                        // name
                        System.out.print("Name : ");
                        tmpStr = es.readLine();
                        name = tmpStr;
                        // minVersion
                        System.out.print("Minimum Version : ");
                        tmpStr = es.readLine();
                        minVersion = tmpStr;
                        // minInclude
                        System.out.print("Minimum Include : ");
                        tmpStr = es.readLine();
                        minInclude = tmpStr;
                        // maxVersion
                        System.out.print("Maximum Version : ");
                        tmpStr = es.readLine();
                        maxVersion = tmpStr;
                        // maxInclude
                        System.out.print("Maximum Include : ");
                        tmpStr = es.readLine();
                        maxInclude = tmpStr;

                        // The dependency is attached to the product just added or updated, and a
                        // dependency with an existing UID replaces its attributes.
                        syReg.addDependNode(node, uid, name, minVersion, minInclude, maxVersion, maxInclude);
                    }
                } else if (cmd.charAt(0) == 'd') {
                    System.out.print("Product Name : ");
                    tmpStr = es.readLine();
                    name = tmpStr;

                    System.out.print("Product Version : ");
                    tmpStr = es.readLine();
                    version = tmpStr;

                    // Only this command trims its input. The other commands pass the typed text as
                    // it is.
                    syReg.deleteProductNode(name.trim(), version.trim());
                } else if (cmd.charAt(0) == 's') {
                    System.out.println("Saving data to..." + args[0]);
                    // Changes exist only in memory until this command; quitting without it
                    // discards them.
                    syReg.save();
                } else if (cmd.charAt(0) == 'c') {
                    System.out.print("Name : ");
                    tmpStr = es.readLine();
                    name = tmpStr;

                    System.out.print("Version : ");
                    tmpStr = es.readLine();
                    version = tmpStr;

                    Node[] dependNodes = null;
                    // If no product matches, node is null and getDependByNodeList returns null,
                    // which is reported as no dependents.
                    node = syReg.getProductNode(name, version);
                    dependNodes = syReg.getDependByNodeList(node);
                    if (dependNodes == null || dependNodes.length <= 0) {
                        System.out.println("\t-> No product depends on " + name + " " + version);
                    } else {
                        System.out.println("");
                        System.out.println("Following require " + name + " " + version + " :");
                        for (int i = 0; i < dependNodes.length; i++) {
                            System.out.println("\t" + syReg.getNodeProperty(dependNodes[i], UID) +
                                               " " + syReg.getNodeProperty(dependNodes[i], NAME) +
                                               " " + syReg.getNodeProperty(dependNodes[i], VERSION)
                                               );
                        }
                    }
                } else if (cmd.charAt(0) == 'q') {
                    // The process exits at once, with no save.
                    System.exit(0);
                }
                System.out.println("");

            } // end while

        } catch (Exception e) {
            System.err.println(e);
        }

        return;
    }

    /**
     * Constructor.  Check if the file exists.  If so, parse it to get
     * a Node object for further processing.  If not, create a new
     * Node object for further processing.
     * @param dir the directory that the XML file is in
     */
    public SyInstallRegistry(String dir) {
        try {
            xmlFile = dir + "/" + SI_XML_DIR_NAME + "/" + SI_XML_FILE_NAME;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities from the registry file
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            try {
                // The directory is created before the file is read so that a later save can write
                // into it. Mode 755 is applied only when the directory is created here; an
                // existing directory keeps its mode.
                File installRegDir = new File(dir + "/" + SI_XML_DIR_NAME);
                if (!installRegDir.isDirectory()) {
                    installRegDir.mkdirs();
                    SybaseFileUtil.setFilePermission(installRegDir.getAbsolutePath(), "755");
                }
            } catch (Throwable t) {
                System.err.println("Can't create directory for SyInstall Registry");
                System.err.println(t);
                // Returning here leaves doc and siRegNode null, so save() refuses to write and
                // lookups see no products.
                return;
            }

            try {
                // If File does not Exist or file is not a Regular File.
                File file = new File(xmlFile);
                // A missing file, or a path that is not a regular file, starts from the empty
                // default document.
                if (file.isFile()) {
                    doc = db.parse(new File(xmlFile));
                } else {
                    doc = db.parse(new ByteArrayInputStream(defaultXML.getBytes()));
                }

                Element top = doc.getDocumentElement();
                // A file whose root is not si_reg is discarded in memory and replaced by the empty
                // default. Saving then overwrites that file with only what was added since.
                if (!top.getTagName().equals(SI_REG_TAG)) {
                    doc = db.parse(new ByteArrayInputStream(defaultXML.getBytes()));
                }
            } catch (Throwable t) {
                System.out.println("Can't create, read, or write XML file " + xmlFile);
                System.err.println(t);
                return;
            }

            // siRegNode is taken from the document's direct children. It stays null only if one of
            // the steps above failed.
            NodeList list = doc.getChildNodes();
            Node node = null;
            for (int i = 0; i < list.getLength(); i++) {
                node = list.item(i);
                if (node.getNodeName().equals(SI_REG_TAG)) {
                    siRegNode = node;
                    return;
                }
            }
        } catch (Throwable t) {
            System.err.println(t);
        }

        return;
    }

    /**
     * write the XML file for this object
     * @return true, if successful.
     */
    public boolean save() {
        // the registry file could not be read: keep it as it is
        if (siRegNode == null) {
            return false;
        }
        try {
            TransformerFactory tff = TransformerFactory.newInstance();
            Transformer tf;

            tf = tff.newTransformer();
            // The whole document is rewritten each time, with no indentation set, so the file
            // contains only what is in memory.
            tf.transform(new DOMSource(doc), new StreamResult(new File(xmlFile)));

            // Mode 644 is applied after every write, not only when the file is created.
            SybaseFileUtil.setFilePermission(xmlFile, "644");

            return true;

        } catch (Exception e) {
            System.err.println(e);
        }

        return false;
    }

    /**
     * get property of one Node
     * @param node the node that you want to get property
     * @param property the property tag of the node (eg: "id", "name")
     * @return the value of that property
     */
    public String getNodeProperty(Node node, String property) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            // Values are trimmed, and an absent attribute reads as "". A non-element node gives
            // null, so callers that call equalsIgnoreCase on the result need element nodes.
            return(((Element)node).getAttribute(property).trim());
        }

        return null;
    }

    /**
     * set property of one Node
     * @param node the node that you want to set property
     * @param property the property tag of the node (eg: "id", "name")
     * @param value the value of the property
     * @return true, if successful
     */
    public boolean setNodeProperty(Node node, String property, String value) {
        // This returns false without changing anything for non-element nodes.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            ((Element)node).setAttribute(property, value);
            return true;
        }

        return false;
    }

    /**
     * get a list of nodes with "product" tag
     * @return array that has all product nodes
     */
    public Node[] getProductNodeList() {
        return getChildNodeList(siRegNode, PRODUCT_TAG);
    }

    /**
     * get product node from the list based on UID
     * @param uid the product UID
     * @return Node with that UID
     */
    public Node getProductNode(String uid) {
        // An empty uid is rejected up front because getNodeProperty returns "" for a product
        // without an id attribute, and "" would match it.
        if ((uid == null) || (uid.length() == 0)) {
            return null;
        }

        Node[] nodes = getProductNodeList();
        for (int i = 0; i < nodes.length; i++) {
            // Matching ignores case and returns the first product in document order with that id.
            if (getNodeProperty(nodes[i], UID).equalsIgnoreCase(uid)) {
                return nodes[i];
            }
        }

        return null;
    }

    /**
     * get product node from the list based on name and version
     * @param name the product name
     * @param version the product version
     * @return Node with that name and version
     */
    public Node getProductNode(String name, String version) {
        if ((name == null) || (name.length() == 0)) {
            return null;
        }
        Node[] nodes = getProductNodeList();
        for (int i = 0; i < nodes.length; i++) {
            String nodeName = getNodeProperty(nodes[i], NAME);
            String nodeVersion = getNodeProperty(nodes[i], VERSION);
            // The name must match exactly, with case. Attribute values are trimmed, but the
            // arguments are not.
            if (name.equals(nodeName)) {
                // If neither have VERSION defined, we have our match
                if (((version == null) || (version.length() == 0))
                    && ((nodeVersion == null) || (nodeVersion.length() == 0))) {
                    return nodes[i];
                }
                // If version is passed in, and version in node both have VERSION
                else if (version != null && nodeVersion != null) {
                    if (version.equals(nodeVersion)) {
                        return nodes[i];
                    }
                }
            }
        }

        return null;
    }

    /**
     * get a list of Nodes with "depend" tag under that Node
     * @param node the node which may have "depend" sub-nodes under
     * @return array that has all depend nodes
     */
    public Node[] getDependNodeList(Node node) {
        if (node == null) {
            return null;
        }
        return getChildNodeList(node, DEPEND_TAG);
    }

    /**
     * get a list of Nodes with "installBy" tag under that Node
     * @param node the node which may have "installBy" sub-nodes under
     * @return array that has all installBy nodes
     */
    public Node[] getInstallByNodeList(Node node) {
        if (node == null) {
            return null;
        }
        return getChildNodeList(node, INSTALLBY_TAG);
    }

    /**
     * determine installed by 
     * @param node the node which may have "installBy" sub-nodes under
     * @param uid the UID to match
     * @return true, if the node has an installBy node with that UID
     */
    public boolean isInstallBy(Node node, String uid) {
        boolean rtn = false;
        if ((node == null) || (uid == null) || (uid.length() == 0)) {
            return false;
        }
        Node[] nodes =  getInstallByNodeList(node);
        if (nodes != null && nodes.length > 0) {
            for (int i = 0; i < nodes.length; i++) {
                // UID comparison ignores case, as in every other UID lookup here.
                if (getNodeProperty(nodes[i], UID).equalsIgnoreCase(uid)) {
                    rtn = true;
                    break;
                }
            }
        }
        return rtn;
    }

    /**
     * get a specific depend node from a depend list based on UID
     * @param node the node which may have "depend" sub-nodes under
     * @param uid the UID to match
     * @return Node object with specific UID
     */
    public Node getDependNode(Node node, String uid) {
        if ((node == null) || (uid == null) || (uid.length() == 0)) {
            return null;
        }

        // This list cannot be null, because node was checked above.
        Node[] list = getDependNodeList(node);
        for (int i = 0; i < list.length; i++) {
            if (getNodeProperty(list[i], UID).equalsIgnoreCase(uid)) {
                return list[i];
            }
        }

        return null;
    }

    /**
     * create a Node object from product harvest information
     * @param uid UID for product harvest
     * @param name name for product harvest
     * @param version version for product harvest
     * @param uninstaller uninstaller file location for that product
     * @param uninstallerArg Argument(s) passed to the uninstaller
     * @return Node of that product
     */
    public Node createProductNode(String uid, String name, String version, String uninstaller, String uninstallerArg) {
        // uid, name and uninstaller are required; version is stored only when non-empty, which is
        // what getProductNode(name, version) relies on.
        if ((uid == null) || (uid.length() == 0) || (name == null) || (name.length() == 0) || (uninstaller == null) || (uninstaller.length() == 0)) {
            return null;
        }

        Element node = doc.createElement(PRODUCT_TAG);

        node.setAttribute(UID, uid);
        node.setAttribute(NAME, name);
        node.setAttribute(UNINSTALLER, uninstaller);
        node.setAttribute(UNINSTALLER_ARG, uninstallerArg);
        if ((version != null) && (version.length() > 0)) {
            node.setAttribute(VERSION, version);
        }

        return node;
    }

    /**
     * create a "depend" Node object for a real depend-on product
     * @param uid UID for product
     * @param name name for product
     * @param minVersion minimum depend version
     * @param minInclude whether we treat minVersion as included
     * @param maxVersion maximum depend version
     * @param maxInclude whether we treat maxVersion as included
     * @return depend Node of that product
     */
    public Node createDependNode(String uid, String name, String minVersion, String minInclude, String maxVersion,
                                    String maxInclude) {
        if ((uid == null) || (uid.length() == 0) || (name == null) || (name.length() == 0)) {
            return null;
        }

        Element node = doc.createElement(DEPEND_TAG);

        node.setAttribute(UID, uid);
        node.setAttribute(NAME, name);
        // Only non-empty bounds are stored. Readers treat a missing include flag as false, meaning
        // exclusive.
        if ((minVersion != null) && (minVersion.length() > 0)) {
            node.setAttribute(MINVERSION, minVersion);
        }
        if ((minInclude != null) && (minInclude.length() > 0)) {
            node.setAttribute(MININCLUDE, minInclude);
        }
        if ((maxVersion != null) && (maxVersion.length() > 0)) {
            node.setAttribute(MAXVERSION, maxVersion);
        }
        if ((maxInclude != null) && (maxInclude.length() > 0)) {
            node.setAttribute(MAXINCLUDE, maxInclude);
        }

        return node;
    }

    /**
     * create a "installBy" Node object
     * @param uid UID for product
     * @return InstallBy Node 
     */
    public Node createInstallByNode(String uid) {
        if ((uid == null) || (uid.length() == 0)) {
            return null;
        }

        Element node = doc.createElement(INSTALLBY_TAG);

        node.setAttribute(UID, uid);

        return node;
    }

    /**
     * add a product harvest Node to top level
     *
     * if the product also is there, replace it
     *
     * @param product the product Node
     * @return the product Node being added to the top level query
     */
    public Node addProductNode(Node product) {
        if (product == null) {
            return null;
        }

        try {
            String uid = getNodeProperty(product, UID);
            Node node;
            // A product without an id reads as "", which finds no match, so it is appended rather
            // than replacing anything.
            node = getProductNode(uid);
            if (node != null) {
                // Replacing keeps the old entry's position, but the old entry's depend and
                // installBy children go with it; only the children of product remain.
                siRegNode.replaceChild(product, node);
                return product;
            } else {
                siRegNode.appendChild(product);
                return product;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * add a product harvest Node to top level
     *
     * @param uid UID for product harvest
     * @param name name for product harvest
     * @param version version for product harvest
     * @param uninstaller uninstaller file location for that product
     * @param uninstallerArg Argument(s) passed to the uninstaller
     * @return Node of that product
     */
    public Node addProductNode(String uid, String name, String version, String uninstaller, String uninstallerArg) {
        // The same required fields as createProductNode, checked here so that an update never
        // blanks them.
        if ((uid == null) || (uid.length() == 0) || (name == null) || (name.length() == 0) || (uninstaller == null) || (uninstaller.length() == 0)) {
            return null;
        }

        try {
            Node node = getProductNode(uid);

            if (node != null) {
                // Only these four attributes are rewritten; the id stays as matched and the
                // children stay as they are.
                setNodeProperty(node, NAME, name);
                setNodeProperty(node, VERSION, version);
                setNodeProperty(node, UNINSTALLER, uninstaller);
                setNodeProperty(node, UNINSTALLER_ARG, uninstallerArg);
            } else {
                node = createProductNode(uid, name, version, uninstaller, uninstallerArg);
            }
            // appendChild on a node that is already a child of siRegNode moves it to the end
            // rather than duplicating it. An updated product therefore keeps its depend and
            // installBy children but changes position.
            siRegNode.appendChild(node);
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * delete a product harvest Node from top level
     *
     * @param product the product that you want to delete
     * @return true, if the node is being deleted from the top level node
     */
    public boolean deleteProductNode(Node product) {
        try {
            // removeChild throws when product is not a child of siRegNode; that is reported as
            // false.
            if ((product == null) || (siRegNode == null)) {
                return false;
            }
            siRegNode.removeChild(product);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * delete a product harvest Node from top level
     *
     * @param uid UID for product that you want to delete
     * @return true, if the node is being deleted from the top level node
     */
    public boolean deleteProductNode(String uid) {
        if ((uid == null) || (uid.length() == 0)) {
            return false;
        } else {
            // Lookup by UID ignores case, so any letter case of the id deletes the entry.
            Node product = getProductNode(uid);
            if (product != null) {
                return deleteProductNode(product);
            }
        }

        return false;
    }

    /**
     * delete a product harvest Node from top level
     *
     * @param name name for product that you want to delete
     * @param version version for product that you want to delete
     * @return true, if the node is being deleted from the top level node
     */
    public boolean deleteProductNode(String name, String version) {
        if ((name == null) || (name.length() == 0)) {
            return false;
        } else {
            // Only the first product matching name and version is removed.
            Node product = getProductNode(name, version);
            if (product != null) {
                return deleteProductNode(product);
            }
        }

        return false;
    }

    /**
     * add a depend Node to a product harvest
     *
     * if the depend is also there, replace it.
     *
     * @param productNode the product that you want to add depend to
     * @param dependNode the depend that you are adding to the query
     * @return the depend node being added to the product Node
     */
    public Node addDependNode(Node productNode, Node dependNode) {
        if ((productNode == null) || (dependNode == null)) {
            return null;
        }

        try {
            String uid = getNodeProperty(dependNode, UID);
            // Depend entries are keyed by UID within one product only. The same UID under two
            // products gives two separate entries.
            Node node = getDependNode(productNode, uid);
            if (node != null) {
                productNode.replaceChild(dependNode, node);
                return dependNode;
            } else {
                productNode.appendChild(dependNode);
                return dependNode;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * add a depend Node to a product harvest
     *
     * if the depend is also there, replace it.
     *
     * @param productNode the product that you want to add the dependency to
     * @param uid UID for product harvest
     * @param name name for product harvest
     * @param minVersion minimum depend version
     * @param minInclude whether we treat minVersion as included
     * @param maxVersion maximum depend version
     * @param maxInclude whether we treat maxVersion as included
     * @return depend Node that was added
     */
    public Node addDependNode(Node productNode, String uid, String name, String minVersion, String minInclude,
                                 String maxVersion, String maxInclude) {
        // The productNode is expected to be a product element from this registry; depend entries
        // are looked up only among its direct children.
        if ((productNode == null) || (uid == null) || (uid.length() == 0) || (name == null) || (name.length() == 0)) {
            return null;
        }

        try {
            Node node = getDependNode(productNode, uid);

            if (node != null) {
                setNodeProperty(node, NAME, name);
                setNodeProperty(node, MINVERSION, minVersion);
                setNodeProperty(node, MININCLUDE, minInclude);
                setNodeProperty(node, MAXVERSION, maxVersion);
                setNodeProperty(node, MAXINCLUDE, maxInclude);
            } else {
                node = createDependNode(uid, name, minVersion, minInclude, maxVersion, maxInclude);
            }
            // As with products, an existing depend entry is updated in place and then moved to the
            // end of the product's children.
            productNode.appendChild(node);
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * delete a depend Node from a product harvest
     *
     * @param productNode the product that you want to remove the dependency to
     * @param dependNode the depended node that you want to remove the connection
     * @return true, if successful
     */
    public boolean deleteDependNode(Node productNode, Node dependNode) {
        try {
            if ((productNode == null) || (dependNode == null)
               || (getDependNode(productNode, getNodeProperty(dependNode, UID)) == null)) {
                return false;
            }

            productNode.removeChild(dependNode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * delete a depend Node from a product harvest
     *
     * @param productNode the product that you want to remove the dependency to
     * @param dependUid the depend UID that you want to remove the connection
     * @return true, if the depend node is being deleted from the product Node
     */
    public boolean deleteDependNode(Node productNode, String dependUid) {
        if ((productNode == null) || (dependUid == null) || (dependUid.length() <= 0)) {
            return false;
        }

        try {
            Node node = getDependNode(productNode, dependUid);
            if (node == null) {
                return false;
            }
            productNode.removeChild(node);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * get all UIDs that the product depends on, directly or indirectly,
     * mapped to their uninstallers
     *
     * @param productList the properties to add to, or null for a new one
     * @param uid the product that you are searching all regarding product list
     * @return properties of UID to uninstaller
     */
    public Properties getProductAndDependIdList(Properties productList, String uid) {
        Node productNode;

        if ((uid == null) || (uid.length() == 0)) {
            return productList;
        }

        if (productList == null) {
            productList = new Properties();
        }

        productNode = getProductNode(uid);
        if (productNode == null) {
            return productList;
        }
        // The starting UID is part of the result too. A dependency UID that has no product entry
        // gets no key, because getProductNode returns null for it and the call returns at once.
        productList.setProperty(uid, getNodeProperty(productNode, UNINSTALLER));

        Node[] dependList = getDependNodeList(productNode);

        if (dependList != null && dependList.length > 0) {
            for (int i = 0; i < dependList.length; i++) {
                String tmp = getNodeProperty(dependList[i], UID);
                if (!productList.containsKey(tmp)) {
                    // The containsKey check stops the recursion on cycles: each UID is stored
                    // before its dependencies are visited. For example, if A depends on B and B
                    // depends on A, A is stored, B is stored, and B's dependency on A is skipped.
                    productList = getProductAndDependIdList(productList, tmp);
                }
            }
        }
 
        return productList;
    }

    /**
     * get all products that is depended on a specific version of a product
     *
     * @param selName the name of the product you are searching for dependence
     * @param selVersion the version of the product, or empty for any version
     * @return an array of Nodes with all products that require the specific product 
     */
    public Node[] getDependByNodeList(String selName, String selVersion) {
        if ((selName == null) || (selName.length() == 0)) {
            return null;
        }
        ArrayList requiredBy = new ArrayList();

        Node[] topList = getProductNodeList();

        Node[] dependList;
        String curName;
        String curVersion;
        String curUID;
        for (int i = 0; i < topList.length; i++) {
            curUID = getNodeProperty(topList[i], UID);
            curName = getNodeProperty(topList[i], NAME);
            curVersion = getNodeProperty(topList[i], VERSION);

            // A product whose name equals selName is never counted as a dependent, whatever its
            // version, so other versions of the same product do not block each other.
            if (!curName.equals(selName)) {
                // does this product have a dependency selName?
                dependList = getDependNodeList(topList[i]);
                for (int j = 0; j < dependList.length; j++) {
                    curUID = getNodeProperty(dependList[j], UID);
                    curName = getNodeProperty(dependList[j], NAME);
                    String minVersion = getNodeProperty(dependList[j], MINVERSION);
                    // Boolean.valueOf gives true only for "true" in any letter case. A missing or
                    // other value makes the bound exclusive, so String.valueOf hands on "false"
                    // rather than an empty string.
                    boolean minInclude = (Boolean.valueOf(getNodeProperty(dependList[j], MININCLUDE))).booleanValue();
                    String maxVersion = getNodeProperty(dependList[j], MAXVERSION);
                    boolean maxInclude = (Boolean.valueOf(getNodeProperty(dependList[j], MAXINCLUDE))).booleanValue();

                    if (curName.equals(selName)) {
                        // If selVersion==null
                        if ((selVersion == null) || (selVersion.length() == 0)) {
                            requiredBy.add(topList[i]);
                            // The break ensures a product is added at most once, even if several
                            // of its depend entries match.
                            break;
                        }
                        if (Util.isVersionInRange(selVersion, minVersion, String.valueOf(minInclude), maxVersion, String.valueOf(maxInclude))) {
                            requiredBy.add(topList[i]);
                            break;
                        }
                    }
                }
            }
        }

        // This returns null, not an empty array, when nothing depends on the product. Callers test
        // for null before using length.
        Node[] nodes = null;
        if (requiredBy.size() > 0) {
            nodes = (Node[])requiredBy.toArray(new Node[0]);
        }

        return nodes;
    }

    /**
     * get all products that is depended on a specific version of a product
     *
     * @param node the requirement node you are searching for dependence
     * @return an array of Nodes with all products that require the specific product
     */
    public Node[] getDependByNodeList(Node node) {
        if (node == null) {
            return null;
        }
        // This uses the node's name and version; a product without a version therefore matches
        // every dependent on that name.
        return getDependByNodeList(getNodeProperty(node, NAME), getNodeProperty(node, VERSION));
    }

    /**
     * get all products that is depended on a specific version of a product
     *
     * @param uid the UID of product you are searching for dependence
     * @return an array of Nodes with all products that require the specific product
     */
    public Node[] getDependByNodeList(String uid) {
        Node productNode = null;

        if ((uid == null) || (uid.length() == 0)) {
            return null;
        }

        productNode = getProductNode(uid);
        if (productNode != null) {
            // An unknown uid yields null, the same as "no dependents".
            return getDependByNodeList(getNodeProperty(productNode, NAME), getNodeProperty(productNode, VERSION));
        }

        return null;
    }

    /**
     * This turns products into display strings, for example name "Foo" with version "1.0" into
     * "Foo 1.0" and without a version into "Foo". An empty or null input gives an empty array.
     */
    public String[] productNodesToNames(Node[] nodes) {
        if ((nodes == null) || (nodes.length == 0)) {
            return new String[0];
        }

        String[] str = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            String name = getNodeProperty(nodes[i], NAME);
            String ver = getNodeProperty(nodes[i], VERSION);
            if (ver != null && ver.length() > 0) {
                str[i] = name + " " + ver;
            } else {
                str[i] = name;
            }
        }
        return str;
    }


    /**
     * get all products by uid that has installBy with that uid
     *
     * @param uid the UID of product you are searching for installBy nodes
     * @return an array of Nodes with all products that has installBy nodes with that uid
     */
    public Node[] getProductNodeListInstallBy(String uid) {
        if ((uid == null) || (uid.length() == 0)) {
            return null;
        }

        ArrayList installedBy = new ArrayList();

        Node[] topList = getProductNodeList();

        Node[] installByList;
        Node node;
        for (int i = 0; i < topList.length; i++) {
            node = topList[i];

            installByList = getInstallByNodeList(node);
            if (installByList != null) {
                for (int j = 0; j < installByList.length; j++) {
                    String tmp = getNodeProperty(installByList[j], UID);
                    if (tmp.equalsIgnoreCase(uid)) {
                        installedBy.add(node);
                        break;
                    }
                }
            }
        }

        // Unlike getDependByNodeList, this returns an empty array, not null, when no product
        // matches.
        Node[] nodes = (Node[])installedBy.toArray(new Node[0]);

        return nodes;
    }

    /**
     * get a specific installBy list node from a list based on UID
     * @param node the node that has "installBy" sub-nodes under
     * @param uid the UID to match
     * @return Node object with specific UID
     */
    public Node getInstallByNode(Node node, String uid) {
        if ((node == null) || (uid == null) || (uid.length() == 0)) {
            return null;
        }
        Node[] list = getInstallByNodeList(node);
        for (int i = 0; i < list.length; i++) {
            if (getNodeProperty(list[i], UID).equalsIgnoreCase(uid)) {
                return list[i];
            }
        }
        return null;
    }

    /**
     * add installBy node
     * @param node the node that has "installBy" sub-nodes under
     * @param installByNode the installBy node to be added
     * @return the node added
     */
    public Node addInstallByNode(Node node, Node installByNode) {
        if ((node == null) || (installByNode == null)) {
            return null;
        }
        try {
            String uid = getNodeProperty(installByNode, UID);
            Node n = null;
            n = getInstallByNode(node, uid);
            // When an entry with the same UID exists, nothing is appended and the passed node is
            // returned unattached. The String overload below returns the existing entry instead.
            if (n == null) {
                return node.appendChild(installByNode);
            }
            return installByNode;
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        return null;
    }

    /**
     * add an installed by node
     * @param node the product that you want to add installed to
     * @param uid the uid of product that require the product
     * @return Node that was added
     */
    public Node addInstallByNode(Node node, String uid) {
        if ((node == null) || (uid == null) || (uid.length() == 0)) {
            return null;
        }
        try {
            Node n = getInstallByNode(node, uid);
            if (n != null) {
                return n;
            }
            // createInstallByNode cannot return null here, because uid was checked above.
            return node.appendChild(createInstallByNode(uid));
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        return null;
    }


    /**
     * delete installedBy node from its parent
     *
     * @param productNode the product that you want to delete InstallBy from
     * @param installByNode the installBy node that you want to remove
     * @return true, if successful
     */
    public boolean deleteInstallByNode(Node productNode, Node installByNode) {
        if ((productNode == null) || (installByNode == null)) {
            return false;
        }
        try {
            productNode.removeChild(installByNode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * delete an installedBy Node from its parent
     *
     * @param productNode the product that you want to remove the installBy node from
     * @param installByUid the UID of the installBy node that you want to remove
     * @return true, if successful
     */
    public boolean deleteInstallByNode(Node productNode, String installByUid) {
        if ((productNode == null) || (installByUid == null) || (installByUid.length() <= 0)) {
            return false;
        }
        try {
            Node node = getInstallByNode(productNode, installByUid);
            if (node == null) {
                return false;
            }
            productNode.removeChild(node);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * get a list of Nodes with child tag under that Node
     * @param node the node which may have "child" sub-nodes under
     * @param child the child tag that you want to get the list
     * @return Node[] object that has all child nodes
     */
    private Node[] getChildNodeList(Node node, String child) {
        // A null siRegNode, left by a failed constructor, ends up here, so lookups on an
        // unreadable registry see an empty list.
        if ((node == null) || (child == null) || (child.length() == 0)) {
            return new Node[0];
        }

        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return new Node[0];
        }

        ArrayList list = new ArrayList();
        NodeList children = node.getChildNodes();
        Node childNode;
        for (int i = 0; i < children.getLength(); i++) {
            childNode = children.item(i);
            // Only direct children are examined. Whitespace text nodes have the name "#text" and
            // are skipped by the name test.
            if (childNode.getNodeName().equals(child)) {
                list.add(childNode);
            }
        }

        // This always returns an array, never null, so callers need null checks only for their own
        // null-node returns.
        return (Node[])list.toArray(new Node[0]);
    }

    private void list() {
        String uid = "";
        String name = "";
        String version = "";
        String minVersion = "";
        String maxVersion = "";
        Node[] products = getProductNodeList();
        for (int i = 0; i < products.length; i++) {
            uid = getNodeProperty(products[i], UID);
            name = getNodeProperty(products[i], NAME);
            version = getNodeProperty(products[i], VERSION);
            String uninstaller = getNodeProperty(products[i], UNINSTALLER);
            String uninstallerArg = getNodeProperty(products[i], UNINSTALLER_ARG);
            System.out.println(name + " " + version);
            System.out.println("\t\tID = " + uid);
            System.out.println("\t\tuninstaller = " + uninstaller);
            System.out.println("\t\tuninstallerArg = " + uninstallerArg);

            Node[] depends = getDependNodeList(products[i]);
            for (int j = 0; j < depends.length; j++) {
                name = getNodeProperty(depends[j], NAME);
                minVersion = getNodeProperty(depends[j], MINVERSION);
                boolean minInclude = (Boolean.valueOf(getNodeProperty(depends[j], MININCLUDE))).booleanValue();
                maxVersion = getNodeProperty(depends[j], MAXVERSION);
                boolean maxInclude = (Boolean.valueOf(getNodeProperty(depends[j], MAXINCLUDE))).booleanValue();

                // A dependency prints as a range, for example minVersion "1.0" with minInclude
                // "true" and maxVersion "2.0" with no maxInclude gives "1.0 <= Foo < 2.0".
                System.out.print("\tDependency"
                                 + "   : ");
                if (minVersion != null && minVersion.length() != 0) {
                    System.out.print(minVersion);
                    if (minInclude) {
                        System.out.print(" <= ");
                    } else {
                        System.out.print(" < ");
                    }
                }

                System.out.print(name);

                if (maxVersion != null && maxVersion.length() != 0) {
                    if (maxInclude) {
                        System.out.print(" <= ");
                    } else {
                        System.out.print(" < ");
                    }
                    System.out.print(maxVersion);
                }

                System.out.println();
            }

            Node[] installBys = getInstallByNodeList(products[i]);
            Node installByNode;
            for (int j = 0; j < installBys.length; j++) {
                uid = getNodeProperty(installBys[j], UID);
                // installBy holds only a UID. The name is looked up among the products, and an
                // unregistered UID prints as "<Unknown product>".
                installByNode = getProductNode(uid);
                String installByName = "<Unknown product>";
                if (installByNode != null) {
                    installByName = getNodeProperty(installByNode, NAME);
                }
                System.out.println("\tInstalled By : " + installByName + " (" + uid + ")");
            }
            System.out.println("");
        }
    }
}
