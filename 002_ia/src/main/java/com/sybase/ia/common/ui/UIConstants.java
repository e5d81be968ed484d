/*
 * Shared colours, fonts and layout spacing, kept as public static fields that are not final, so
 * any caller may reassign them; each is computed once when the class loads.
 */
package com.sybase.ia.common.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.UIManager;

/**
 * Application specific defines.
 */
public abstract class UIConstants
{
    // Application colors, fonts, and layout.
    public static Color SYB_BACKGROUND_COLOR = new Color(230,230,204);
    public static Color SYB_FOREGROUND_COLOR = Color.BLACK;
    public static Color SYB_BUTTON_BACKGROUND_COLOR = SystemColor.control;
    public static Color SYB_BUTTON_FOREGROUND_COLOR = SystemColor.controlText;
    public static Color SYB_BORDER_COLOR = SystemColor.controlHighlight;
    /**
     * Taken from the look and feel in place at class load; UIManager returns null if the key is
     * absent.
     */
    public static Color SYB_TEXT_HIGHLIGHT_COLOR = UIManager.getColor("textHighlight");

    /**
     * Dialog is a Java logical font name that the runtime maps to a platform font.
     */
    public static Font SYB_TITLE_FONT = new Font("Dialog", Font.BOLD, 20);
    public static Font SYB_HEADING_FONT = new Font("Dialog", Font.BOLD, 16);
    public static Font SYB_SUB_HEADING_FONT = new Font("Dialog", Font.BOLD, 12);
    public static Font SYB_STANDARD_FONT = new Font("Dialog", Font.PLAIN, 12);

    // the space between the two column gui layout
    public static int SYB_COLUMN_LAYOUT_SPACING = 20;
}
