package com.sybase.ia.common.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/*----------------------------------------------------------------------
// DESCRIPTION:
// This class implements a combo box. If selectionList is null,
// the combo box starts empty.
//---------------------------------------------------------------------*/
public class SwingComboInputLine extends SwingGenericInputLine
{
	String[] selectionList = null;
	
    // This is the constructor. 
    public SwingComboInputLine(String labelSt, String initVal, String[] selection) {
		// Shared fields inherited from SwingGenericInputLine are set before initComponent reads
		// them.
		type = COMBO_TYPE;
		
		labelText = labelSt;
		initValue = initVal; 
		selectionList = selection;
		initComponent();
    }

    // This is the constructor. 
    public SwingComboInputLine(String labelSt, String initVal, String[] selection, char mn) {
		type = COMBO_TYPE;
		
		labelText = labelSt;
		initValue = initVal; 
		selectionList = selection;
		mnemonic = mn;
		initComponent();
    }
	
    // This is the constructor. 
    public SwingComboInputLine(String labelSt, String initVal, String[] selection, char mn, String ttip, int width) {
		type = COMBO_TYPE;
		
		labelText = labelSt;
		initValue = initVal; 
		selectionList = selection;
		mnemonic = mn;
		tooltip = ttip;
		// Only this constructor sets inputWidth. The others use the inherited value.
		inputWidth = width;
		initComponent();
    }
	
    // Assign to the plugin the name and the attributes of all the 
    // generic component used to display information. 
    private void initComponent() {
    	// With a null list the box starts empty and has nothing to select.
    	if ( selectionList == null )
    	{
    		comboBoxComponent = new JComboBox();
    	}
    	else
		    comboBoxComponent = new JComboBox( selectionList );

		// On a non-editable JComboBox, a value missing from the list is ignored. A non-empty list
		// then keeps its first entry selected.
		comboBoxComponent.setSelectedItem(initValue);
		
		// This make the behavior of the combo box same 
		// as the one of the text component. 
		comboBoxComponent.setBackground(SystemColor.text);
		comboBoxComponent.setForeground(SystemColor.textText);
		
		comboBoxComponent.getEditor().getEditorComponent().setBackground(SystemColor.textText);
		comboBoxComponent.getEditor().getEditorComponent().setForeground(SystemColor.text);

	    Dimension dim = comboBoxComponent.getSize();
	    dim.width = inputWidth;
	    comboBoxComponent.setSize(dim);

		// A null tooltip leaves the box without one.
		if (tooltip != null)
		    comboBoxComponent.setToolTipText(tooltip);
		
		// Append the mnemonic unless the label 
		// already contains it
		if (!labelHasMnenomics(labelText, mnemonic) )
			labelText = appendMnenomicsToLabel(labelText, mnemonic);
	
		labelComponent = new JLabel( labelText);
		// A mnemonic of 0 means none. Only then is the label bound to the combo box.
		if (mnemonic != 0)
		{
			labelComponent.setLabelFor(comboBoxComponent);
			labelComponent.setDisplayedMnemonic(mnemonic);
		}
		setLayout( new FlowLayout( FlowLayout.LEFT ) ); 

		// The label is added before the combo box, so it appears to its left.
		add (labelComponent);
		add (comboBoxComponent);
    }

}
