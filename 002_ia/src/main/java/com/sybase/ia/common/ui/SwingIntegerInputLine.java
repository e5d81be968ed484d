package com.sybase.ia.common.ui;

import com.sybase.ia.common.lang.CommonResourceGetter;

import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class can be used to display a component with a label, and a text filed. 
 * This field input is an integer.
 */
public class SwingIntegerInputLine extends SwingGenericInputLine implements FocusListener
{
    // range of the integer, validated in the field
    int minValue = Integer.MIN_VALUE;
    /**
     * The full int range is the default. Only the seven-argument constructor or the setters narrow
     * it.
     */
    int maxValue = Integer.MAX_VALUE;
    /**
     * Set true at construction only when initValue is empty. Otherwise a blank field is refused
     * when focus leaves it.
     */
    boolean allowNull = false;
    
    public SwingIntegerInputLine(String labelText, String initValue)
    {          
        // Set the text field type.
        type = INT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;       
        
        initComponent();           
    }
    
    public SwingIntegerInputLine(String labelText, String initValue, char mnemonic)
    {          
        // Set the text field type.
        type = INT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;  
        this.mnemonic = mnemonic;  
        
        initComponent();           
    }
    
    public SwingIntegerInputLine(String labelText, String initValue, char mnemonic, String tooltip)
    {          
        // Set the text field type.
        type = INT_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;   
        this.mnemonic = mnemonic;
        this.tooltip = tooltip;
        
        initComponent();           
    }
    
    /**
     * minValue must not exceed maxValue, or every non-blank value fails the range check.
     */
    public SwingIntegerInputLine(String labelText, String initValue, char mnemonic, String tooltip, int inputWidth, int minValue, int maxValue)
    {    
        // Set the text field type.
        type = INT_TYPE;
        
        this.labelText = labelText; 
        this.initValue = initValue;
        this.mnemonic = mnemonic;
        this.tooltip = tooltip;
        this.inputWidth = inputWidth;
        this.minValue = minValue;
        this.maxValue = maxValue;
                                
        initComponent();       
    }
    
    private void initComponent()
    {        
        // initValue must be non-null here, because its length is read.
        if(initValue.length() == 0)
        {
            allowNull = true;
        }
        
        // setAllowNull casts the field back to WholeNumberField, so this field type must be kept.
        textFieldComponent = new WholeNumberField(allowNull, initValue, inputWidth);  
        // Validation runs when focus leaves the field, not on each key.
        textFieldComponent.addFocusListener(this);
       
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
            labelText = appendMnenomicsToLabel(labelText, mnemonic);         
        }
        
        labelComponent = new JLabel(labelText);
        
        // Again if the menemonic character is contained in the labelText
        // then set the mnemonic without any additional stuff like ( ).
        if(mnemonic != '\0')
        {
            labelComponent.setLabelFor(textFieldComponent);
            labelComponent.setDisplayedMnemonic(mnemonic);                  
        }
        
        // layout the components
        setLayout(new FlowLayout(FlowLayout.LEFT));                
        add(labelComponent);
        add(textFieldComponent);
    }   
    
    /**
     * Required by FocusListener. Nothing is checked when focus arrives.
     */
    public void focusGained(FocusEvent event)
    {
       
    }
    
    public void focusLost(FocusEvent event)
    {
        // A blank value that is not allowed is reset to "0", which also replaces initValue. An
        // out-of-range or unparsable value only shows a message and stays in the field. Example:
        // with a range of 1 to 100, "150" shows the range message and remains. "3000000000"
        // overflows int and shows "integer_error" instead.
        if(event.getSource() == textFieldComponent)      
        {
            // Get the text value in the text field.
            String givenValue = textFieldComponent.getText();
            
            int value = 0;
            
            try
            {
                // If the number is blank, then it's not a problem.
                if(givenValue.length() == 0)
                {
                    // If it is not allowed to be blank and allow null is false, 
                    // then it is a problem.
                    if(!allowNull)
                    {
                        // Put up the dialog message.
                        JOptionPane.showMessageDialog(this, 
                            CommonResourceGetter.getFormatted("integer_range_error", new Object[] {stripMnenomicsFromLabel(labelText), new Integer(minValue), new Integer(maxValue)}), 
                            CommonResourceGetter.getString("integer_range_error_title"), 
                            JOptionPane.ERROR_MESSAGE);   
                            
                            // Set the default value to 0.
                            setValue("0");  
                    }
                }
                else
                {
                   // Parse the integer.
                    value = Integer.parseInt(givenValue);
                    
                    // If the value is out of range, then there is an error.                   
                    if(!((minValue <= value && value <= maxValue)))
                    {
                        // Put up the dialog message.
                        JOptionPane.showMessageDialog(this, 
                            CommonResourceGetter.getFormatted("integer_range_error", new Object[] {stripMnenomicsFromLabel(labelText), new Integer(minValue), new Integer(maxValue)}), 
                            CommonResourceGetter.getString("integer_range_error_title"), 
                            JOptionPane.ERROR_MESSAGE);      
                    }                                        
                }
            }
            catch(NumberFormatException e)
            {
                // Put up the dialog message.
                JOptionPane.showMessageDialog(this, 
                    CommonResourceGetter.getString("integer_error", stripMnenomicsFromLabel(labelText)), 
                    CommonResourceGetter.getString("integer_error_title"), 
                    JOptionPane.ERROR_MESSAGE);       
            }            
        }
    }
    
    public void setMaxValue(int maxValue)
    {
        // The new bounds apply from the next focus loss. The current text is not checked again.
        this.maxValue = maxValue;
    }
    
    public int getMaxValue()
    {
        return maxValue;
    }
    
    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }    
        
    public int getMinValue()
    {
        return minValue;
    }    
    
    public void setAllowNull(boolean allowNull)
    {
        // Passed on to the field so that both use the same setting.
        this.allowNull = allowNull;
        
        if(textFieldComponent != null)
        {
            ((WholeNumberField)textFieldComponent).setAllowNull(this.allowNull);  
        }
    }    
        
    public boolean getAllowNull()
    {
        return allowNull;    
    }    
}
