/*
 * Builds a panel holding an optional title, then a group of radio buttons where only one can be
 * selected at a time, each optionally followed by an icon and a wrapped description. The
 * constructors default whichever arrays are left out, and all of them call initComponent, which
 * lays out everything in a GridBagLayout and fills the parallel arrays that the other methods use.
 * Callers find, select, enable or re-add a button by its original text, using equals against
 * radioText. getSelected turns the group's state back into that text. With duplicate texts,
 * lookups act on the first match.
 */
package com.sybase.ia.common.ui;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/*----------------------------------------------------------------------
//
// Title:
// RadioButtonInput.java -- 
//
// DESCRIPTION:
// This class implements a radio button component (panel).
// This component has a Title, and an array of radio buttons that take 
// an array of string for value choices.
// The Title label is only shown when the title is not empty.
// Each radio button may have an icon and a description below it.
//---------------------------------------------------------------------*/

public class RadioButtonInput extends JPanel
{ 
	/**
	 * Adding every button to this group lets selecting one clear the others.
	 */
	ButtonGroup		buttonGroup	= null;
	JRadioButton[]	radioButton = null;
	/**
	 * Per-button panel for the icon and description; it is put on screen only when it has content.
	 */
	JPanel[]        descPanel   = null;
	JLabel			titleLabel  = null;
    /**
     * The texts as given, used as lookup keys and as the value getSelected returns.
     */
    String[]		radioText		= null;
    /**
     * Labels actually shown, which may have the mnemonic appended to them.
     */
    String[]		displayRadioText		= null;

    /**
     * Preselects the first text, so an empty radioText array throws here at radioText[0].
     */
    public RadioButtonInput( String title, String[] radioText)
    {
    	char[]   mnemonic    = new char[radioText.length];
    	String[] tooltip     = new String[radioText.length];
    	URL[]    iconUrl     = new URL[radioText.length];
    	String[] description = new String[radioText.length];

    	for (int i = 0; i < radioText.length; i++)
    	{
    		mnemonic[i]    = '\0';
    		tooltip[i]	   = new String("");
    		iconUrl[i]     = null;
    		description[i] = new String("");
    	}
    	
    	initComponent(title, radioText, radioText[0], mnemonic, tooltip, iconUrl, description);
    }
    
	/**
	 * If selectionText matches no entry, no button starts selected.
	 */
	public RadioButtonInput( String title, String[] radioText, String selectionText)
    {
    	char[]   mnemonic    = new char[radioText.length];
    	String[] tooltip     = new String[radioText.length];
    	URL[]    iconUrl     = new URL[radioText.length];
    	String[] description = new String[radioText.length];

    	for (int i = 0; i < radioText.length; i++)
    	{
    		mnemonic[i]    = '\0';
    		tooltip[i]	   = new String("");
    		iconUrl[i]     = null;
    		description[i] = new String("");
    	}
    	
    	initComponent(title, radioText, selectionText, mnemonic, tooltip, iconUrl, description);
    }

	/**
	 * mnemonic may be null, and initComponent then skips mnemonics entirely.
	 */
	public RadioButtonInput( String title, String[] radioText, String selectionText, char[] mnemonic)
    {
    	String[] tooltip     = new String[radioText.length];
    	URL[]    iconUrl     = new URL[radioText.length];
    	String[] description = new String[radioText.length];

    	for (int i = 0; i < radioText.length; i++)
    	{
    		tooltip[i]	   = new String("");
    		iconUrl[i]     = null;
    		description[i] = new String("");
    	}
    	
    	initComponent(title, radioText, selectionText, mnemonic, tooltip, iconUrl, description);
    }

	/**
	 * tooltip may be null or hold null or empty entries, which leave buttons without a tooltip.
	 */
	public RadioButtonInput( String title, String[] radioText, String selectionText, char[] mnemonic, String[] tooltip )
    {
    	URL[]    iconUrl     = new URL[radioText.length];
    	String[] description = new String[radioText.length];

    	for (int i = 0; i < radioText.length; i++)
    	{
    		iconUrl[i]     = null;
    		description[i] = new String("");
    	}
    	
    	initComponent(title, radioText, selectionText, mnemonic, tooltip, iconUrl, description);
    }

	/**
	 * iconUrl and description may be null; when they are given, they need an entry for each
	 * button.
	 */
	public RadioButtonInput( String title, String[] radioText, String selectionText, char[] mnemonic, String[] tooltip,
			                 URL[] iconUrl, String[] description)
    {
		initComponent(title, radioText, selectionText, mnemonic, tooltip, iconUrl, description);
    }
	
	/**
	 * Returns the button of the first entry equal to text, or null when nothing matches.
	 */
	public JRadioButton getRadioButtonComponent(String text)
	{
		if (text == null)
		{
			return null;
		}
		for (int i = 0; i < radioText.length; i++)
		{
			if (radioText[i].equals(text))
			{
				return radioButton[i];
			}
		}
		return null;
	}
	
	// re-adds the named radio button to this panel, wrapped in its
	//  own left-aligned panel when indent is not zero
	public void setIndent(String radioButtonText, int indent)
	{
		if (radioButtonText == null)
		{
			return;
		}
		for (int i = 0; i < radioText.length; i++)
		{
			if (radioText[i].equals(radioButtonText))
			{
				// Adding takes the button out of its old place, so it moves to the end of this
				// panel. Its description panel stays in its original row.
				if (indent == 0) {
					add(radioButton[i]);
				} else {
					JPanel panelIndent = new JPanel();
					panelIndent.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
					panelIndent.add(radioButton[i]);
					add(panelIndent);
				}
				
				return;
			}
		}
	}
	
	/**
	 * There is no way to clear the selection here: the group deselects the other buttons, and a
	 * false value is never passed.
	 */
	public void setSelected(String text)
	{
		if (text == null)
		{
			return;
		}
		for (int i = 0; i < radioText.length; i++)
		{
			if (radioText[i].equals(text))
			{
				radioButton[i].setSelected(true);
				return;
			}
		}
	}
	
	/**
	 * Gives "" when no button is selected, which happens when the initial selectionText matched
	 * nothing.
	 */
	public String getSelected()
	{
		String selected = "";
		
		for (int i = 0; i < radioButton.length; i++)
		{
			if (radioButton[i].isSelected()) {
				selected = radioText[i];
				break;
			}
		}
		
		return selected;
	}

	/**
	 * The parameter hides the field, so the field is reached through this.radioText.
	 */
	public boolean isEnabled( String radioText )
	{
		if (radioText == null)
		{
			return false;
		}
		for (int i = 0; i < this.radioText.length; i++)
		{
			if (this.radioText[i].equals(radioText))
			{
				return radioButton[i].isEnabled();
			}
		}
		return false;
	}
	
	public void setEnabled( String radioText, boolean enabled )
	{
		if (radioText == null)
		{
			return;
		}
		for (int i = 0; i < this.radioText.length; i++)
		{
			if (this.radioText[i].equals(radioText))
			{
				radioButton[i].setEnabled(enabled);
				return;
			}
		}
	}

	/**
	 * Applies to every button, with no lookup by text.
	 */
	public void enableAll(boolean enabled) 
	{
		for (int i = 0; i < radioButton.length; i++)
		{
			radioButton[i].setEnabled(enabled);
		}
	}
	
	private void initComponent(String title, String[] radioText, String selectionText, char[] mnemonic, String[] tooltip, URL[] iconUrl, String[] description)
	{	
		// Grid rows: row 0 holds the title and row 1 a blank spacer. Button i goes in row 2i+3 and
		// its description panel in row 2i+4, so i=0 uses rows 3 and 4 and i=1 uses rows 5 and 6.
		// Empty rows take no height.
		setLayout(new GridBagLayout());
		setOpaque(false);
		if ( (title != null) && (title.length() > 0) )
		{
			titleLabel = new JLabel(title);
			titleLabel.setOpaque(false);

			GridBagConstraints gridBagConstraints = new GridBagConstraints();
		    gridBagConstraints.gridx      = 0;
		    gridBagConstraints.gridy      = 0;
		    gridBagConstraints.gridwidth  = GridBagConstraints.REMAINDER;
		    gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints.anchor   = GridBagConstraints.NORTH;

			add(titleLabel, gridBagConstraints); 
			
			// Add blank line
			titleLabel = new JLabel(" ");

			// From here on, titleLabel refers to the blank spacer label, not to the title label.
			gridBagConstraints = new GridBagConstraints();
		    gridBagConstraints.gridx      = 0;
		    gridBagConstraints.gridy      = 1;
		    gridBagConstraints.gridwidth  = GridBagConstraints.REMAINDER;
		    gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints.anchor   = GridBagConstraints.NORTH;

			add(titleLabel, gridBagConstraints); 
		}

	    this.radioText = radioText;
	    radioButton = new JRadioButton[radioText.length];
	    buttonGroup = new ButtonGroup();
	    descPanel   = new JPanel[radioText.length];
	    displayRadioText = new String[radioText.length];

	    for  (int i = 0; i < radioText.length; i++)
	    {	    	
	    	displayRadioText[i] = radioText[i];
	    	// The label is decorated only when mnemonics were given and the label does not already
	    	// contain this one.
	    	if ( mnemonic != null && !SwingGenericInputLine.labelHasMnenomics(radioText[i], mnemonic[i]) )
	    	{
	    		displayRadioText[i] = SwingGenericInputLine.appendMnenomicsToLabel(radioText[i], mnemonic[i]);
	    	}

	    	radioButton[i] = new JRadioButton(displayRadioText[i]);
			radioButton[i].setOpaque(false);
			// A button is marked selected before it joins the group. If several texts match, the
			// group keeps the first selected button added and deselects the later ones.
			if (radioText[i].equals(selectionText)) {
				radioButton[i].setSelected(true);
			}

			buttonGroup.add(radioButton[i]);
	    	if ( tooltip != null )
	    	{
	    		if ( tooltip[i] != null && tooltip[i].length() != 0)
	    		{
	    			radioButton[i].setToolTipText(tooltip[i]);
	    		}
	    	}
	    	
	    	if ( mnemonic != null )
	    	{
	    		if (mnemonic[i] != 0)
	    		{
	    			radioButton[i].setMnemonic(mnemonic[i]);
	    		}
	    	}
	    	
	    	GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    	gridBagConstraints.gridy      = 2*i+3;
	    	gridBagConstraints.gridx      = 0;
	    	gridBagConstraints.gridwidth  = GridBagConstraints.REMAINDER;
	    	gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
	    	gridBagConstraints.anchor   = GridBagConstraints.NORTH;
	    	// weightx 1.0 lets the button's row take up any extra width.
	    	gridBagConstraints.weightx    = 1.0;

	    	add(radioButton[i], gridBagConstraints);

	    	// description panel below the button, with optional icon and text
	    	boolean showPanel = false;

	    	descPanel[i] = new JPanel();
	    	descPanel[i].setLayout(new GridBagLayout());
	    	descPanel[i].setOpaque(false);

	    	if ( iconUrl != null )
	    	{
	    		// An icon is shown only when its URL entry is not null.
	    		if ( iconUrl[i] != null && iconUrl.length > 0 )
	    		{
	    			// Any exception while building the icon is swallowed, so the button just has
	    			// no icon.
	    			try
	    			{
	    				JLabel iconLabel = new JLabel(new ImageIcon(iconUrl[i]));
	    				gridBagConstraints = new GridBagConstraints();
	    			    gridBagConstraints.gridx = 0;
	    			    gridBagConstraints.gridy = 0;
	    			    gridBagConstraints.anchor = GridBagConstraints.NORTH;

	    			    descPanel[i].add(iconLabel, gridBagConstraints);
	    			    showPanel = true;
	    			}
	    			catch (Exception e){
	    			}
	    		}
	    	}

	    	if ( description != null )
	    	{
	    		// The description is a read-only, transparent text area that wraps at word
	    		// boundaries.
	    		if ( description[i] != null && description[i].length() > 0 )
	    		{
	    			JTextArea descTextArea = new JTextArea();
	    			descTextArea.setText(description[i]);
	    			descTextArea.setOpaque(false);
	    			descTextArea.setEditable(false);
	    			descTextArea.setLineWrap(true);
	    			descTextArea.setWrapStyleWord(true);

	    			gridBagConstraints = new GridBagConstraints();
	    			gridBagConstraints.gridx = 0;
	    			gridBagConstraints.gridy = 1;
	    			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    			gridBagConstraints.anchor = GridBagConstraints.NORTH;
	    			gridBagConstraints.fill = GridBagConstraints.BOTH;
	    			gridBagConstraints.weightx = 1.0;
	    			
	    			descPanel[i].add(descTextArea, gridBagConstraints);
	    			showPanel = true;
	    		}
	    	}

	    	// The description panel is added only if an icon or some text was put in it; otherwise
	    	// row 2i+4 stays empty.
	    	if ( showPanel )
	    	{
	    		add(Box.createVerticalStrut(50)); // some natural spacing

	    		gridBagConstraints = new GridBagConstraints();
	    		gridBagConstraints.gridy      = 2*i+4;
	    		gridBagConstraints.gridx      = 0;
	    		gridBagConstraints.gridwidth  = GridBagConstraints.REMAINDER;
	    		gridBagConstraints.fill       = GridBagConstraints.HORIZONTAL;
	    		gridBagConstraints.anchor   = GridBagConstraints.NORTH;
	    		gridBagConstraints.weightx    = 1.0;
	    		
	    		add(descPanel[i], gridBagConstraints);
	    	}
	    }
	    
	    // now add filler to crunch the components to the top
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    // The glue takes all extra height through weighty 1.0, so the rows above stay packed at
	    // the top.
	    gridBagConstraints.weightx = 1.0;
	    gridBagConstraints.weighty = 1.0;
	    
	    add(Box.createVerticalGlue(), gridBagConstraints);
	}
}
