/*
 * Loads an XML registry file into a DOM and answers lookups over it. The constructor parses the
 * file and keeps the top-level registry element. getProductNode gathers the product elements under
 * every products element through getProductNodeList, then tests each one's attributes through
 * getNodeProperty. getRecursiveChildNodeList walks down through same-named elements to find nested
 * entries. If the file is missing or fails to parse, the registry element stays null and product
 * lookups return null instead of throwing.
 */
package com.sybase.ia.ia_db;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SybIARegistry {
    public SybIARegistry(String strRegFilePath) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Keep the parser from resolving external entities and DTDs
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (ParserConfigurationException e) {
                // parser doesn't support these features; go on with its defaults
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            File rf = null;
            try {
                rf = new File(strRegFilePath);
                // A missing path or a directory prints a notice and returns early, which leaves
                // doc and siRegNode null.
                if(rf.isFile()) {
                    doc = builder.parse(rf);
                }
                else {
                    System.out.println("Can't access XML file " + strRegFilePath);
                    return;
                }                
            }
            catch (Throwable e) {
                System.err.println(e);
                return;
            }
          
            // Only direct children of the document are scanned, so the root element must be named
            // registry; any other root leaves siRegNode null.
            NodeList nodelist = doc.getChildNodes();
            for(int i = 0; i < nodelist.getLength(); i++) {
                Node thisNode = nodelist.item(i);
                if(thisNode.getNodeName().equals(IA_REG_TAG)) {
                    siRegNode = thisNode;
                    return;
                }
            } // for
        }
        catch (Throwable e) {
            System.err.println(e);
        }
    }

    /**
     * Returns the trimmed attribute value, or null for a node that is not an element. Under DOM
     * rules an absent attribute gives an empty string, not null.
     */
    public String getNodeProperty(Node regNode, String strProperName) {
        if(regNode.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)regNode;
            return element.getAttribute(strProperName).trim();
        }
        else
            return null;
    }

    /**
     * Flattens the product children of every products element into one array in document order. It
     * returns null when no products element exists, but an empty array when products elements
     * exist with no product inside.
     */
    public Node [] getProductNodeList() {
        Node [] productsNodeList = getChildNodeList(siRegNode, PRODUCTS_TAG);
        if(productsNodeList == null || productsNodeList.length == 0)
            return null;
        ArrayList al = new ArrayList();
        for(int i = 0; i<productsNodeList.length; i++) {
            Node [] tmpNodeArr = getChildNodeList(productsNodeList[i], PRODUCT_TAG);
            for(int j = 0; j <tmpNodeArr.length; j++)
                al.add(tmpNodeArr[j]);
        }
        Node [] nodearr = (Node [])al.toArray(new Node [0]);
        al.clear();
        return nodearr;
    }

    /**
     * Each row is an {attribute, expected value} pair, and a product matches only when every pair
     * agrees, ignoring case. For example, {{"id","A1"},{"version","2.0"}} skips a product whose
     * version is "2.1". The first match in document order is returned.
     */
    public Node getProductNode(String [][] strPropCri) {
        if(strPropCri == null || strPropCri.length == 0)
            return null;
        Node [] productNodeList = getProductNodeList();

        if(productNodeList == null)
            return null;
        for(int i = 0; i < productNodeList.length; i++) {
            boolean matched = true;
            for(int j = 0; j < strPropCri.length; j++) {
                String strValue = getNodeProperty(productNodeList[i], strPropCri[j][0]);
                if(strValue == null || !strValue.equalsIgnoreCase(strPropCri[j][1])) {
                    matched = false;
                    break;
                }
            }
            if(matched)
                return productNodeList[i];
        }
        return null;
    }   
    
    /**
     * Matches the node name exactly against strNodeToFind. Null, empty or non-element input gives
     * an empty array, never null.
     */
    public Node [] getChildNodeList(Node rootNode, String strNodeToFind) {
        if(rootNode == null || strNodeToFind == null
                || strNodeToFind.length() == 0)
            return new Node [0];
        if(rootNode.getNodeType() != Node.ELEMENT_NODE)
            return new Node [0];
        ArrayList nodeList = new ArrayList();
        NodeList childNodeList = rootNode.getChildNodes();
        for(int i = 0; i < childNodeList.getLength(); i++) {
            Node thisNode = childNodeList.item(i);
            if(thisNode.getNodeName().equals(strNodeToFind))
                nodeList.add(thisNode);
        }       
        return (Node [])nodeList.toArray(new Node [0]);
    }

    /**
     * Depth-first: each match is followed by its own matching descendants. It descends only
     * through matching nodes, so in product/feature/feature both features are found, but in
     * product/group/feature the feature is not.
     */
    public Node [] getRecursiveChildNodeList(Node rootNode, String strNodeToFind) {
        if(rootNode == null || strNodeToFind == null
                || strNodeToFind.length() == 0)
            return new Node [0];
        if(rootNode.getNodeType() != Node.ELEMENT_NODE)
            return new Node [0];
        ArrayList nl = new ArrayList();
        Node [] tmpA = getChildNodeList(rootNode, strNodeToFind), tmpB = null;
        for(int i=0; i<tmpA.length; i++) {
            nl.add(tmpA[i]);
            tmpB = getRecursiveChildNodeList(tmpA[i], strNodeToFind);
            for(int j=0; j<tmpB.length; j++)
                nl.add(tmpB[j]);
        }
        return (Node [])nl.toArray(new Node [0]);
    }

    public static final String IA_REG_TAG = "registry";
    public static final String PRODUCTS_TAG = "products";
    public static final String PRODUCT_TAG = "product";
    public static final String FEATURE_TAG = "feature";

    private Document doc = null;
    /**
     * Root registry element; while it is null, getProductNodeList returns null.
     */
    private Node siRegNode = null;
}
