package com.sybase.ia.common.ui;

import java.awt.FlowLayout;
import java.awt.SystemColor;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/*----------------------------------------------------------------------
// DESCRIPTION:
// This class implements a checkbox.
//---------------------------------------------------------------------*/
public class SwingCheckboxInputLine extends SwingGenericInputLine
{
	
    // This is the constructor. 
    public SwingCheckboxInputLine(String labelSt, boolean initVal) {
		// type, labelText, initValue, mnemonic and tooltip are inherited from
		// SwingGenericInputLine and must be set before initComponent reads them.
		type = CHECKBOX_TYPE;
		
		labelText = labelSt;
		// initValue is a String, so the flag is stored as "true" or "false" and parsed back in
		// initComponent.
		initValue = Boolean.toString(initVal); 
		initComponent();
    }
	
    // This is the constructor. 
    public SwingCheckboxInputLine(String labelSt, boolean initVal, char mn) {
		type = CHECKBOX_TYPE;
		
		labelText = labelSt;
		initValue = Boolean.toString(initVal);
		mnemonic = mn;
		initComponent();
    }
	
    // This is the constructor. 
    public SwingCheckboxInputLine(String labelSt, boolean initVal, char mn, String ttip) {
		type = CHECKBOX_TYPE;
		
		labelText = labelSt;
		initValue = Boolean.toString(initVal);
		mnemonic = mn;
		tooltip = ttip;
		initComponent();
    }
	
    // Assign to the plugin the name and the attributes of all the 
    // generic component used to display information. 
    private void initComponent() {
		boolean value = Boolean.parseBoolean(initValue);
	
		checkBoxComponent = new JCheckBox();
		checkBoxComponent.setSelected( value );
		
		// This make the behavior of the checkbox same 
		// as the one of the text component. 
		checkBoxComponent.setBackground(SystemColor.text);
		checkBoxComponent.setForeground(SystemColor.textText);
		
		// A null tooltip leaves the box without one.
		if (tooltip != null)
		    checkBoxComponent.setToolTipText(tooltip);
		
		// Append the mnemonic unless the label 
		// already contains it
		if (!labelHasMnenomics(labelText, mnemonic) )
			labelText = appendMnenomicsToLabel(labelText, mnemonic);
	
		labelComponent = new JLabel( labelText);
		// A mnemonic of 0 means none. Only then is the label bound, so pressing the mnemonic moves
		// focus to the box.
		if (mnemonic != 0)
		{
			labelComponent.setLabelFor(checkBoxComponent);
			labelComponent.setDisplayedMnemonic(mnemonic);
		}
		setLayout( new FlowLayout( FlowLayout.LEFT ) ); 

		// The label is added before the box, so it appears to its left.
		add (labelComponent);
		add (checkBoxComponent);
    }
}
