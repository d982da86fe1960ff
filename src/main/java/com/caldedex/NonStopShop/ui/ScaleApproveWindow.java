/*
 * Asks whether a product placed on the scale should be bought. The frame has two states on a
 * null-layout rounded panel: a compact wait message, and a full view with tare, product weight,
 * price per kilogram, total price and two buttons. setVisible always resets to the wait state, and
 * showValues switches to the full view and refreshes the figures. Both state changes are queued on
 * the event thread and run in call order, so a caller shows the window first and then pushes scale
 * readings. Button clicks notify the registered listeners and then hide the window.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;
import com.caldedex.NonStopShop.ui.listeners.ScaleApproveWindowListener;

import java.awt.Color;
import java.awt.geom.RoundRectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.springframework.stereotype.Component;

/**
 * Window to ask if a product should be purchased after it was put on the scale
 */
@Component
public class ScaleApproveWindow extends JFrame {

    private final JLabel titleLabel;

    // UI components
    private final JTextPane waitText = new JTextPane();
    private final JTextPane tareValue = new JTextPane();
    private final JTextPane tareValueText = new JTextPane();
    private final JTextPane productWeightValue = new JTextPane();
    private final JTextPane productWeightText = new JTextPane();
    private final JTextPane basePrice = new JTextPane();
    private final JTextPane basePriceText = new JTextPane();
    private final JTextPane productPrice = new JTextPane();
    private final JTextPane productPriceText = new JTextPane();

    private final JButton cancelButton;
    private final JButton approveButton;

    /**
     * This flag is true while the full value view is on screen. showValues uses it to add the
     * components only once per display, and showWaitMessage clears it.
     */
    private boolean showingValues = false;

    /**
     * Listeners are called in registration order on each button click.
     */
    private final List<ScaleApproveWindowListener> listeners = new ArrayList<>();

    private final Translator translator;

    public ScaleApproveWindow(final Translator translator) {

        this.translator = translator;

        // Root pane with rounded border
        RoundedPanel panel = new RoundedPanel(20, new Color(0,0,0, 0.2f));
        // With no layout manager, every component is placed by the absolute bounds set in
        // setComponentBounds.
        panel.setLayout(null);

        titleLabel = new JLabel(translator.get("scale_approve.title"));
        titleLabel.setFont(Style.HEADER_FONT);
        titleLabel.setBounds(20, 10, 700, 20);

        // Create a SimpleAttributeSet to right align the label text
        SimpleAttributeSet textAttributes = new SimpleAttributeSet();
        // Labels are right aligned in their 200-pixel column, so they end next to the values that
        // start at x 220.
        StyleConstants.setAlignment(textAttributes, StyleConstants.ALIGN_RIGHT); // Right align
        StyleConstants.setFontFamily(textAttributes, "SansSerif");
        StyleConstants.setFontSize(textAttributes, 20);

        // create a SimpleAttributeSet to left align the values
        SimpleAttributeSet scaleValueAttributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(scaleValueAttributes, StyleConstants.ALIGN_LEFT); // Left align
        StyleConstants.setFontFamily(scaleValueAttributes, "SansSerif");
        StyleConstants.setFontSize(scaleValueAttributes, 52);

        // create a SimpleAttributeSet to center align the text
        SimpleAttributeSet waitTextAttributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(waitTextAttributes, StyleConstants.ALIGN_CENTER); // Center align
        StyleConstants.setFontFamily(waitTextAttributes, "SansSerif");
        StyleConstants.setFontSize(waitTextAttributes, 20);

        waitText.setText(translator.get("scale_approve.wait"));

        configureTextPane(waitText, waitTextAttributes);
        configureTextPane(tareValueText, textAttributes);
        configureTextPane(tareValue, scaleValueAttributes);
        configureTextPane(productWeightText, textAttributes);
        configureTextPane(productWeightValue, scaleValueAttributes);
        configureTextPane(basePriceText, textAttributes);
        configureTextPane(basePrice, scaleValueAttributes);
        configureTextPane(productPriceText, textAttributes);
        configureTextPane(productPrice, scaleValueAttributes);

        // Cancel button
        cancelButton = Style.createButton(translator.get("scale_approve.dont_buy"), new Color(220, 220, 220), Color.BLACK);
        // Declining notifies the listeners before hiding, and hiding resets the window to its wait
        // state for the next product.
        cancelButton.addActionListener(e -> {
            listeners.forEach(ScaleApproveWindowListener::onScaleDeny);
            setVisible(false);
        });
        // Submit button
        approveButton = Style.createButton(translator.get("scale_approve.dont_buy"), new Color(220, 220, 220), Color.BLACK);
        approveButton.addActionListener(e -> {
            listeners.forEach(ScaleApproveWindowListener::onScaleApprove);
            setVisible(false);
        });

        // Add components to the panel
        panel.add(waitText);
        setComponentBounds();

        // Configure the frame
        configureFrame(panel);

        // Apply rounded corners to the window shape later on the event thread
        SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20)));
    }

    private void configureTextPane(JTextPane textPane, SimpleAttributeSet attributes) {
        textPane.setParagraphAttributes(attributes, true);
        textPane.setEditable(false);
        textPane.setOpaque(false);
    }

    /**
     * Labels sit at x 20 and values at x 220, and the value rows run from y 40 down to y 300. The
     * buttons sit at y 320, inside the 390-pixel height that the full view sets.
     */
    private void setComponentBounds() {
        titleLabel.setBounds(20, 10, 700, 20);
        waitText.setBounds(15,20,550,50);
        tareValueText.setBounds(20, 56, 200, 30);
        tareValue.setBounds(220, 40, 210, 70);

        productWeightText.setBounds(20, 116, 200, 30);
        productWeightValue.setBounds(220, 100, 210, 70);

        basePriceText.setBounds(20, 186, 200, 50);
        basePrice.setBounds(220, 170, 350, 70);

        productPriceText.setBounds(20, 246, 200, 50);
        productPrice.setBounds(220, 230, 350, 70);

        cancelButton.setBounds(75, 320, 200, 40);
        approveButton.setBounds(285, 320, 200, 40);
    }

    /**
     * Configure the frame's properties.
     */
    private void configureFrame(RoundedPanel panel) {
        setContentPane(panel);
        // This initial size is replaced by 580 by 70 whenever the window is shown, because
        // setVisible queues the wait state.
        setSize(560, 225);
        setUndecorated(true); // Remove default window decorations
        getContentPane().setBackground(new Color(0, 0, 0, 0)); // Transparent background
        setAlwaysOnTop(true);
        setLocationRelativeTo(null); // Center the window on the screen
    }

    public void addListener(ScaleApproveWindowListener listener) {
        this.listeners.add(listener);
    }

    /**
     * JFrame.remove and add act on the content pane, so this swaps the panel's children back to
     * just the wait text. Removing a component that is not present has no effect, so the reset
     * works from either state.
     */
    private void showWaitMessage() {
        SwingUtilities.invokeLater(() -> {
            remove(titleLabel);
            remove(tareValue);
            remove(tareValueText);
            remove(productWeightValue);
            remove(productWeightText);
            remove(basePriceText);
            remove(basePrice);
            remove(productPriceText);
            remove(productPrice);
            remove(approveButton);
            remove(cancelButton);
            waitText.setText(translator.get("scale_approve.wait"));
            add(waitText);
            setSize(580,70);
            // The window shape is reset in a second queued task after the resize, so it picks up
            // the new 580 by 70 size.
            SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20)));
            revalidate();
            repaint();
            showingValues = false;
        });
    }

    /**
     * The first call after a reset builds the full view, and later calls only update the figures.
     * newScaleValue is only checked for being negative; the displayed weight and price come from
     * the product itself.
     */
    public void showValues(final PurchaseProduct product, int newScaleValue) {
        SwingUtilities.invokeLater(() -> {
            if(!showingValues) {
                remove(waitText);
                titleLabel.setText(translator.get("scale_approve.title"));
                add(titleLabel);
                tareValueText.setText(translator.get("scale_approve.tare_value") + ": ");
                add(tareValueText);
                add(tareValue);
                productWeightText.setText(translator.get("scale_approve.product_weight") + ": ");
                add(productWeightText);
                add(productWeightValue);
                basePriceText.setText(translator.get("scale_approve.base_price") + ": ");
                add(basePriceText);
                add(basePrice);
                productPriceText.setText(translator.get("scale_approve.product_price") + ": ");
                add(productPriceText);
                add(productPrice);
                approveButton.setText(translator.get("scale_approve.buy"));
                add(approveButton);
                cancelButton.setText(translator.get("scale_approve.dont_buy"));
                add(cancelButton);
                showingValues = true;
                setSize(560,390);
                SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20)));
            }
            // Formatters for price and weight
            NumberFormat priceFormatter = new DecimalFormat("#0.00");
            NumberFormat weightFormatter = new DecimalFormat("#0.000");
            // DecimalFormat follows the default locale, so the separator may be a comma. For
            // example, a price per kilogram of 12.5 shows as 12.50 followed by the
            // euro-per-kilogram suffix.
            basePrice.setText(priceFormatter.format(product.getPricePerKg()) + "€/kg");
            // The tare is divided by 1000 and shown as kilograms with three decimals, so 250
            // becomes 0.250kg.
            tareValue.setText(weightFormatter.format((double) product.getTareValue() / 1000) + "kg");
            // scale value is ok
            if(newScaleValue >= 0 && product.scaleValueIsValid()) {
                approveButton.setEnabled(true);
                add(approveButton);
                productWeightValue.setText(weightFormatter.format((double) product.getActualWeight() / 1000) + "kg");
                productPrice.setText(priceFormatter.format(product.getPrice()) + "€");
            } else {
                productWeightValue.setText("---");
                productPrice.setText("---");
                approveButton.setEnabled(false);
                remove(approveButton);
            }
            revalidate();
            setLocationRelativeTo(null);
            repaint();
        });
    }

    @Override
    public void setVisible(boolean b) {
        // Every call, whether showing or hiding, queues the reset to the wait state, so each
        // opening starts with the wait text. A showValues call queued before setVisible(true)
        // would be overwritten by this reset.
        showWaitMessage();
        super.setVisible(b);
    }
}
