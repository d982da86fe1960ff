/*
 * Draws a filled, anti-aliased rounded rectangle behind its children, so a translucent colour lets
 * the parent show through, including the corners.
 */
package com.caldedex.NonStopShop.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Transparent panel that paints itself as a rounded rectangle of its colour; the colour may have
 * alpha.
 */
public class RoundedPanel extends JPanel {
    private final int cornerRadius;
    private final Color backgroundColor;

    public RoundedPanel(int cornerRadius, Color backgroundColor) {
        this.cornerRadius = cornerRadius;
        this.backgroundColor = backgroundColor;
        // Without this, Swing would fill the whole rectangle, corners included, with the plain
        // background first.
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Drawing on a copy keeps the hint and colour off the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(backgroundColor);
        g2.fillRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius);
        g2.dispose();
        super.paintComponent(g);
    }
}
