/*
 * Works out which features and product IDs an uninstall should remove and which it should keep,
 * reading installer variables through VariableAccess and two registries. The constructor runs
 * readVariables. That method builds a feature-to-product-ID map from numbered variables, then
 * fills the installed-ID, chosen-feature and unchosen-feature lists in that order, because the
 * unchosen list is derived from the other two. The ID methods map chosen or unchosen features to
 * product IDs, optionally widened by siReg's dependency lists. They use Properties keys as a set
 * so each ID appears once, and they log their intermediate lists at debug level.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.Util;
import com.zerog.ia.api.pub.VariableAccess;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class UninstallerCommonFunctions {
    public UninstallerCommonFunctions(VariableAccess va, IALog log) {
        variableAccess = va;
        iaLog = log;
        readVariables();
    }

    protected void readVariables() {
        // Fresh empty lists are set first, so if anything below throws, callers get empty lists
        // rather than null.
        featureToId = new Properties(); chosenFeatureList = new ArrayList();
        unchosenFeatureList = new ArrayList(); allInstallProductId = new ArrayList();
        installByID = ""; sybase = "";
        try {
            installByID = variableAccess.substitute("$PRODUCT_ID$");
            sybase = variableAccess.substitute("$USER_INSTALL_DIR$");

            // sybase holds the install directory used to open this registry;
            // getAllInstallProductId needs siReg to be set here.
            siReg = new SyInstallRegistry(sybase);

            // Get defined feature to product ID properties
            String str = null;
            int i = 1;

            iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.readVariables() : Defined feature to product ID:");
            // Scans SI_FEATURE_TO_PRODUCT_ID_1, _2 and so on, and stops at the first number that
            // gives null or an empty string, so a gap in the numbering ends the scan.
            while( (str = variableAccess.substitute("$SI_FEATURE_TO_PRODUCT_ID_" + String.valueOf(i) + "$")) != null && str.length() > 0) {
                StringTokenizer st = new StringTokenizer(str, "=");
                // A value such as featA=ID1 maps featA to ID1. A value with fewer than two tokens,
                // like featA or =ID1, is logged and skipped, and i still advances so later entries
                // are read. Tokens after the second, as in a=b=c, are ignored.
                if(st.countTokens() < 2) {
                    iaLog.log(IALog.ERROR, "UninstallerCommonFunctions.readVariables(): $SI_FEATURE_TO_PRODUCT_ID_" + String.valueOf(i) + "$ has invalid value.");
                    iaLog.log(IALog.ERROR, "UninstallerCommonFunctions.readVariables(): Valid format for value is:");
                    iaLog.log(IALog.ERROR, "UninstallerCommonFunctions.readVariables(): <feature short name>=<component installer ID for feature>");
                    i++; continue;
                }
                String tmpFeature = st.nextToken().trim();
                String tmpId = st.nextToken().trim();
                iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.readVariables():     " + tmpFeature + "=" + tmpId);
                featureToId.setProperty(tmpFeature, tmpId);
                i++;
            }

            // Order matters: getUnchosenFeatureList reads chosenFeatureList and
            // allInstallProductId, so both must be filled before it runs.
            allInstallProductId = getAllInstallProductId();
            chosenFeatureList = getChosenFeatureList();
            unchosenFeatureList = getUnchosenFeatureList();
        }
        catch(Exception e) {
            iaLog.log(IALog.ERROR, e.toString());
        }
    }

    /**
     * An unmapped or empty feature name gives an empty string, never null.
     */
    protected String getProductIdFromFeature(String fea) {
        if(fea == null || fea.length() == 0)
            return "";
        else
            return featureToId.getProperty(fea, "");
    }

    /**
     * Reverse lookup that ignores case. If several features map to the same ID, the one returned
     * follows the Properties enumeration order, not the order in which the features were defined.
     */
    protected String getFeatureFromProductId(String pid) {
        if(pid == null || pid.length() == 0)
            return "";
        
        Enumeration pn = featureToId.propertyNames();
        while(pn.hasMoreElements()) {
            String thisFeature = pn.nextElement().toString();
            if(featureToId.getProperty(thisFeature, "").equalsIgnoreCase(pid))
                return thisFeature;
        }
        return "";
    }

    protected ArrayList getChosenFeatureList() {
        ArrayList arrlist = Util.stringtoArrayList(variableAccess.substitute("$CHOSEN_FEATURE_LIST$"));
        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenFeatureList(): Chosen uninstall features:");
        for(int i=0; i<arrlist.size(); i++) {
            iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenFeatureList():     " + arrlist.get(i));
        }

        return arrlist;
    }

    protected ArrayList getUnchosenFeatureList() {
        ArrayList unchosenFeatureList = new ArrayList();
        // The installer registry is loaded once and cached; its path is the lax.dir variable with
        // .com.zerog.registry.xml appended.
        if(iauninstreg == null)
            iauninstreg = new SybIARegistry(variableAccess.substitute("$lax.dir$") + ".com.zerog.registry.xml");

        // The product being uninstalled must match on all four attributes, compared ignoring case.
        final String [][] uninstProdPropCri =
                new String [][] {
                                    {"id", variableAccess.substitute("$PRODUCT_ID$")},
                                    {"name", variableAccess.substitute("$PRODUCT_NAME$")},
                                    {"version", variableAccess.substitute("$PRODUCT_VERSION_NUMBER$")},
                                    {"location", variableAccess.substitute("$USER_INSTALL_DIR$")}
                                };
        Node uninstProdNode = iauninstreg.getProductNode(uninstProdPropCri);
        if(uninstProdNode != null) {
            // Once the product is found, each feature nested under it through feature-to-feature
            // nesting is read by short_name, and any that is not in the chosen list counts as
            // unchosen.
            Node [] featureNodeList = iauninstreg.getRecursiveChildNodeList(uninstProdNode, SybIARegistry.FEATURE_TAG);
            iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenFeatureList(): Unchosen uninstall features:");
            for(int i=0; i<featureNodeList.length; i++) {
                String tmpE = iauninstreg.getNodeProperty(featureNodeList[i], "short_name");
                if(chosenFeatureList.contains(tmpE))
                    iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenFeatureList():     #" + tmpE + "(not included)");
                else {
                    iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenFeatureList():     " + tmpE);
                    unchosenFeatureList.add(tmpE);
                }
            }

            return unchosenFeatureList;
        }

        // Fallback when the registry holds no matching product: the configured feature map is used
        // instead. Empty lists are rebuilt here because this method is also reached from
        // getUnchosenInstallProductId.
        if(allInstallProductId == null || allInstallProductId.size() == 0)
            allInstallProductId = getAllInstallProductId();
        if(chosenFeatureList == null || chosenFeatureList.size() == 0)
            chosenFeatureList = getChosenFeatureList();

        Enumeration pn = featureToId.propertyNames();

        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenFeatureList(): Unchosen uninstall features:");
        while(pn.hasMoreElements()) {
            String thisFeature = pn.nextElement().toString();
            if(chosenFeatureList.contains(thisFeature))
                continue;
            // A mapped feature counts as unchosen only if its product ID is among the installed
            // IDs. For example, with featA=ID1, featA not chosen and ID1 installed, featA is
            // added.
            String pid = featureToId.getProperty(thisFeature);
            if(allInstallProductId.contains(pid)) {
                iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenFeatureList():     " + thisFeature);
                unchosenFeatureList.add(thisFeature);
            }
        }

        return unchosenFeatureList;
    }

    protected ArrayList getAllInstallProductId() {
        ArrayList inst_id = new ArrayList(); 
        // Collects the id of each node siReg returns for installByID. Duplicates are kept, and a
        // null or empty result gives an empty list.
        Node [] np = siReg.getProductNodeListInstallBy(installByID);
        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getAllInstallProductId(): All installed product ID:");
        if(np != null && np.length > 0) {
            for(int i=0; i<np.length; i++) {
                String pn = siReg.getNodeProperty(np[i], "name");
                String pid = siReg.getNodeProperty(np[i], "id");
                iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getAllInstallProductId():     " + pn + "=" + pid);
                inst_id.add(pid);
            }
        }
        return inst_id;
    }

    /**
     * Expands each chosen feature's product ID through siReg.getProductAndDependIdList and merges
     * the returned keys. The result follows Properties enumeration order, not the chosen order.
     */
    protected ArrayList getChosenInstallProductId() {
        Properties st = new Properties();

        if(chosenFeatureList == null || chosenFeatureList.size() == 0)
            chosenFeatureList = getChosenFeatureList();

        for(int i=0; i<chosenFeatureList.size(); i++) {
            String pid = getProductIdFromFeature((String) chosenFeatureList.get(i));
            if(pid == null || pid.length() == 0) {
                iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenInstallProductId(): " + chosenFeatureList.get(i) + " = NULL");
                continue;
            }
            // An ID already present, for instance one pulled in as an earlier product's
            // dependency, is not looked up again.
            if(!st.containsKey(pid)) {
                Properties tmpPP = siReg.getProductAndDependIdList(null, pid);
                st.putAll(tmpPP);
            }
        }

        ArrayList tmpList = new ArrayList();
        Enumeration pn = st.propertyNames();

        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenInstallProductId(): Chosen uninstall ID:");
        while(pn.hasMoreElements()) {
            String thisProductId = pn.nextElement().toString();
            iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenInstallProductId():     " + getFeatureFromProductId(thisProductId) + "=" + thisProductId);
            tmpList.add(thisProductId);
        }
        return tmpList;
    }

/**
 * Like getChosenInstallProductId but with no dependency expansion: it returns only the mapped IDs
 * of the chosen features, and duplicates collapse because setProperty overwrites the same key.
 */
protected ArrayList getChosenInstallProductIdNoDep() {
    Properties st = new Properties();

    if(chosenFeatureList == null || chosenFeatureList.size() == 0)
        chosenFeatureList = getChosenFeatureList();

    for(int i=0; i<chosenFeatureList.size(); i++) {
        String pid = getProductIdFromFeature((String) chosenFeatureList.get(i));
        // getProductIdFromFeature never returns null, so this length check alone skips unmapped
        // features.
        if(pid.length() == 0)
            continue;
        st.setProperty(pid, "");
    }

    ArrayList tmpList = new ArrayList();
    Enumeration pn = st.propertyNames();

    iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenInstallProductId(): Chosen uninstall ID:");
    while(pn.hasMoreElements()) {
        String thisProductId = pn.nextElement().toString();
        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getChosenInstallProductId():     " + getFeatureFromProductId(thisProductId) + "=" + thisProductId);
        tmpList.add(thisProductId);
    }
    return tmpList;
}

    protected ArrayList getUnchosenInstallProductId() {
        Properties st = new Properties();
        // An empty unchosen list is rebuilt on every call, so when nothing is unchosen the
        // registry lookup repeats each time.
        if(unchosenFeatureList == null || unchosenFeatureList.size() == 0)
            unchosenFeatureList = getUnchosenFeatureList();
        for(int i=0; i<unchosenFeatureList.size(); i++) {
            String pid = getProductIdFromFeature((String) unchosenFeatureList.get(i));
            if(pid == null || pid.length() == 0) {
                iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenInstallProductId(): " + unchosenFeatureList.get(i) + " = NULL");
                continue;
            }
            if(!st.containsKey(pid)) {
                Properties tmpPP = siReg.getProductAndDependIdList(null, pid);
                st.putAll(tmpPP);
            }
        }

        ArrayList tmpList = new ArrayList();
        Enumeration pn = st.propertyNames();

        iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenInstallProductId(): Unchosen uninstall ID:");
        while(pn.hasMoreElements()) {
            String thisProductId = pn.nextElement().toString();
            iaLog.log(IALog.DEBUG, "UninstallerCommonFunctions.getUnchosenInstallProductId():     " + getFeatureFromProductId(thisProductId) + "=" + thisProductId);
            tmpList.add(thisProductId);
        }
        return tmpList;
    }

    /**
     * Opened on the install directory in readVariables; it stays null if that method threw before
     * reaching it.
     */
    SyInstallRegistry siReg = null;
    /**
     * Created lazily by getUnchosenFeatureList and reused after that.
     */
    SybIARegistry iauninstreg = null;
    VariableAccess variableAccess = null;
    IALog iaLog = null;

    // Properties for feature to product ID mapping
    private Properties featureToId = null;

    private ArrayList chosenFeatureList = null, unchosenFeatureList = null;
    private ArrayList allInstallProductId = null;

    /**
     * Holds PRODUCT_ID, which getAllInstallProductId passes to siReg.
     */
    private String installByID = "";

    private String sybase = "";
}
