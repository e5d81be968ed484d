package com.sybase.ia.common.ui;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A simple extension to {@code JTextField} that restricts its contents
 * to digits only.
 */
// The "length" limit and "allowNull" flag are set through the constructors:
//     public WholeNumberField(boolean v_IsAllowNull, String v_InitValue);
//     public WholeNumberField(boolean v_IsAllowNull, String v_InitValue, int v_NumberOfColumn);
//     public WholeNumberField(boolean v_IsAllowNull, String v_InitValue, int v_NumberOfColumn, int v_MaxLength);
public class WholeNumberField extends JTextField {
    
    /**
     * The constructors set toolkit and integerFormatter before calling setText, because the
     * overridden setText uses both.
     */
    private Toolkit toolkit;
    // for checking legal number via "parse()" method;
    private NumberFormat integerFormatter;
    // for limit length of input.
    private int length = Integer.MAX_VALUE;
    // this field is NOT null, unless allowNull is TRUE (!).
    private boolean allowNull = false;
    
    /**
     * Constructs a {@code WholeNumberField} object with the
     * specified default text.
     * @param v_IsAllowNull whether an empty value is accepted
     * @param v_InitValue the default value of the component
     */
    public WholeNumberField(boolean v_IsAllowNull, String v_InitValue) {
        toolkit = Toolkit.getDefaultToolkit();
        integerFormatter = NumberFormat.getNumberInstance();
        // parse() stops at the first non-digit and throws only when the text does not start with a
        // number.
        integerFormatter.setParseIntegerOnly(true);
        allowNull = v_IsAllowNull;
        setText(v_InitValue);
    }
    
    /**
     * Constructs a {@code WholeNumberField} object with the
     * specified default text and number of columns.
     * @param v_IsAllowNull whether an empty value is accepted
     * @param v_InitValue the default value of the component
     * @param v_NumberOfColumn the number of columns
     */
    public WholeNumberField(boolean v_IsAllowNull, String v_InitValue, int v_NumberOfColumn) {
        super(v_NumberOfColumn);
        toolkit = Toolkit.getDefaultToolkit();
        integerFormatter = NumberFormat.getNumberInstance();
        integerFormatter.setParseIntegerOnly(true);
        allowNull = v_IsAllowNull;
        setText(v_InitValue);
    }
    
    
    // same as above, additionally limits the length of the input.
    public WholeNumberField(boolean v_IsAllowNull, String v_InitValue, int v_NumberOfColumn, int v_MaxLength) {
        super(v_NumberOfColumn);
        toolkit = Toolkit.getDefaultToolkit();
        integerFormatter = NumberFormat.getNumberInstance();
        integerFormatter.setParseIntegerOnly(true);
        allowNull = v_IsAllowNull;
        setText(v_InitValue);
        // This is set after setText, so the initial value is inserted while the limit is still
        // Integer.MAX_VALUE.
        length = v_MaxLength;
    }
    
    /**
     * Invalid text only causes a beep here; the raw text is always returned either way.
     */
    @Override
    public String getText() {
        try {
            // an empty field is accepted when allowNull is set.
            if (allowNull == false || super.getText().length() != 0)
                integerFormatter.parse(super.getText());
        } catch (ParseException exception) {
            toolkit.beep();
        }
        return super.getText();
    }
    
    // override setText(), so setText() does not get incorrect data.
    @Override
    public void setText(String v_InitValue) 
    {
        // A null value is treated as empty. If allowNull is false, the empty value fails to parse,
        // beeps, and the current text is left unchanged.
        if (v_InitValue == null) v_InitValue = "";
        try {
            // an empty value is accepted when allowNull is set.
            if (allowNull == false || (v_InitValue != null && v_InitValue.length() != 0))
                integerFormatter.parse(v_InitValue);
            // This is reached only when the value parsed or an empty value is allowed; on a parse
            // failure the old text remains.
            super.setText(v_InitValue);
        } catch (ParseException exception) {     
            toolkit.beep();
        }
    }
    
    public void setAllowNull(boolean v_IsAllowNull) {
        allowNull = v_IsAllowNull;
    }
    
    public boolean getAllowNull() {
        return allowNull;
    }
    
    @Override
    public Document createDefaultModel() {
        // JTextField builds its model through this method, so every instance gets the
        // digit-filtering document.
        return new WholeNumberDocument();
    }
    
    protected class WholeNumberDocument extends
        PlainDocument {
        
        @Override
        public void insertString(int offset, String str, AttributeSet attrSet)
            throws BadLocationException {
            // beep if got exceed the maximum string length.
            if (getLength() > length) {
                toolkit.beep();
                return;
            }
            
            char[] numericInput = str.toCharArray();
            char[] validInput = new char[numericInput.length];
            
            int index = 0;
            
            // Non-digits are dropped with one beep each, and digits keep their order, e.g. "1a2"
            // inserts "12" after one beep.
            for (int i = 0; i < validInput.length; i++) {
                if (Character.isDigit(numericInput[i])) {
                    validInput[index++] = numericInput[i];
                } else {
                    toolkit.beep();
                }
            }
            
            // The whole insertion is refused rather than truncated, e.g. with a limit of 5 and 3
            // characters present, pasting "123" inserts nothing.
            if (getLength() + index > length) {
                toolkit.beep();
                return;
            }
            super.insertString(offset, new String(validInput, 0, index), attrSet);
        }
        
    }
}
