package com.sybase.ia.ia_db;

import com.sybase.ia.ExecProcess;
import com.sybase.ia.ExecProcessInterface;
import com.sybase.ia.IALog;
import com.sybase.ia.SybaseFileUtil;
import com.sybase.ia.common.lang.CommonResourceGetter;
import com.zerog.ia.api.pub.VariableAccess;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * <p> This class is the support class for the uninstaller in both GUI and silent mode.
 * It covers the detail functions when doing the uninstallation work flow.
 * <li> It can uninstall more than one components
 * <li> Save and reload Registry
 * <li> Output to the log file
 * <li> GUI/Console UninstallerInterface will get functional response by system uninstall enviroment.
 */
public class RunComponentUninstaller extends Thread implements ExecProcessInterface {

	UninstallerCommonFunctions ucf = null;

	SyInstallRegistry siReg = null;

	SybIARegistry iauninstreg = null;

	VariableAccess variableAccess = null;

	IALog iaLog = null;

	RunComponentUninstallerInterface progress = null;

	// cache here the sorted list that contains id of products being uninstalled.
	private ArrayList sortedUninstallableProductId = null;
	// A sorted list that contains uninstall indicator. The order should be the same
	// as "sortedUninstallableProductId" list.
	private ArrayList sortedUninstallableUninstall = null;
	
	// Executable extension for Windows and unix
	private String winExt = "";
	private String unixExt = "";	
	private String installByID = "";
	
	
	private boolean isDebug = false;
	private String sybase = "";
	/**
	 * The constructor overwrites this default with the substituted variable.
	 */
	private String doNotRunComponent = "FALSE";
	// this variable IS NOT defined in the properties, hard-code here. 
	private String stdout = "$USER_INSTALL_DIR$$/$log$/$comp_uninstall.out";
	
	String NEWLINE = System.getProperty("line.separator");
	
	boolean isWindows = System.getProperty("os.name").toLowerCase()
						.startsWith("win");

	public RunComponentUninstaller(VariableAccess v_variableAccess, IALog v_iaLog,
			RunComponentUninstallerInterface v_progress) 
	{
		variableAccess = v_variableAccess;
		iaLog = v_iaLog;
		progress = v_progress;
		
		ucf = new UninstallerCommonFunctions(variableAccess, iaLog);
		
		// This id is passed to each component uninstaller as -DSI_INSTALL_BY and names the
		// install-by entry removed for products that are kept.
		installByID = variableAccess.substitute("$PRODUCT_ID$");
		sybase = variableAccess.substitute("$USER_INSTALL_DIR$");
		siReg = new SyInstallRegistry(sybase);
			
		// set variables for OS specific executable extension.
		winExt = variableAccess.substitute("$SI_COMPONENT_WIN_EXECUTABLE_EXT$");
		// If the variable substitutes to empty, these default extensions are used.
		if (winExt.length() == 0) winExt = ".exe";
		unixExt = variableAccess.substitute("$SI_COMPONENT_UNIX_EXECUTABLE_EXT$");
		if (unixExt.length() == 0) unixExt = ".bin";
		
		// in debug mode, "true" skips running the component uninstallers.
		doNotRunComponent = variableAccess.substitute("$DO_NOT_RUN_COMP_UNINSTALLER$");
	}
	
	
	/**
	 * This runs on its own thread and finishes by calling progress.goNext() or
	 * progress.showBackNext(); the callers wait for one of these.
	 */
	public void run() 
	{
		boolean success = true;
		String msg = "";
		
		try 
		{
			// initializes "sortedUninstallableProductId"
			getSortedUninstallableProductId();
			if (sortedUninstallableProductId == null || sortedUninstallableProductId.size() == 0)
			{
				iaLog.log(IALog.DEBUG, "RunComponentUninstaller.run(): Nothing to execute.");
				progress.goNext();
				return;
			}
			
			// Integer division: 3 products give 33 per step, so the bar ends at 99; more than 100
			// products give 0 per step.
			int eachstep = 100 / sortedUninstallableProductId.size();
			int percent = 0;
			
			String lax_stderr_redirect = variableAccess.substitute("$lax.stderr.redirect$");
			String lax_nl_env_LAX_DEBUG = variableAccess.substitute("$lax.nl.env.LAX_DEBUG$");
			
			// debug mode is on when stderr is redirected or LAX_DEBUG is true.
			if ((lax_stderr_redirect!=null && lax_stderr_redirect.length() > 0) ||
				(lax_nl_env_LAX_DEBUG!=null && lax_nl_env_LAX_DEBUG.equalsIgnoreCase("true")))
                isDebug = true;
			
			// Call utility to do uninstall
			for (int i = 0; i < sortedUninstallableProductId.size(); ++i) 
			{
				// get properties from registry
				String key = (String) sortedUninstallableProductId.get(i);
				// The flag list is parallel to the id list, so the same index gives this product's
				// flag.
				boolean uninstall = ((Boolean) sortedUninstallableUninstall
						.get(i)).booleanValue();
				Node node = siReg.getProductNode(key);
				
				String name = siReg.getNodeProperty(node, "name");
				String version = siReg.getNodeProperty(node, "displayVersion");
				// displayVersion is preferred; version is used only when it is empty.
				if (version == null || version.length() == 0)
				    version = siReg.getNodeProperty(node, "version");
				msg = CommonResourceGetter.getString("uninstalling", name + " " + version);
				progress.appendDescription(msg);
				
				// With a false flag, only this installer's install-by entry is removed; no
				// uninstaller runs and the progress bar does not advance.
				if(!uninstall)
				{
					deleteInstallByNode(key, installByID);
					msg = CommonResourceGetter.getString("success") + NEWLINE;
					progress.appendDescription(msg);
					continue;
				}
					
				String cmd = siReg.getNodeProperty(node, "uninstaller");
				cmd = variableAccess.substitute(cmd);

				String args = siReg.getNodeProperty(node, "uninstallerArg");
				args = variableAccess.substitute(args);

				File cmdFile = new File(cmd);

				// The registry path may lack an extension, so the OS-specific one is tried next,
				// e.g. "uninst" becomes "uninst.exe" on Windows.
				if (!cmdFile.isFile()) 
				{
					// try add extension and try again:
					String fullname = cmd + unixExt;
					if (isWindows) fullname = cmd + winExt;
					
					iaLog.log(IALog.DEBUG, "RunComponentUninstaller.run(): uninstallerWithExt=" + fullname);
					cmdFile = new File(fullname);
					if (!cmdFile.isFile()) 
					{
					    msg = CommonResourceGetter.getString("cmd_not_exist", cmd);
					    iaLog.log(IALog.ERROR, msg);
					    progress.appendDescription(msg + NEWLINE);
					    success = false;
					    // A missing uninstaller marks the run as failed, but the remaining
					    // products are still processed.
					    continue;
					}
					cmd = fullname;
				}					
				
				// quote the path -- it may include extension now.
				String quotedcmd = SybaseFileUtil.quotePath(cmd);
				 
				// IA MUST PASS THESE PARAMETERS TO utility:
				// -DSI_EXEC_BY_WRAPPER=true
				// -DSI_INSTALL_BY=XXX
				String argsUsed = quotedcmd + " " + args;
				
				argsUsed += " -DSI_EXEC_BY_WRAPPER=true";
				argsUsed += " -DSI_INSTALL_BY=" + installByID;
				
				// skip the component uninstaller in debug mode.
				if (isDebug && doNotRunComponent.equalsIgnoreCase("true")) 
				{
			        iaLog.log(IALog.DEBUG, "RunComponentInstallerAction.uninstall(): $DO_NOT_RUN_COMP_UNINSTALLER$==true. Skip component uninstaller " + quotedcmd);
			        percent += eachstep;
			        progress.setProgressPercentage(percent);
			        msg = "(debug) Skipped" + NEWLINE;
			        progress.appendDescription(msg);
			        continue;
				} 
				
				// make sure Registry is in the disk, if not, utility will NOT update
				siReg.save();
				
				iaLog.log(IALog.DEBUG, "execute: " + argsUsed);
				
				// Call utility.
				ExecProcess ex = new ExecProcess(iaLog, this);
				ex.setDebug(isDebug);
				
				if (isDebug) ex.setCommand(argsUsed, variableAccess.substitute(stdout), new String[] { "DISPLAY=", "LAX_DEBUG=true" });
				else ex.setCommand(argsUsed, variableAccess.substitute(stdout), new String[] { "DISPLAY=" });
				
				int ctn_err = ex.execAndWait();
				
				iaLog.log(IALog.DEBUG, "exit status = " + String.valueOf(ctn_err));
				
				// reload the registry updated by the utility.
				siReg = new SyInstallRegistry(sybase);
			
				percent += eachstep;
				progress.setProgressPercentage(percent);
				
				msg = CommonResourceGetter.getString("exit_status", String.valueOf(ctn_err));
				// Exit 0 is success; exit 1 is logged as a warning but still shown as success; any
				// other code marks the run as failed.
				if (ctn_err == 0) {
					// utility already update the registry
					iaLog.log(IALog.MSG, msg);
					msg = CommonResourceGetter.getString("success");
					progress.appendDescription(msg + NEWLINE);
				} 
				else if (ctn_err == 1) {
					iaLog.log(IALog.WARN, msg);
					msg = CommonResourceGetter.getString("success");
					progress.appendDescription(msg + NEWLINE);
					continue;
				}
				else {
					success = false;
					iaLog.log(IALog.ERROR, msg);
					msg = CommonResourceGetter.getString("fail");
					progress.appendDescription(msg + NEWLINE);
					continue;
				}
			}
		} 
		catch (Exception e) {
			// Any exception ends the loop, so the remaining products are not processed.
			iaLog.log(IALog.ERROR, "RunComponentUninstaller: " + e.toString());
			success = false;
		}

		if (success) {
				
			iaLog.log(IALog.DEBUG, "RunComponentUninstaller.run(): goNext()");
			// This pause happens only on success, before moving on.
			try { Thread.sleep(3000); } catch (Exception e) {}
			progress.goNext();
			
		} else {
			
			iaLog.log(IALog.DEBUG, "RunComponentUninstaller.run(): showBackNext()");
			progress.showBackNext();
			
		}
	}

	public void appendOutput(String v_text) {
		progress.appendDescription(v_text);
	}

	/**
	 * Returns true only when the entry was deleted and the registry saved; empty ids or an unknown
	 * product return false with no change.
	 */
	private boolean deleteInstallByNode(String v_productID, String v_installByID) {
		if (v_productID == null || v_productID.length() == 0
				|| v_installByID == null || v_installByID.length() == 0) {
		    
		    iaLog.log(IALog.DEBUG, "RunComponentUninstaller.deleteInstallByNode(): productID and/or installByID are null.");
			return false;
			
		} else {
		    
		    Node product = siReg.getProductNode(v_productID);
			if (product == null) {
			    
			    iaLog.log(IALog.DEBUG, "RunComponentUninstaller.deleteInstallByNode(): Can't find productId=" + v_productID);
				return false;
				
			} else {
			    
			    String name = siReg.getNodeProperty(product, "name");
			    iaLog.log(IALog.DEBUG, "RunComponentUninstaller.deleteInstallByNode(): delete installById=" + v_installByID + " in " + name);
				Boolean b = new Boolean(siReg.deleteInstallByNode(product,
						v_installByID));
				if (b.booleanValue()) {
					boolean ok = siReg.save();
					if (!ok) {
					    // siReg.save() already log error message					
					    b = new Boolean(false);
					}
				}				
				
				return b.booleanValue();
			}
		}
	}

	// This function should be called so the "sortedUninstallableProductId" is initialized.
	private void getSortedUninstallableProductId() {
	    
	    // This builds the two parallel lists. A product gets flag true only once every product in
	    // its depend-by list is already sorted, so those come first.
	    ArrayList uninstallPId = new ArrayList(); // Uninstallable product ID
		
		ArrayList allPIdForId = ucf.getChosenInstallProductId();
		// get children's Id
		ArrayList cPIdList = ucf.getUnchosenInstallProductId();
		for (int i = 0; i < allPIdForId.size(); i++) {
			if (!cPIdList.contains(allPIdForId.get(i))) {
			    uninstallPId.add(allPIdForId.get(i));
			}
		}
		
		sortedUninstallableProductId = new ArrayList();
		sortedUninstallableUninstall = new ArrayList();
		
		// Products may be appended again to the end of this work list to be checked later.
		while (uninstallPId.size() > 0) {
		    
		    String currentProductId = (String) uninstallPId.get(0);
			uninstallPId.remove(0);
			
			// Check current product's dependencies
			Node[] nList = siReg.getDependByNodeList(currentProductId);
			Node currentProduct = siReg.getProductNode(currentProductId);
			Node[] installBy = siReg.getInstallByNodeList(currentProduct);
			// if one product has been installed by more than one installer then only the dependency is removed.
			if(installBy != null && installBy.length > 1)
			{
			    sortedUninstallableProductId.add(currentProductId);
			    sortedUninstallableUninstall.add(new Boolean(false));
			} else if (nList == null || nList.length == 0) {
			    //no dependent id, needs to uninstall 
			    sortedUninstallableProductId.add(currentProductId);
			    sortedUninstallableUninstall.add(new Boolean(true));
			} else {
			    //has dependent id
				boolean existDependencyId = true;
				for (int i = 0; i < nList.length; i++) {
					String id = siReg.getNodeProperty(nList[i], "id");
					if (!sortedUninstallableProductId.contains(id)) {
						existDependencyId = false;
						Node nI = siReg.getProductNode(id);
						// if not installed by current id,
						// no uninstall
						// if installed by current id, 		
						// add it with false to sortedUninstallableProductId 
						//if it is not foundation then add the current dependant product to the uninstall list
						if (!siReg.isInstallBy(nI, installByID)) 
						{
						    // remove dependency without uninstall
						    sortedUninstallableProductId.add(currentProductId);
						    sortedUninstallableUninstall.add(new Boolean(false));
						 } 
						else 
						{
						    if (ucf.getFeatureFromProductId(id).length() == 0) 
						    {
							    //	dependent feature is not installed by SI 
							    //  check if dependent product is installed by SAME installby value.
							    Node[] iNs = siReg.getInstallByNodeList(nI);
							    if (iNs != null && iNs.length == 1) 
							    {
									// The dependent is queued so it can be sorted before this
									// product is checked again.
									if (!uninstallPId.contains(id)) 
									{
									    // a new component for this installby will be put to uninstallPId.
									    uninstallPId.add(id);
									}
								} 
							    else 
							    {
								    // If a product is installed by SI and other products,
							        // then it can't be uninstalled.
								    // Thus remove dependency on current product.
								    sortedUninstallableProductId.add(id);
								    sortedUninstallableUninstall.add(new Boolean(false));
							    }
							}
						    else if (!uninstallPId.contains(id))
						    {
							    // a feature that is not chosen stays: remove dependency without uninstall
							    sortedUninstallableProductId.add(currentProductId);
							    sortedUninstallableUninstall.add(new Boolean(false));
							    break;
						    }
						    // check the current product again later
						    uninstallPId.add(currentProductId);
						}
						break;
					}
				}
				if (existDependencyId) {
					//all the dependend products are already in the sorted list,
					//just need to add current product id to uninstall.
				    sortedUninstallableProductId.add(currentProductId);
				    sortedUninstallableUninstall.add(new Boolean(true));
				}
			}
		}

		// check all Uninstallable ID to see if them are an independent one
		// exclude those claim dependicy of installed by SI or other products
		// but those products are NOT really installed. This usually happens
		// in the case that because these other product or SI
		// are not to be uninstalled, there dependency should be false too.
		for (int i = sortedUninstallableProductId.size() - 1; i >= 0; i--) {
			
		    // An empty result leaves the flag as it is.
		    String sult = checkSortedUninstallableUninstall((String) sortedUninstallableProductId.get(i));
			if (!sult.equals("")) {
			    sortedUninstallableUninstall.set(i, Boolean.valueOf(sult));
			}
		}

		// output sorted uninstall product ID:
		iaLog.log(IALog.DEBUG, "RunComponentUninstaller.getSortedUninstallableProductId(): Sorted uninstall product ID:");
		for (int i = 0; i < sortedUninstallableProductId.size(); i++) {
			String key = (String) sortedUninstallableProductId.get(i);
			String uninstall = ((Boolean)sortedUninstallableUninstall.get(i)).toString();
			iaLog.log(IALog.DEBUG, "RunComponentUninstaller.getSortedUninstallableProductId():     " + ucf.getFeatureFromProductId(key) + "=" + key + ", " + uninstall);
		}
	}

	// If "id" do NOT have to be uninstalled, then its dependency should be false too.
	// Returns "" when nothing has to be updated.
	private String checkSortedUninstallableUninstall(String id) {
	    // Gives "true" only when every depend-by id is in the sorted list with flag true; a
	    // missing id or a false flag gives "false".
	    String result = "true";
	    
	    Node[] nS = siReg.getDependByNodeList(id);
		if (nS == null || nS.length == 0) return "";
		
		Node nProduct = siReg.getProductNode(id);
		if (nProduct != null) {
			Node[] installBy = siReg.getInstallByNodeList(nProduct);
			// do NOT change the flag if the product is installed by more than one installer.
			if (installBy != null && installBy.length > 1) return "";
		}
		
		for (int i = 0; i < nS.length; i++) {
		    String depID = siReg.getNodeProperty(nS[i], "id");
		    
		    int index = sortedUninstallableProductId.indexOf(depID);
			if (index == -1) {
			    result = "false";
			    break;
			}

			boolean resuninstall = ((Boolean)sortedUninstallableUninstall.get(index)).booleanValue();
			 if (resuninstall == false) {
			     result = "false";
			     break;
			 }
		}
		
		iaLog.log(IALog.DEBUG, "Update id = " + id + ", uninstall = " + result);
		return result;
	}
}
