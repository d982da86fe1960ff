/*
 * Builds and immediately shows an undecorated, always-on-top, rounded window that lists the
 * delivered, non-denied products of a purchase with their prices, followed by the passed-in total
 * and a close button. The constructor places every component at fixed coordinates and moves a
 * running y offset down as it goes, so the frame height is only known once all rows are placed.
 * Each weight-priced item gets its own pair of lines, while piece-priced items that share an id
 * are merged into one row with a multiplied price. The button only hides the frame; close() hides
 * and disposes it.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.data.dtos.PriceType;
import com.caldedex.NonStopShop.data.dtos.PurchaseProduct;

import java.awt.Color;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.geom.RoundRectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class SummaryWindow {
    /**
     * Owned by this object; the close button only hides it, so it stays alive until close()
     * disposes it.
     */
    private JFrame _frame = new JFrame();

    public SummaryWindow(List<PurchaseProduct> products, BigDecimal finalAmount, Translator translator) throws HeadlessException {
        var panel = new RoundedPanel(20,new Color(0.0f, 0.0f, 0.0f, 0.2f));
        // With a null layout every child needs explicit setBounds, which is why each pane below
        // gets coordinates before it is added.
        panel.setLayout(null);
        _frame.setContentPane(panel);

        var headerLabel = new JLabel(translator.get("summary.title"));
        headerLabel.setFont(Style.HEADER_FONT);
        headerLabel.setBounds(23,20,700,22);
        panel.add(headerLabel);

        var productNameAttributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(productNameAttributes, StyleConstants.ALIGN_LEFT);
        StyleConstants.setFontFamily(productNameAttributes, "SansSerif");
        StyleConstants.setFontSize(productNameAttributes, 52);

        var productPriceAttributes = new SimpleAttributeSet();
        StyleConstants.setAlignment(productPriceAttributes, StyleConstants.ALIGN_RIGHT);
        StyleConstants.setFontFamily(productPriceAttributes, "SansSerif");
        StyleConstants.setFontSize(productPriceAttributes, 52);

        // Iterate over all delivered products and print product information
        var deliveredProducts = products.stream().filter(p -> p.isDelivered() && !p.isDenied()).toList();
        // Ids of piece-priced products already merged into a row; weight-priced products are never
        // added, so each weighed item gets its own row even when ids repeat.
        var printedProducts = new ArrayList<String>();
        var priceFormatter = new DecimalFormat("#0.00");
        var weightFormatter = new DecimalFormat("#0.000");
        // Running y offset in pixels below the header; each line adds lineHeight (68), and each
        // product block adds a further 10 px gap.
        var currentLineInPointsRelative = 62;
        final var lineHeight = 68;
        for (var product : deliveredProducts) {
            if(printedProducts.contains(product.getId())) {
                continue;
            }
            var textArea = createTextPane(productNameAttributes);
            // Only "de" selects the German name; every other language, including "fr", shows the
            // English name.
            if("de".equals(translator.getLatestLanguage())) {
                textArea.setText(product.getNameDE());
            }
            else {
                textArea.setText(product.getNameEN());
            }
            textArea.setBounds(20, currentLineInPointsRelative,900, lineHeight);
            panel.add(textArea);
            // Weighed item: the stored price is printed as is, and a second, indented line shows
            // the net weight and the per-kg price.
            if(product.getPriceType() == PriceType.PRICE_PER_WEIGHT) {
                var priceTextArea = createTextPane(productPriceAttributes);
                priceTextArea.setBounds(925, currentLineInPointsRelative, 315, lineHeight);
                priceTextArea.setText(priceFormatter.format(product.getPrice()) + " €");
                panel.add(priceTextArea);
                currentLineInPointsRelative += lineHeight;
                var weightTextArea = createTextPane(productNameAttributes);
                weightTextArea.setBounds(40,currentLineInPointsRelative,880, lineHeight);
                // getActualWeight is divided by 1000 to print kilograms with three decimals, e.g.
                // 1250 becomes 1.250 kg (the separator follows the default locale).
                weightTextArea.setText("Net " + weightFormatter.format(product.getActualWeight() / 1000.0) + " kg x " + priceFormatter.format(product.getPricePerKg()) + " €/kg");
                panel.add(weightTextArea);
            }
            else {
                // Counts the delivered entries that share this id, so duplicates collapse into one
                // row; e.g. three identical items at 1.20 show 3.60, with a "3x 1.20 €/pcs" line
                // below.
                var volume = deliveredProducts.stream().filter(p -> Objects.equals(p.getId(), product.getId())).count();
                printedProducts.add(product.getId());
                var priceTextArea = createTextPane(productPriceAttributes);
                priceTextArea.setBounds(925, currentLineInPointsRelative, 315, lineHeight);
                priceTextArea.setText(priceFormatter.format(product.getPrice().multiply(new BigDecimal(volume))) + " €");
                panel.add(priceTextArea);
                if(volume > 1) {
                    currentLineInPointsRelative += lineHeight;
                    var unitPriceArea = createTextPane(productNameAttributes);
                    unitPriceArea.setBounds(40, currentLineInPointsRelative, 880, lineHeight);
                    unitPriceArea.setText(volume + "x " + priceFormatter.format(product.getPrice()) + " €/pcs");
                    panel.add(unitPriceArea);
                }
            }
            // Adds the block gap; e.g. one single-piece product starting at 62 moves the offset to
            // 140.
            currentLineInPointsRelative += lineHeight + 10;
        }

        // The total is not recomputed from the rows; finalAmount is printed as given.
        currentLineInPointsRelative += 20;
        var totalText = createTextPane(productNameAttributes);
        totalText.setBounds(500, currentLineInPointsRelative,420, lineHeight);
        totalText.setText(translator.get("summary.total") + ":");
        panel.add(totalText);

        var totalValue = createTextPane(productPriceAttributes);
        totalValue.setBounds(925, currentLineInPointsRelative, 315, lineHeight);
        totalValue.setText(priceFormatter.format(finalAmount) + " €");
        panel.add(totalValue);
        // Worked example: after one single-piece product the total row sits at 160 and the button
        // at 248.
        currentLineInPointsRelative += lineHeight + 20;

        JButton cancelButton = Style.createButton(translator.get("summary.close"), new Color(220, 220, 220), Color.BLACK);
        cancelButton.setFont(new Font("SansSerif", Font.PLAIN, 42));
        cancelButton.setBounds(530, currentLineInPointsRelative,300,80);
        // Only hides the window without disposing it, so isVisible() then reports false but the
        // frame stays allocated until close().
        cancelButton.addActionListener(e -> SwingUtilities.invokeLater(() -> {
            _frame.setVisible(false);
        }));
        panel.add(cancelButton);
        // The final offset becomes the frame height; in the one-product example it is 348.
        currentLineInPointsRelative += 100;

        // create frame and display it on center of the screen
        _frame.setSize(1260, currentLineInPointsRelative);
        _frame.setUndecorated(true);
        // A transparent content background together with the rounded shape below lets the
        // translucent RoundedPanel define what is visible.
        _frame.getContentPane().setBackground(new Color(0,0,0,0));
        _frame.setAlwaysOnTop(true);
        // Centering uses the size set above, so setSize must run first.
        _frame.setLocationRelativeTo(null);
        _frame.setShape(new RoundRectangle2D.Double(
                0, 0,
                _frame.getWidth(),
                _frame.getHeight(),
                20, 20
        ));
        _frame.setVisible(true);
    }

    /**
     * Creates a non-editable, transparent pane whose paragraph attributes (alignment, SansSerif,
     * size 52) come from one of the two shared sets; passing true replaces any existing paragraph
     * attributes.
     */
    private JTextPane createTextPane(SimpleAttributeSet attributes) {
        var textPane = new JTextPane();
        textPane.setParagraphAttributes(attributes, true);
        textPane.setEditable(false);
        textPane.setOpaque(false);
        return textPane;
    }

    public boolean isVisible() {
        return _frame.isVisible();
    }

    /**
     * Hiding and disposing are queued on the event dispatch thread, so this can be called from any
     * thread.
     */
    public void close() {
        SwingUtilities.invokeLater(() -> {
            _frame.setVisible(false);
            _frame.dispose();
        });
    }
}
