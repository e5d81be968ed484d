package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public class CheckInstalledComponentVersionPanel extends CustomCodePanel {
    CheckInstalledComponentVersion ccv = null;
    String text = "";
    JTextPane pane = null;
    JCheckBox checkbox = null;
    JScrollPane sp = null;
    GUIAccess gui = null;
    IALog iaLog = null;
    boolean askToContinue = false;

    /**
     * May run more than once. The pane is reused and the checkbox is replaced, so components are
     * not added twice. Returning false skips the panel.
     */
    public boolean setupUI(CustomCodePanelProxy proxy) {
	iaLog = new IALog((CustomError) proxy
		.getService(CustomError.class));
	ccv = new CheckInstalledComponentVersion(proxy,
		iaLog);

	// Get newer version message, if none, get older version message.
	text = ccv.getInstallToNewerVersionText();
	if (text != null && text.length() > 0)
	    askToContinue = true;
	else {
	    // If there is newer version, there cannot be an older version
	    // installed
	    askToContinue = false;
	    text = ccv.getInstallToOlderVersionText();
	}

	if (text != null && text.length() != 0) {
	    if (gui == null)
		gui = (GUIAccess) proxy
			.getService(GUIAccess.class);

	    if (pane == null) {
		pane = new JTextPane();
		pane.setEditable(false);
		pane.setFocusable(false);
		// Message text is rendered as HTML.
		pane.setContentType("text/html");
		pane.setText(text);

		sp = new JScrollPane(pane);
		sp.setOpaque(false);
		sp
			.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp
			.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setLayout(new BorderLayout());
		add(sp);
	    } else
		pane.setText(text);

	    // if the checkbox already exist, remove it
	    if (checkbox != null)
		remove(checkbox);

	    if (askToContinue) {
		String prompt = IADBResourceGetter
			.getString("install_older_version");
		// A fresh unchecked checkbox is added on each call, and only when a newer version is
		// installed.
		checkbox = new JCheckBox(prompt, false);
		checkbox.addItemListener(new ItemListener() {
		    public void itemStateChanged(ItemEvent ie) {
			JCheckBox cb = (JCheckBox) ie.getSource();
			if (!cb.isSelected())
			    sp.requestFocusInWindow();
			// checkbox: false=disable next button,
			// true=enable next button
			gui.setNextButtonEnabled(cb.isSelected());
			// Writes the choice to $INSTALL_OLDER_VERSION$ at once, which
			// getInstallToNewerVersionText reads.
			ccv.setInstallOlderVersion(cb.isSelected());
		    }
		});
		add(checkbox, BorderLayout.SOUTH);
	    }

	    return true;
	} else
	    return false;

    }

    /**
     * Resets the choice each time the panel is shown. Clearing a checked box fires the listener,
     * which also stores false.
     */
    public void panelIsDisplayed() {
	if (askToContinue && checkbox != null) {
	    // By default, this checkbox is unchecked -- don't install older
	    // version
	    checkbox.setSelected(false);
	    sp.requestFocusInWindow();
	    // by default, disable the next button until the check box is
	    // selected
	    gui.setNextButtonEnabled(false);
	} else {
	    // With only the existing-content text, Next stays usable.
	    gui.setNextButtonEnabled(true);
	}

    }

}
