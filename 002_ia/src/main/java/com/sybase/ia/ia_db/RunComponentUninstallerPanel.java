/*
 * Shows the component uninstall in the GUI as a read-only text area of worker messages above a
 * progress bar. setupUI builds the widgets. panelIsDisplayed hides the navigation buttons and
 * starts a new worker thread, which writes text and percentages through this panel. The worker
 * then either advances the installer or restores the buttons so the user can choose.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;

import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RunComponentUninstallerPanel extends CustomCodePanel implements RunComponentUninstallerInterface {

	IALog iaLog = null;
	GUIAccess gui = null;

	JTextArea area = null;
	JScrollPane sp = null;
	JProgressBar bar = null;
	JScrollBar vbar = null;

	/**
	 * setup components in GUI
	 */
	public boolean setupUI(CustomCodePanelProxy customCodePanelProxy) 
	{
		iaLog = new IALog((CustomError) customCodePanelProxy.getService(CustomError.class));
		gui = (GUIAccess) customCodePanelProxy.getService(GUIAccess.class);

		area = new JTextArea();
	    area.setEditable(false);

	    bar = new JProgressBar();
	    bar.setStringPainted(true);

	    setLayout(new BorderLayout());
	    
	    sp = new JScrollPane(area);
	    sp.setOpaque(false);
	    sp.setFocusable(true);
	    sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    vbar = sp.getVerticalScrollBar();

	    add(sp);
	    add(bar, BorderLayout.SOUTH);
	    
		return true;
	}

	public void panelIsDisplayed() 
	{
		sp.requestFocusInWindow();
		
		// Navigation stays hidden until the worker ends, and showBackNext restores it on failure.
		gui.setNextButtonEnabled(false);
		gui.setNextButtonVisible(false);
		gui.setPreviousButtonEnabled(false);
		gui.setPreviousButtonVisible(false);

		new RunComponentUninstaller(customCodePanelProxy, iaLog, this).start();
	}

	public void appendDescription(String v_text) {
		area.append(v_text);
		// keep scrolling to the end only while the view is near the bottom.
		boolean isScrollEnd = (vbar.getValue() + vbar.getVisibleAmount() + 20) >= vbar.getMaximum();
		// Example: value 480, visible 100 and maximum 590 give 600 >= 590, so the caret jumps to
		// the end; the 20-unit slack allows for a view just above the bottom.
		if (isScrollEnd) {
		    area.setCaretPosition(area.getDocument().getLength());
		}
	}

	public void setProgressPercentage(int v_progress) {
		// The worker adds 100 divided by the product count each step, so with 3 products the bar
		// stops at 99.
		bar.setValue(v_progress);
	}

	public void goNext() {
		gui.goNext();
	}

	public void showBackNext() {
		gui.setNextButtonEnabled(true);
		gui.setNextButtonVisible(true);
		gui.setPreviousButtonEnabled(true);
		gui.setPreviousButtonVisible(true);
	}
}
