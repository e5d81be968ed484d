package com.sybase.ia.common.ui;

import java.awt.FlowLayout;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

/**
 * This class can be used to display a component with a label, and a text filed. 
 * This field is a password.
 */
public class SwingPasswordInputLine extends SwingGenericInputLine
{            
    /**
     * The type must be PASSWORD_TYPE so the shared accessors use passwordFieldComponent.
     * textFieldComponent stays null in this class.
     */
    public SwingPasswordInputLine(String labelText, String initValue)
    {          
        // Set the text field type.
        type = PASSWORD_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;
        
        initComponent();           
    }
    
    public SwingPasswordInputLine(String labelText, String initValue, char mnemonic)
    {          
        // Set the text field type.
        type = PASSWORD_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;      
        this.mnemonic = mnemonic;
        
        initComponent();           
    }
    
    public SwingPasswordInputLine(String labelText, String initValue, char mnemonic, String tooltip, int inputWidth)
    {             
        // Set the text field type.
        type = PASSWORD_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;      
        this.mnemonic = mnemonic;
        this.tooltip = tooltip;
        this.inputWidth = inputWidth;
                                
        initComponent();        
    }
    
    private void initComponent()
    {   
        // initValue is shown masked and is also kept as a String in initValue. getValue rebuilds
        // the entered text as a String.
        passwordFieldComponent = new JPasswordField(initValue, inputWidth); 
       
        // Add a color to the background of the text of the input lines so they stand out.
        passwordFieldComponent.setBackground(SystemColor.text);
        passwordFieldComponent.setForeground(SystemColor.textText);    
        
        if(tooltip != null)
        {
            passwordFieldComponent.setToolTipText(tooltip);
        }
        
        // Append the mnemonics to the label and create the label component. Also
        // trap the case if the label has letters contained in the mnemonics 
        // character.
        if(!labelHasMnenomics(labelText, mnemonic))
        {
            // Same rule as the other lines: a mnemonic not found in the label, in either case, is
            // added as " (x)".
            labelText = appendMnenomicsToLabel(labelText, mnemonic);         
        }
        
        labelComponent = new JLabel(labelText);
        
        // Again if the menemonic character is contained in the labelText
        // then set the mnemonic without any additional stuff like ( ).
        if(mnemonic != '\0')
        {
            // The mnemonic moves focus to the password field.
            labelComponent.setLabelFor(passwordFieldComponent);
            labelComponent.setDisplayedMnemonic(mnemonic);                  
        }
      
        // layout the components
        setLayout(new FlowLayout(FlowLayout.LEFT));                
        add(labelComponent);
        add(passwordFieldComponent);
    }    
}
