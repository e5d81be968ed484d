/*
 * Swing panel that shows the dependency warning, or failing that the install-by warning, as
 * read-only HTML in a scrolling text pane.
 */
package com.sybase.ia.ia_db;

import com.sybase.ia.IALog;
import com.sybase.ia.ia_db.lang.IADBResourceGetter;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

public class CheckDependencyPanel extends CustomCodePanel {
	
	String text = "";
	
	JTextPane pane = null;
	
	GUIAccess gui = null;

	IALog iaLog = null;
	
	@Override
	public String getTitle() {
		return IADBResourceGetter.getString("checkdependency_title");
	}

	@Override
	public boolean setupUI(CustomCodePanelProxy proxy) {
		
		// The text is recomputed on every call; returning false skips the panel when both texts
		// are empty.
		iaLog = new IALog( (CustomError)proxy.getService(CustomError.class) );
		
		CheckDependency cdUtil = new CheckDependency(proxy, iaLog);
		
		text = cdUtil.getDependencyText();
		if( text == null || text.length() == 0 ) {
			text = cdUtil.getInstallByText();
			if( text == null || text.length() == 0 ) {
				return false;
			}
		}
		
		if( gui == null ) {
			gui = (GUIAccess)proxy.getService(GUIAccess.class);
		}
		
		// The pane and its scroll pane are built and added once; later calls only replace the
		// text, so the panel never gets a second scroll pane.
		if( pane == null ) {
			pane = new JTextPane();
			pane.setEditable(false);
			// HTML content type so the br and li markup that CheckDependency emits in GUI mode
			// renders as a list.
			pane.setContentType("text/html");
			pane.setText(text);
			JScrollPane scroll = new JScrollPane(pane);
			scroll.setOpaque(false);
			scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			
			setLayout(new BorderLayout());
			add(scroll);
		}
		else {
			pane.setText(text);
		}
		
		return true;
	}
}
