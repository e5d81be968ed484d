package com.sybase.ia.common.ui;

import com.sybase.ia.common.lang.CommonResourceGetter;

import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class can be used to display a component with a label, a text filed,
 * and a browser button to pick a file. 
 * 
 * It also maintains as to whether to pick a file or a directory.
 */


public class SwingFileInputLine extends SwingGenericInputLine implements ActionListener
{      
    /**
     * Only the six-argument constructor sets this. The type stays FILE_TYPE even in directory
     * mode, so the shared accessors treat both modes alike.
     */
    boolean isDirectory = false;
   
    /**
     * The fields are filled in before initComponent because it reads them. The implicit super()
     * call has already made the panel non-opaque.
     */
    public SwingFileInputLine(String labelText, String initValue)
    {          
        // Set the text field type.
        type = FILE_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;
        
        initComponent();       
    }
    
    public SwingFileInputLine(String labelText, String initValue, char mnemonic)
    {          
        // Set the text field type.
        type = FILE_TYPE;
        
        this.labelText = labelText;
        this.initValue = initValue;
        this.mnemonic = mnemonic;
        
        initComponent();       
    }
    
    public SwingFileInputLine(String labelText, String initValue, char mnemonic, String tooltip, int inputWidth, boolean isDirectory)
    {  
        // Set the text field type.
        type = FILE_TYPE;
        
        this.labelText = labelText; 
        this.initValue = initValue;
        this.mnemonic = mnemonic;
        this.tooltip = tooltip;      
        this.inputWidth = inputWidth;
        this.isDirectory = isDirectory;
                        
        initComponent();       
    }
    
    /**
     * labelText must be non-null when a mnemonic is given, because the mnemonic check changes its
     * case. The browse button is added last so it sits to the right of the field.
     */
    private void initComponent()
    {  
        // Create the text field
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
            // Example: the label "Path" with mnemonic 'x' becomes "Path (x)". The stored labelText
            // keeps this suffix.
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
        
        // Append the browse/search button to the label and field.
        String buttonLabel = CommonResourceGetter.getString("browse_button");       
        browseButtonComponent = new JButton(buttonLabel);
        browseButtonComponent.addActionListener(this);            
        
        // layout the components
        setLayout(new FlowLayout(FlowLayout.LEFT));                
        add(labelComponent);
        add(textFieldComponent);
        add(browseButtonComponent);
    }
    
    public void actionPerformed(ActionEvent event)
    {    
        if(event.getSource() == browseButtonComponent)
        {
            // Get the current path string noted in the text field. If it's empty or null then just use 
            // the initial value that was passed into the component.
            String currentPathString = textFieldComponent.getText();
            
            // An empty field falls back to initValue, which must then be non-null because
            // File(String) rejects null.
            if(currentPathString == null || currentPathString.length() == 0)
            {
                currentPathString = initValue;
            }
            
            // Create the file object from the pathname.
            File currentPath = new File(currentPathString);
            
            // Create the file chooser and set it to the current path.
            JFileChooser fileChooser = new JFileChooser();

            if(isDirectory)
            {
                fileChooser.setCurrentDirectory(currentPath);
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }   
            else
            {
                // Preselecting the file opens the chooser in its parent folder with the name
                // already filled in.
                fileChooser.setSelectedFile(currentPath);
            }
            
            // The title drops the " (x)" suffix so only the plain label shows.
            fileChooser.setDialogTitle(stripMnenomicsFromLabel(labelText));         
            
            // Get the approved choice.
            int returnValue = fileChooser.showOpenDialog(this);
            
            // Cancel or error leaves the field text unchanged.
            if(returnValue == JFileChooser.APPROVE_OPTION)
            {
                if(textFieldComponent != null)
                {    
                    textFieldComponent.setText(fileChooser.getSelectedFile().getAbsolutePath());
                }
            }        
            
        }
    }
        
}
