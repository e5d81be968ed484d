package com.sybase.ia.common.ui;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class can be used to get input from a subclass type gui component.
 *
 * A list of the possible supporting subclasses are:
 *  text field       : general line containing text or integer data
 *  password field   : has asterisks
 *  file field       : has file option name to select a file
 *  directory field  : has option to select a directory by a search dialog
 *  combo box        : a list of values
 */
public class SwingGenericInputLine extends JPanel
{
    // has a label and a text field
    public static final int TEXT_TYPE = 0;
    // has a label and a text field
    public static final int INT_TYPE = 1;
    // has a label and password field
    public static final int PASSWORD_TYPE = 2;
    // has a label and configuration option name and can select a file
    public static final int FILE_TYPE = 3;
    // has a label and configuration option name and can select a directory
    public static final int DIR_TYPE = 4;
    // has a label, configuration option name and a combo box
    public static final int COMBO_TYPE = 5;
    // has a label, and a checkbox
    public static final int CHECKBOX_TYPE = 6;

    // small text, file, or directory field size
    public static final int FIELD_SIZE_SMALL = 5;
    // medium text, file, directory, or password field size
    public static final int FIELD_SIZE_MEDIUM = 15;
    // large text, file, or directory field size
    public static final int FIELD_SIZE_LARGE = 25;

    // Protected objects for the subclass to use
    //  label component
    protected JLabel labelComponent = null;
    //  button component to help browse
    protected JButton browseButtonComponent = null;
    // text field component
    protected JTextField textFieldComponent = null;
    // password field
    protected JPasswordField passwordFieldComponent = null;
    // combo box component
    protected JComboBox comboBoxComponent = null;
    // checkbox component
    protected JCheckBox checkBoxComponent = null;
    // initial configuration value
    protected String initValue = null;
    // label text
    protected String labelText = "";

    // mnemonic character
    protected char mnemonic = '\0'; // no mnemonic
    // tooltip
    protected String tooltip = null;
    // type of component
    protected int type = TEXT_TYPE;
    // input width
    protected int inputWidth = FIELD_SIZE_MEDIUM;

    /**
     * Package-private, so only classes in this package can subclass it. Non-opaque so the parent's
     * background shows around the label and field. Subclasses set type and the matching component,
     * and the shared accessors below switch on type to pick it. If they don't match, the accessors
     * fall back to the stored fields.
     */
    SwingGenericInputLine()
    {
        setOpaque(false);
    }

    // Helper functions that assist in creating a standard menmonic type naming used for labels
    // that tie the components with labels and mnemonics.

    /**
     * Gets whether the label with the corresponding mnemonic character is contained 
     * within the label text that contains that mnemonic character.
     */
    public static boolean labelHasMnenomics(String label, char mnemonic)
    {
        // If the mnemonics character is null then return false.
        if(mnemonic == Character.MIN_VALUE)
        {
            // Character.MIN_VALUE is '\0', the same "no mnemonic" marker used elsewhere, so the
            // label is not checked and may be null in this case.
            return false;
        }
               
        boolean hasMnemonics = false;
        
        // Both cases are searched so either case of the mnemonic matches: 'p' and 'P' both match
        // "Path". The label must be non-null here.
        String lowerCaseLabel = label.toLowerCase();
        String upperCaseLabel = label.toUpperCase();
                
        // If the mnemonic character is contained in the label, then return true.                 
        if(lowerCaseLabel.indexOf(mnemonic) >= 0 || upperCaseLabel.indexOf(mnemonic) >= 0)
        {
            hasMnemonics = true;
        }
            
        return hasMnemonics;
    }
    
    /**
     * Append a menmonic character to the end of a label, e.g, Label (M).
     */
    public static String appendMnenomicsToLabel(String labelText, char mnemonic)
    {
        // If there is no mnemonic, there is nothing to append.
        if(mnemonic == Character.MIN_VALUE)
        {
            return labelText;
        }
                
        // Adds four characters (a space, '(', the mnemonic and ')'), which is exactly what
        // stripMnenomicsFromLabel removes. Example: "Port" with 'x' gives "Port (x)".
        labelText = labelText + " (" + mnemonic + ")";      
       
        return labelText;
    }   
    
    /**
     * Strip the mnemonic of a label if it exist, e.g., Label (M) -> Label.
     */
    public static String stripMnenomicsFromLabel(String label)
    {           
        // The result is trimmed even when no suffix is found. A null label throws here.
        label = label.trim();        
        int length = label.length();
    
        // Label is too small to have mnemonics so return.
        if(length < 4)
        {
            // The suffix alone, "(x)", is three characters, so anything shorter than four is
            // returned as it is.
            return label;
        }
    
        // -3 before end is '(' - 1 before end is ')'
        if(label.charAt(length - 3) == '(' && label.charAt(length - 1) == ')')
        {
            // Removes the last four characters, assuming a space comes before '('. Example: "Port
            // (x)" has length 8, with '(' at 5 and ')' at 7, which gives "Port". Any label ending
            // in a one-character parenthesis loses that ending too.
            label = label.substring(0, length - 4);
        }
        
        return label;
    }    

    /**
     * Setter for the JLabel.
     */
    public void setLabelText(String labelText)
    {
        // Null is ignored. The new text is used as given, with no mnemonic suffix appended.
        if(labelText == null)
        {
            return;
        }
        else
        {
            this.labelText = labelText;

            // Only set it on the component itself if the component exists.
            if(labelComponent != null)
            {
                labelComponent.setText(labelText);
            }
        }
    }

    public String getLabelText()
    {
        // The stored text may carry the " (x)" suffix, so callers get the plain label.
        return stripMnenomicsFromLabel(labelText);
    }
    
    /**
     * Setter for the menmonic.
     */
    public void setMnenomics(char mnemonic)
    {
        // Stored even when the label does not exist yet. With '\0' only the field changes, and the
        // label keeps whatever mnemonic it already displays. Unlike the constructors, this adds no
        // " (x)" suffix to the label text.
        this.mnemonic = mnemonic;
        
        if(this.mnemonic != Character.MIN_VALUE && labelComponent != null)
        {
            switch(type)
            {            
                case TEXT_TYPE:
                case INT_TYPE:
                // For file and directory lines the mnemonic moves focus to the text field, not the
                // browse button.
                case FILE_TYPE:
                case DIR_TYPE:
                    if(textFieldComponent != null)
                    {
                        // Set the label for the component and its mnemonic.
                        labelComponent.setLabelFor(textFieldComponent);  
                    }
                    
                break;
                
                case PASSWORD_TYPE:
                    if(passwordFieldComponent != null)
                    {
                        // Set the label for the component and its mnemonic.
                        labelComponent.setLabelFor(passwordFieldComponent);  
                    }
                    
                break;
                
                case COMBO_TYPE:
                    if(comboBoxComponent != null)
                    {
                        // Set the label for the component and its mnemonic.
                        labelComponent.setLabelFor(comboBoxComponent);  
                    }
                    
                break;
                
                case CHECKBOX_TYPE:
                    if(checkBoxComponent != null)
                    {
                        // Set the label for the component and its mnemonic.
                        labelComponent.setLabelFor(checkBoxComponent);  
                    }
                    
                break;
                
                default:
                break;
            }
            
            labelComponent.setDisplayedMnemonic(this.mnemonic);           
        }
    }

    public char getMnenomics()
    {
        // Once the label exists, its displayed mnemonic wins over the stored field. A label that
        // was never given one returns 0, which is '\0'.
        if(labelComponent != null)
        {
            return (char) labelComponent.getDisplayedMnemonic();
        }
        else
        {
            return mnemonic;
        }
    }

    /**
     *  Set the tooltip
     */
    public void setToolTip(String tooltip)
    {
        // Stored before the null test, but a null tooltip is not passed to the component. The
        // component keeps its old text, and getToolTip still returns it.
        this.tooltip = tooltip;      
        
        if(this.tooltip == null)
        {
            return;
        }    
        
        switch(type)
        {            
            case TEXT_TYPE:
            case INT_TYPE:
            case FILE_TYPE:
            case DIR_TYPE:
                if(textFieldComponent != null)
                {
                    textFieldComponent.setToolTipText(this.tooltip);
                }                
            break;
                
            case PASSWORD_TYPE:
                if(passwordFieldComponent != null)
                {                 
                    passwordFieldComponent.setToolTipText(this.tooltip);
                }    
            break;
                
            case COMBO_TYPE:
                if(comboBoxComponent != null)
                {                    
                     comboBoxComponent.setToolTipText(this.tooltip);
                }    
            break;
                
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {
                     checkBoxComponent.setToolTipText(this.tooltip);
                }    
            break;
                
            default:
            break;        
        }      
    }

    public String getToolTip()
    {
        // The component's tooltip wins. The stored field is returned only when the component is
        // missing or the type is unknown.
        String tooltip = this.tooltip;      
 
        switch(type)
        {            
            case TEXT_TYPE:
            case INT_TYPE:
            case FILE_TYPE:
            case DIR_TYPE:
                if(textFieldComponent != null)
                {
                  tooltip = textFieldComponent.getToolTipText();
                }                
            break;
                
            case PASSWORD_TYPE:
                if(passwordFieldComponent != null)
                {                 
                    tooltip = passwordFieldComponent.getToolTipText();
                }    
            break;
                
            case COMBO_TYPE:
                if(comboBoxComponent != null)
                {                    
                    tooltip = comboBoxComponent.getToolTipText();
                }    
            break;
                
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {
                    tooltip = checkBoxComponent.getToolTipText();
                }    
            break;
                
            default:
            break;        
        }               
        return tooltip;
    }

    /**
     * Set the value in the text component
     */
    public void setValue(String initValue)
    {
        // Null leaves both the stored value and the component unchanged. Otherwise initValue is
        // replaced too, and it is the fallback for the file browser and for getValue.
        if(initValue == null)
        {
            return;
        }
        
        // Set the init config value.
        this.initValue = initValue;
        
        // Set the value in the text component.
        switch(type)
        {            
            case TEXT_TYPE:
            case INT_TYPE:
            case FILE_TYPE:
            case DIR_TYPE:
                if(textFieldComponent != null)
                {
                    textFieldComponent.setText(initValue);
                }                
            break;
                
            case PASSWORD_TYPE:
                if(passwordFieldComponent != null)
                {
                    passwordFieldComponent.setText(initValue);
                }    
            break;
                
            case COMBO_TYPE:
                if(comboBoxComponent != null)
                {
                    // For a non-editable combo box, a value that is not in its list leaves the
                    // selection as it was.
                    comboBoxComponent.setSelectedItem(initValue);
                }    
            break;
                
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {
                    // Only "true", in any letter case, checks the box. Any other text unchecks it.
                    boolean checkBoxValue = Boolean.parseBoolean(initValue);
                    checkBoxComponent.setSelected(checkBoxValue);
                }    
            break;
                
            default:
            break;        
        } 
    }

    /**
     * Gets the value of the text component
     */
    public String getValue()
    {
        // The stored value is returned only when the component is missing or the type is unknown.
        String initValue = this.initValue;
        
        // Get the value from the input component.
        switch(type)
        {            
            case TEXT_TYPE:
            case INT_TYPE:
            case FILE_TYPE:
            case DIR_TYPE:
                if(textFieldComponent != null) 
                {
                    initValue = textFieldComponent.getText();
                }              
            break;
                
            case PASSWORD_TYPE:
                if(passwordFieldComponent != null)
                {                    
                    char[] charPassword = passwordFieldComponent.getPassword();   
                    // The password is turned into an ordinary String here.
                    initValue = new String(charPassword);
                }    
            break;
                
            case COMBO_TYPE:
                if(comboBoxComponent != null)
                {
                    // The cast assumes the combo box holds Strings. With nothing selected this
                    // gives null.
                    initValue = (String) comboBoxComponent.getSelectedItem();
                }    
            break;
                
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {
                    initValue = String.valueOf(checkBoxComponent.isSelected());
                }    
            break;
                
            default:
            break;        
        } 
        
        return initValue;
    }
    
    /**
     * Set the value in the integer text component
     */
    public void setIntValue(int initValue)
    {
        // Set the value in the text component.
        switch(type)
        {            
            // Only integer lines accept this, and any other type ignores the call. The stored
            // value changes only when the field exists.
            case INT_TYPE:
                if(textFieldComponent != null)
                {
                    // Set the value in the text component and save the value.
                    this.initValue = String.valueOf(initValue);
                    textFieldComponent.setText(this.initValue);
                }                
            break;       
                
            default:
            break;        
        } 
    }

    /**
     * Gets the int value of the text component
     */
    public int getIntValue()
    {
        // Get the value from the text component.
        switch(type)
        {            
            case INT_TYPE:
                if(textFieldComponent != null)
                {
                    try
                    {
                        // Empty or non-numeric text goes to the catch, which prints a stack trace
                        // and falls through to -1.
                        return Integer.parseInt(textFieldComponent.getText());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }              
            break;
                               
            default:
            break;        
        } 
        
        // A line holding "-1" also returns -1, so this value alone cannot mark a failure. Other
        // types always get -1.
        return -1;
    }

    /**
     * Set the value in the checkbox component
     */
    public void setBooleanValue(boolean initValue)
    {
        // Set the value in the checkbox component.
        switch(type)
        {            
            
            // Only checkbox lines react. The stored value becomes "true" or "false" so that
            // getValue's fallback agrees.
            case CHECKBOX_TYPE:
                 if(checkBoxComponent != null)
                 {
                    // Save the value and set it in the checkbox component.
                    this.initValue = String.valueOf(initValue);
                    checkBoxComponent.setSelected(initValue);
                 }                
            break;
                               
            default:
            break;        
        } 
    }

    /**
     * Gets the boolean value of the checkbox component
     */
    public boolean getBooleanValue()
    {
        // Get the value from the checkbox component.
        switch(type)
        {               
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {
                    return checkBoxComponent.isSelected();
                }              
            break;
                               
            default:
            break;        
        } 
        
        // Non-checkbox types, or a missing checkbox, always give false.
        return false;
    }


    /**
     * Setter for the input width of the text field
     */
    public void setInputWidth(int inputWidth)
    {
        // Components read inputWidth only in initComponent during construction, so a change here
        // does not resize an existing field.
        this.inputWidth = inputWidth;
    }    
    
    public int getInputWidth()
    {
        return inputWidth;
    }    

    
    /**
     * Gets the label component for use in other objects.
     */
    public JLabel getLabelComponent()
    {
        return labelComponent;
    }
    
    /**
     * Gets the input component for use in other objects.
     */
    public JComponent getInputComponent()
    {
       // Returns the component that holds the value, never the label or the browse button. An
       // unknown type gives null.
       JComponent inputComponent = null; 
       
       if(type == TEXT_TYPE || type == INT_TYPE || type == FILE_TYPE || type == DIR_TYPE)
       {
           inputComponent = textFieldComponent;
       }
       else if(type == PASSWORD_TYPE)
       {
           inputComponent = passwordFieldComponent;
       }  
       else if(type == COMBO_TYPE)
       {
           inputComponent = comboBoxComponent;
       }  
       else if(type == CHECKBOX_TYPE)
       {
           inputComponent = checkBoxComponent;
       }     
                
       return inputComponent;
    }    

    /**
    * Overrides the setEnabled method to enable or disable all members of the component.
    */
    public void setEnabled(boolean enabled)
    {                        
        // The label must exist, because it is used without a null check. The panel's own enabled
        // flag stays unchanged because super.setEnabled is not called.
        labelComponent.setEnabled(enabled);
 
        switch(type)
        {            
            case TEXT_TYPE:
            case INT_TYPE:
                if(textFieldComponent != null)
                {                  
                    textFieldComponent.setEnabled(enabled); 
                }                
            break;
                
            case PASSWORD_TYPE:
                if(passwordFieldComponent != null)
                {                  
                    passwordFieldComponent.setEnabled(enabled); 
                }    
            break;
                
            // File and directory lines also toggle the browse button, so a disabled line cannot
            // open the chooser.
            case FILE_TYPE:
            case DIR_TYPE:
                if(textFieldComponent != null)
                {                  
                    textFieldComponent.setEnabled(enabled); 
                }   
                if(browseButtonComponent != null)
                {                  
                    browseButtonComponent.setEnabled(enabled);
                }                  
            break;
                
            case COMBO_TYPE:
                if(comboBoxComponent != null)
                {                  
                    comboBoxComponent.setEnabled(enabled);
                }    
            break;
                
            case CHECKBOX_TYPE:
                if(checkBoxComponent != null)
                {                  
                    checkBoxComponent.setEnabled(enabled);
                }    
            break;
                
            default:
            break;        
        } 
    }    
}
