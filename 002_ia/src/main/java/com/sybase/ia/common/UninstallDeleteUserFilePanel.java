package com.sybase.ia.common;

import com.sybase.ia.IALog;
import com.sybase.ia.common.lang.CommonResourceGetter;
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

/*----------------------------------------------------------------------
// DESCRIPTION:
// This is the UI class for delete user files panel in UN.
// It depends on UninstallDeleteUserFile class to find and delete 
// user files
//---------------------------------------------------------------------*/
public class UninstallDeleteUserFilePanel extends CustomCodePanel
{
	// hold the files infomation to be displayed
	private StringBuffer wholeText = new StringBuffer("");
	// a string array of file info
	private String text[] = null;
	// hold the text for display
	private JTextPane descriptionPane = null;
	private JTextPane pane = null;
	// check box to confirm deleting user files
	private JCheckBox checkbox = null;
    private GUIAccess gui = null;
    // instance of UninstallDeleteUserFile class
    private UninstallDeleteUserFile userFiles = null;
    private IALog iaLog = null;
    private CustomError error = null;
    // if entered to this panel
    private boolean hasEntered = false;
    String NEWLINE = System.getProperty("line.separator");

	/**
	 * The title and all panel strings come from CommonResourceGetter keys, so they follow its
	 * locale lookup.
	 */
	public String getTitle() 
	{
		return CommonResourceGetter.getString("delete_user_files");
	}
	
	public boolean setupUI(CustomCodePanelProxy proxy)
	{
		// The error service and iaLog are set up before anything else because the catch block
		// below logs through iaLog.
		error = (CustomError)proxy.getService(com.zerog.ia.api.pub.CustomError.class);
		iaLog = new IALog(error);
		boolean shouldUse = false;
		
		try {
			userFiles = new UninstallDeleteUserFile(proxy, iaLog);
			// When files cannot be deleted and the panel has never been displayed, no list is
			// built and the method returns false.
			if(userFiles.canDeleteFiles() || hasEntered)
			{
				text = userFiles.filesInSybase();
				// Once the panel has been displayed it stays in use, even if the list is now
				// empty.
				if(hasEntered || text.length > 0)
				{
					shouldUse = true;
				}

				wholeText = new StringBuffer("");
				Runtime.getRuntime().gc();
	
			    if(text.length > 0){
			    	// totalMemory is sampled once, so every check below compares current free
			    	// memory against the heap size at the start.
			    	long totalMemory = Runtime.getRuntime().totalMemory(); 
			    	long freeMemory = 0; 

					// free memory is checked only after the first 5000 rows
					int checkMemory = 5000;
			    	for(int i = 0; i < text.length; i++) {
			    		wholeText.append("<li>" + text[i] + "</li>" + NEWLINE);
			    		
			    		if( i > checkMemory ){
			    			// Multiplying by 100 before the integer division gives a whole
			    			// percentage. For example, 50 MB free of 200 MB gives 5,000 / 200 =
			    			// 25, which is under 30, so the list is cut at this row.
			    			freeMemory = Runtime.getRuntime().freeMemory() * 100L; 
			    			if(freeMemory / totalMemory < 30L)
			    			{
			    				// less than 30% free memory left, so truncate the string to display
				    			iaLog.log(IALog.DEBUG, "UninstallDeleteUserFilePanel.setupUI(): Low on memory, truncate list on row number " + i);
				    			// These three ellipsis items mark where the list was cut.
				    			wholeText.append("<li>.....</li>");
				    			wholeText.append("<li>..</li>");
				    			wholeText.append("<li>...</li>");

				    			Runtime.getRuntime().gc();
								break;
			    			}
			    			else
			    			{
			    				checkMemory = 5000;
			    			}
			    		}
			    	}
				    
					// This logs the whole HTML list, which can be as long as the file list.
					iaLog.log(IALog.DEBUG, "UninstallDeleteUserFilePanel.setupUI(): User files are: " + wholeText.toString() );
			    }
			}

			if(!shouldUse)
			{
				// nothing to show, so this panel is not used
				iaLog.log(IALog.DEBUG, "UninstallDeleteUserFilePanel: We can not delete user files.");
				return shouldUse;
			}

		}
		catch(Exception e)
		{
			// After an exception the panel is still built below, but shouldUse stays false.
			iaLog.log(IALog.ERROR, "UninstallDeleteUserFilePanel: " + e.toString());
		}
	    
		
		if (gui == null)
		{
			gui = (GUIAccess)proxy.getService(com.zerog.ia.api.pub.GUIAccess.class);
		}
		
	    String checkboxTitle;
		// The components are built only on the first call. Later calls only replace the list text.
		if (pane == null)
		{
			String descriptionString = CommonResourceGetter.getString("delete_user_files_description");


			// read-only, transparent description
			descriptionPane = new JTextPane();
			descriptionPane.setEditable(false);
			descriptionPane.setOpaque(false);
			descriptionPane.setText(descriptionString + "\n");

			// 	 set pane
			pane = new JTextPane();
			pane.setEditable(false);

			// the file list is built as HTML list items
			pane.setContentType("text/html");
			pane.setText(wholeText.toString());
			JScrollPane scroll = new JScrollPane(pane);
			scroll.setFocusable(true);
			scroll.setOpaque(false);
			scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

			checkboxTitle = CommonResourceGetter.getString("delete_user_files_panel");
			checkbox = new JCheckBox(checkboxTitle);
			checkbox.setOpaque(false);
			checkbox.addItemListener( new ItemListener() 
					{
						public void itemStateChanged(ItemEvent ie) 
						{
							JCheckBox check = (JCheckBox)ie.getSource();
							// This reads the userFiles field, so it always acts on the instance
							// created by the most recent setupUI call.
							userFiles.setDeleteUserFiles(check.isSelected());
						}
					}
			);
			
			setLayout(new BorderLayout());
			add(descriptionPane, BorderLayout.NORTH);
			add(scroll);
			add(checkbox, BorderLayout.SOUTH);
		}
		else
		{
			pane.setText(wholeText.toString());
		}
		return shouldUse;
	}
	
	public void panelIsDisplayed()
	{
		hasEntered = true;
		// The box is cleared on every display. It is disabled when there is no list to confirm.
		checkbox.setSelected(false);
		
		if(wholeText.length() == 0)
		{
			checkbox.setEnabled(false);
		}
		else
		{
			checkbox.setEnabled(true);
		}
	}
	
	public boolean okToContinue()
	{
		if(checkbox.isSelected())
		{
			// A failed delete is only logged at DEBUG level, and the user may still continue.
			if(!userFiles.deleteFiles())
			{
				// Failed to delete user files
				String errorWarning = CommonResourceGetter.getString("delete_user_files_error");
				iaLog.log(IALog.DEBUG, "UninstallDeleteUserFilePanel: " + errorWarning);
			}
		}
		else
		{
			userFiles.setDeleteUserFiles(false);
		}
		
		// This panel never blocks moving on.
		return true;
	}
}
