/*
 * Builds the warning text shown before a product is uninstalled, using the product registry under
 * $USER_INSTALL_DIR$ and installer variables. getInstallByText lists other products recorded as
 * having installed this one, and getDependencyText lists products that depend on what is being
 * removed. Each returns an empty string when there is nothing to warn about. A non-empty
 * $SI_FEATURE_TO_PRODUCT_ID_1$ marks a wrapper uninstaller, and in that case only
 * getDependencyText can produce text. Both methods format for the UI mode read once in the
 * constructor: HTML fragments for swing, newline-separated bullet lines otherwise.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.VariableAccess;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Node;

public class CheckDependency
{
  //There are 3 kinds of installer mode : SILENT GUI CONSOLE
  final static int SILENT=0; 
  final static int GUI=1;
  final static int CONSOLE=2;
  
  /**
   * Platform line separator that ends each line of the non-GUI text.
   */
  String NEWLINE = System.getProperty("line.separator");
	
  /**
   * Supplies the chosen and unchosen product id lists used in the wrapper branch of
   * getDependencyText.
   */
  UninstallerCommonFunctions ucf = null;

  /**
   * Registry of installed products rooted at the install directory; every product, installBy and
   * dependBy lookup goes through it.
   */
  SyInstallRegistry   siReg = null;

  VariableAccess variableAccess = null;
  
  IALog iaLog = null;
  
  /**
   * Stays SILENT if $INSTALLER_UI$ matches none of the three names, so such runs get the
   * plain-text format.
   */
  int installMode = SILENT;
  
  public CheckDependency(VariableAccess variableAccess, IALog iaLog) {
	this.variableAccess = variableAccess;
	this.iaLog = iaLog;
	this.siReg = new SyInstallRegistry(variableAccess.substitute("$USER_INSTALL_DIR$"));
	this.ucf = new UninstallerCommonFunctions(this.variableAccess, this.iaLog);
    String mode = variableAccess.substitute("$INSTALLER_UI$");
    if (mode.equalsIgnoreCase("silent")) {
    	this.installMode = SILENT;
    } else if (mode.equalsIgnoreCase("swing")) {
    	this.installMode = GUI;
    } else if (mode.equalsIgnoreCase("console")) {
    	this.installMode = CONSOLE;
    }
  }


  /**
   * If current product is installed by other products, return a description string, else return an empty string.
   * 
   * @return Description string for install-by text.
   */
  public String getInstallByText()
  {
	String installByText = "";
	
	// A non-empty value marks a wrapper uninstaller; then no install-by text is built and the
	// method returns an empty string.
	String from_wrapper = variableAccess.substitute("$SI_FEATURE_TO_PRODUCT_ID_1$");
	//If this is from wrapper uninstaller, do not generate install by text.
	if( from_wrapper == null || from_wrapper.length() == 0 ) {
		iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): This is from component uninstaller");
	
		String	currentProductID 	= variableAccess.substitute("$PRODUCT_ID$");
		String	currentIDRef		= variableAccess.substitute("$SI_INSTALL_BY$");
	
		iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): $PRODUCT_ID$ = " + currentProductID);
		iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): $SI_INSTALL_BY$ = " + currentIDRef);
		
		// The current product's registry node; its installBy children name the products that
		// installed it.
		Node current = siReg.getProductNode(currentProductID);
		Node[] installBys = siReg.getInstallByNodeList(current);
	
		if( installBys != null && installBys.length > 0 ) {
			String currentName = variableAccess.substitute("$PRODUCT_NAME$");
			iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): " + currentName + " has <installBy> nodes");
		
			// Used as a set of product names: setProperty with an empty value drops duplicates, so
			// two installBy entries that resolve to the same name appear once.
			Properties products = new Properties();
			for( int i=0; i < installBys.length; i++ ) {
				String  thisInstallByID = siReg.getNodeProperty(installBys[i], "id");

				iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): thisInstallByID=" + thisInstallByID );
			
				// Entries naming this product itself or the product in $SI_INSTALL_BY$ are
				// skipped; with PRODUCT_ID P, SI_INSTALL_BY Q and installBy ids P, Q, R, only R is
				// listed.
				if( ! thisInstallByID.equalsIgnoreCase(currentProductID) && 
						! thisInstallByID.equalsIgnoreCase(currentIDRef) ) {
					// Fallback when the id has no product node in the registry; all such ids
					// collapse to one entry in the set.
					String installByName = "<Unknown product>";
					Node thisInstallByNode = siReg.getProductNode(thisInstallByID);
					if( thisInstallByNode != null )
						installByName = siReg.getNodeProperty(thisInstallByNode, "name");

					iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): installBy=" + installByName);

					products.setProperty(installByName, "");
				}
			}
		
			// If every installBy entry was filtered out, the result stays empty, as if the product
			// had no installBy nodes.
			if( ! products.isEmpty() ) {
				StringBuffer installBytxt = new StringBuffer();

				// GUI text is HTML for the panel's text/html pane; silent and console modes share
				// the plain-text form.
				if( installMode == CheckDependency.GUI ) {
					installBytxt.append( IADBResourceGetter.getString("installby_text_gui", currentName) );
					installBytxt.append("<br>");
				
					// Properties enumerates in hash order, not insertion order, so the listed
					// names have no fixed sequence.
					Enumeration e = products.propertyNames();
					while(e.hasMoreElements())
					{
						String key = e.nextElement().toString();
					
						installBytxt.append("<li>"+key+"</li>");
					}
				} else {
					installBytxt.append( IADBResourceGetter.getString("installby_text_console", currentName) );
					installBytxt.append(NEWLINE);
				
					Enumeration e = products.propertyNames();
					while(e.hasMoreElements())
					{
						String key = e.nextElement().toString();
						installBytxt.append("\t* " + key);
						installBytxt.append(NEWLINE);
					}
				}
			
				installByText = installBytxt.toString();
			}
		}
	} else {
		iaLog.log(IALog.DEBUG, "CheckDependency.getInstallByText(): This is from wrapper uninstaller");
	}
	
	return installByText;
  }
  
  /**
   * Construct dependency text which shows dependency information that current product
   * is dependent by other selected products, return an empty string if not.
   * 
   * @return Description for dependency text.
   */
  public String getDependencyText()
  {
	String dependBytxt = "";
	
	String from_wrapper = variableAccess.substitute("$SI_FEATURE_TO_PRODUCT_ID_1$");
	//If this is from wrapper uninstaller, generate all dependency text for current product
	if( from_wrapper != null && from_wrapper.length() != 0 ) {
		iaLog.log(IALog.DEBUG, "CheckDependency.getDependencyText(): This is from wrapper uninstaller");
		
		String productID = variableAccess.substitute("$PRODUCT_ID$");
		
		// Products selected for removal and those left unselected; a chosen product is listed when
		// removing it could affect something outside this wrapper's selection.
		ArrayList table = ucf.getChosenInstallProductIdNoDep();
		ArrayList unselected = ucf.getUnchosenInstallProductId();
		
		Properties products = new Properties();
		for (int i = 0; i < table.size(); i++) {
			String pid = (String)table.get(i);
			Node product = siReg.getProductNode(pid);
			if (product == null)
				continue;
			
			String productname = siReg.getNodeProperty(product, "name");
			
			// A chosen product not recorded as installed by this wrapper's product is also owned
			// elsewhere, so it is listed.
			if( ! siReg.isInstallBy( product, productID ) ) {
				iaLog.log(IALog.DEBUG, "CheckDependency.getDependencyText(): " + productname + " is also installed by another product.");
				products.setProperty(productname, "");
			}
			else {
				// Otherwise it is listed if any product depending on it was installed by a
				// different product, or by this product but left unselected.
				Node[] dependbys = siReg.getDependByNodeList(pid);
				if( dependbys != null && dependbys.length > 0 ) {
					for( int j=0; j < dependbys.length; j++ ) {
						String dependby_pid = siReg.getNodeProperty(dependbys[j], "id");
						String dependby_pname = siReg.getNodeProperty(dependbys[j], "name");
					
						if( ! siReg.isInstallBy(dependbys[j], productID) ) {
							iaLog.log(IALog.DEBUG, "CheckDependency.getDependencyText(): " + dependby_pname + " requires " + productname + " from another product.");
							products.setProperty(productname, "");
						} else if(unselected.contains(dependby_pid)){
							iaLog.log(IALog.DEBUG, "CheckDependency.getDependencyText(): " + dependby_pname + " requires " + productname + ".");
							products.setProperty(productname, "");
							// One unselected dependant is enough, so the scan stops; the other
							// branch keeps scanning, but re-adding the same name changes nothing.
							break;
						}
					}
				}
			}
		}
		
		if( ! products.isEmpty() ) {
			// The wrapper header takes no product name, unlike the component messages below.
			StringBuffer dependtxt = new StringBuffer( IADBResourceGetter.getString("wrapper_depend_text") );
			
			if( installMode == CheckDependency.GUI ) {
				dependtxt.append("<br>");
					
				Enumeration e = products.propertyNames();
				while(e.hasMoreElements())
				{
					String key = e.nextElement().toString();
					
					dependtxt.append("<li>"+key+"</li>");
				}
			} else {
				dependtxt.append(NEWLINE);
					
				Enumeration e = products.propertyNames();
				while(e.hasMoreElements())
				{
					String key = e.nextElement().toString();
					dependtxt.append("\t* " + key);
					dependtxt.append(NEWLINE);
				}
			}
				
			dependBytxt = dependtxt.toString();
		}
	} else {
		iaLog.log(IALog.DEBUG, "CheckDependency.getDependencyText(): This is from component uninstaller");
		
		String productID = variableAccess.substitute("$PRODUCT_ID$");
		
		String productname = variableAccess.substitute("$PRODUCT_NAME$");
		
		variableAccess.substitute("$PRODUCT_VERSION_NUMBER$");
		
		// Checked before any registry lookup so that a wrapper-driven run returns an empty string
		// early.
		String isExecByWrapper = variableAccess.substitute("$SI_EXEC_BY_WRAPPER$");
		
		//If this product is uninstalled by its wrapper, don't prompt dependency text
		if( isExecByWrapper != null && isExecByWrapper.equalsIgnoreCase("true") ) {
			return "";
		}
		
		// Every product recorded as depending on this one is listed, with no filtering by
		// selection or installer.
		Node[] dependbys = siReg.getDependByNodeList(productID);
		String[] dependbyNames = siReg.productNodesToNames(dependbys);
		
		if( dependbyNames != null && dependbyNames.length > 0 ) {
			StringBuffer ebf = new StringBuffer();
			if( installMode == CheckDependency.GUI ) {
				String message = IADBResourceGetter.getString("comp_depend_text_gui", productname);
				ebf.append(message + "<br>");
			} else {
				String message = IADBResourceGetter.getString("comp_depend_text_console", productname);
				ebf.append(message + NEWLINE);
			}
			
			for( int i=0; i < dependbyNames.length; i++ ) {
				if( installMode == CheckDependency.GUI ) {
					ebf.append("<li>" + dependbyNames[i] + "</li>");
				} else {
					ebf.append("\t* " + dependbyNames[i] + NEWLINE);
				}
			}
			// A trailing line separator is added in both modes, including after the HTML list.
			ebf.append(NEWLINE);
			
			dependBytxt = ebf.toString();
		}
	}
	
	return dependBytxt;
  }
  
}
