package com.sybase.ia.common.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * This panel is used to place multiple input lines together. By using a grid
 * bag layout, they can be added one on top of the other. This will provide
 * consistency in terms of their layout and aligning with panels and dialog
 * boxes.
 *
 * A list of the possible supporting subclasses are:
 *  text field       : general line containing text or integer data
 *  password field   : has asterisks
 *  file field       : has file option name to select a file
 *  directory field  : has option to select a directory by a search dialog
 *  combo box        : a list of values
 */
public class SwingMultiInputPanel extends JPanel
{   
    // The array of input lines
    protected SwingGenericInputLine [] inputLines = null;
    
    /**
     * Construct a multi-input panel with a single input line.
     */
    public SwingMultiInputPanel(SwingGenericInputLine inputLine)
    {      
        // Create the wrapper array first.
        inputLines = new SwingGenericInputLine [1];
        // A single line is wrapped in an array so that initComponent has only one path.
        inputLines[0] = inputLine;

        initComponent();   
    }
    
    /**
     * Construct a multi-input panel w/ a list of input lines
     */
    public SwingMultiInputPanel(SwingGenericInputLine [] inputLines)
    {    
        // The given array itself is kept. Lines are added once, in initComponent, so later changes
        // to the array do not change the layout.
        this.inputLines = inputLines;        
        initComponent();           
    }

    /**
     * This initializes the components by laying them out one on top of
     * the other. It used a Grid Bag Layout.
     */
    private void initComponent()
    {       
        this.setLayout(new GridBagLayout());
        GridBagConstraints gridConstraints = new GridBagConstraints();
        
        // Each line gets its own row in one column. Zero weights keep each line at its preferred
        // size, and NORTHWEST pins it to the top left.
        for(int i = 0; i < inputLines.length; i++)
        {
            gridConstraints.gridx = 0;
            gridConstraints.gridy = i; // Set the row/list based on the for loop count.
            gridConstraints.gridheight = 1;
            
            gridConstraints.weighty = 0.0;
            gridConstraints.weightx = 0.0;
            
            gridConstraints.anchor = GridBagConstraints.NORTHWEST;
            
            // Add it to the layout.            
            this.add(inputLines[i], gridConstraints);
        }
        
        // The glue takes all the extra space so the input lines stay at the top left.
        gridConstraints.weighty = 1.0;
        // gridx and gridy keep their last values from the loop. The weights of 1.0 let the glue
        // take all the spare space.
        gridConstraints.weightx = 1.0;
        
        this.add(Box.createVerticalGlue(), gridConstraints);
    }      
}
