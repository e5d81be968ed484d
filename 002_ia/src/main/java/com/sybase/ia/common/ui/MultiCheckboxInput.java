/*
 * Builds a panel with a title label above a vertical column of check boxes, one per given text,
 * and lets callers read or change each box through its original text. The constructors fill in
 * defaults for whichever of the selection, mnemonic and tooltip arrays the caller leaves out, and
 * all of them hand off to initComponent. The lookup methods walk cbText and cbList side by side.
 * Lookups compare with equals against the text as passed in, not the label shown on screen. With
 * duplicate texts the first match wins, and a null or unknown text gives null, false or no change.
 */
package com.sybase.ia.common.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*----------------------------------------------------------------------
// DESCRIPTION:
// This class implements a multiple check box component (panel).
// This component has a Title, and an array of check boxes that take 
// an array of string for display texts.
// Tooltips that are not given are initialized with empty strings,
// so no tooltip is shown for them.
//---------------------------------------------------------------------*/
public class MultiCheckboxInput extends JPanel { 
	/**
	 * Check boxes, at the same index as their key in cbText.
	 */
	JCheckBox[]		cbList		= null;
	JLabel			titleLabel  = null;
	JPanel			panel	    = null;
    /**
     * The caller's array itself (not a copy), used as the lookup keys.
     */
    String[]		cbText		= null;
    /**
     * Labels actually shown, which may have the mnemonic appended to them.
     */
    String[]		displayCbText	= null;
    
    /**
     * Every box starts unselected and '\0' stands for no mnemonic; a null checkboxText throws here
     * when its length is read.
     */
    public MultiCheckboxInput(String title, String[] checkboxText) {
    	boolean[] selected = new boolean[checkboxText.length];
    	char[]    mnemonic = new char[checkboxText.length];
    	String[]  tooltip = new String[checkboxText.length];
    	for (int i = 0; i < checkboxText.length; i++) {
    		selected[i] = false;
    		mnemonic[i] = '\0';
    		tooltip[i] = new String("");
    	}
    	initComponent(title, checkboxText, selected, mnemonic, tooltip);
    }
    
	/**
	 * selected must have at least as many entries as checkboxText, or initComponent runs past its
	 * end.
	 */
	public MultiCheckboxInput(String title, String[] checkboxText, boolean[] selected) {
    	char[]    mnemonic = new char[checkboxText.length];
    	String[]  tooltip = new String[checkboxText.length];
    	for (int i = 0; i < checkboxText.length; i++) {
    		mnemonic[i] = '\0';
    		tooltip[i] = new String("");
    	}
    	initComponent(title, checkboxText, selected, mnemonic, tooltip);
    }

	/**
	 * mnemonic has the same length rule as selected, and is read without a null check.
	 */
	public MultiCheckboxInput(String title, String[] checkboxText, boolean[] selected, char[] mnemonic) {
    	String[]  tooltip = new String[checkboxText.length];
    	for (int i = 0; i < checkboxText.length; i++) {
    		tooltip[i] = new String("");
    	}
    	initComponent(title, checkboxText, selected, mnemonic, tooltip);
    }

	public MultiCheckboxInput(String title, String[] checkboxText, boolean[] selected, char[] mnemonic, String[] tooltip) {
    	initComponent(title, checkboxText, selected, mnemonic, tooltip);
    }
	
	/**
	 * Returns the box of the first entry equal to text, or null when nothing matches.
	 */
	public JCheckBox getCheckBoxComponent(String text) {
		if (text == null)
			return null;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(text)) {
				return cbList[i];
			}
		}
		return null;
	}
	
	/* re-adds the named check box to the panel, indented by
	 * indent * 20 pixels when indent is not zero
	 */
	public void setIndent(String checkboxText, int indent) {
		if (checkboxText == null)
			return;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(checkboxText)) {
				// Adding a component to a container takes it out of its previous parent, so the
				// box moves to the bottom of the column rather than appearing twice.
				if (indent == 0) {
					panel.add(cbList[i]);
				} else {
					JPanel panelIndent = new JPanel();
					panelIndent.setBackground(UIConstants.SYB_BACKGROUND_COLOR);
					panelIndent.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
					// The strut width grows with the indent; indent 2 puts 40 pixels of blank
					// space before the box.
					panelIndent.add(Box.createHorizontalStrut(indent * 20));
					panelIndent.add(cbList[i]);
					panel.add(panelIndent);
				}
				return;
			}
		}
	}
	
	public boolean isSelected(String checkboxText) {
		if (checkboxText == null)
			return false;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(checkboxText)) {
				return cbList[i].isSelected();
			}
		}
		return false;
	}
	
	public void setSelected(String checkboxText, boolean selected) {
		if (checkboxText == null)
			return;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(checkboxText)) {
				cbList[i].setSelected(selected);
				return;
			}
		}
	}
	
	public boolean isEnabled(String checkboxText) {
		if (checkboxText == null)
			return false;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(checkboxText)) {
				return cbList[i].isEnabled();
			}
		}
		return false;
	}
	
	public void setEnabled(String checkboxText, boolean enabled) {
		if (checkboxText == null)
			return;
		for (int i = 0; i < cbText.length; i++) {
			if (cbText[i].equals(checkboxText)) {
				cbList[i].setEnabled(enabled);
				return;
			}
		}
	}

	private void initComponent(String title, String[] checkboxText, boolean[] selected, char[] mnemonic, String[] tooltip) {
		this.panel = new JPanel();
		this.panel.setBackground(UIConstants.SYB_BACKGROUND_COLOR);
		
        // The inner column stacks boxes in array order, and the outer BorderLayout puts the title
        // north and the column in the center.
        this.panel.setLayout(new BoxLayout(this.panel, BoxLayout.Y_AXIS));
        setLayout(new BorderLayout());
        titleLabel = new JLabel(title);
        add(titleLabel, BorderLayout.NORTH);
	    cbList = new JCheckBox[checkboxText.length];
	    cbText	 = checkboxText;
	    displayCbText = new String[checkboxText.length];
		
	    for (int i = 0; i < checkboxText.length; i++) {
	    	displayCbText[i] = checkboxText[i];
	    	// The decorated text goes only to the label, while cbText keeps the plain text so
	    	// lookups still match.
	    	if (!SwingGenericInputLine.labelHasMnenomics(checkboxText[i], mnemonic[i])) {
	    		displayCbText[i] = SwingGenericInputLine.appendMnenomicsToLabel(checkboxText[i], mnemonic[i]);
	    	}
	    	cbList[i] = new JCheckBox(displayCbText[i], selected[i]);
	    	// A null or empty tooltip leaves the box with no tooltip at all.
	    	if ((tooltip[i] != null) && (tooltip[i].length() != 0))
	    	    cbList[i].setToolTipText(tooltip[i]);
			// A '\0' mnemonic sets no keyboard shortcut.
			if (mnemonic[i] != 0) {
				cbList[i].setMnemonic(mnemonic[i]);
			}
	    	cbList[i].setBackground(UIConstants.SYB_BACKGROUND_COLOR);
	        this.panel.add(cbList[i]);
	    }
	    add(this.panel, BorderLayout.CENTER);
	}    
}
