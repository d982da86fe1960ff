/*
 * Holds static fonts and a button factory, so all windows share one look.
 */
package com.caldedex.NonStopShop.ui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;

/**
 * Fonts and buttons shared by the windows.
 */
public class Style {
    public static final Font TEXT_FONT = new Font("SansSerif", Font.PLAIN, 18);
    public static final Font HEADER_FONT = new Font("SansSerif", Font.BOLD, 20);

    public static JButton createButton(String text, Color background, Color foreground) {
        JButton button = new JButton(text);
        button.setBackground(background);
        button.setForeground(foreground);
        button.setFont(TEXT_FONT);
        // No focus rectangle is drawn around the text of these buttons.
        button.setFocusPainted(false);
        return button;
    }
}
