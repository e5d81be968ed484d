package com.sybase.ia.common.ui;

import java.awt.FlowLayout;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class can be used to display a component with a label, and a text filed. 
 * This field input is all text, open filed.
 */
public class SwingTextInputLine extends SwingGenericInputLine
{    
    /**
     * Fields are set before initComponent because it reads them. TEXT_TYPE makes the shared
     * accessors use textFieldComponent.
     */
    public SwingTextInputLine(String labelText, String initValue)
    {          
        // Set the text field type.
        type = TEXT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;
        
        initComponent();           
    }
    
    public SwingTextInputLine(String labelText, String initValue, char mnemonic)
    {          
        // Set the text field type.
        type = TEXT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;      
        this.mnemonic = mnemonic;
        
        initComponent();           
    }
    
    public SwingTextInputLine(String labelText, String initValue, char mnemonic, String tooltip, int inputWidth)
    {             
        // Set the text field type.
        type = TEXT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;      
        this.mnemonic = mnemonic;
        this.tooltip = tooltip;
        this.inputWidth = inputWidth;
                                
        initComponent();        
    }
    
    private void initComponent()
    {  
        // Any text is accepted. Unlike the integer line, nothing is checked when focus leaves the
        // field.
        textFieldComponent = new JTextField(initValue, inputWidth); 
       
        // Add a color to the background of the text of the input lines so they stand out.
        textFieldComponent.setBackground(SystemColor.text);
        textFieldComponent.setForeground(SystemColor.textText);    
        
        if(tooltip != null)
        {
            textFieldComponent.setToolTipText(tooltip);
        }
        
        // Append the mnemonics to the label and create the label component. Also
        // trap the case if the label has letters contained in the mnemonics 
        // character.
        if(!labelHasMnenomics(labelText, mnemonic))
        {
            // Example: "Host" with mnemonic 'x' becomes "Host (x)". With 'h' it stays "Host",
            // since either case counts.
            labelText = appendMnenomicsToLabel(labelText, mnemonic);         
        }
        
        labelComponent = new JLabel(labelText);
        
        // Again if the menemonic character is contained in the labelText
        // then set the mnemonic without any additional stuff like ( ).
        if(mnemonic != '\0')
        {
            // Done only when a mnemonic was given. '\0' means none.
            labelComponent.setLabelFor(textFieldComponent);
            labelComponent.setDisplayedMnemonic(mnemonic);                  
        }
       
        // layout the components
        setLayout(new FlowLayout(FlowLayout.LEFT));                
        add(labelComponent);
        add(textFieldComponent); 
    }   
}
