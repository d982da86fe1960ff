/*
 * Shows a borderless, always-on-top warning window whenever checksum verification reports invalid
 * checksums, and hides it once a valid result arrives. The constructor builds the layout and fills
 * the message before registering with ChecksumVerificationService, so results only arrive once the
 * window is complete. The message comes from the Translator and is reloaded on the event thread
 * every time the window is shown. A warning icon sits above the text on a semi-transparent rounded
 * panel, and the frame shape uses the same corner radius.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.checksum.ChecksumVerificationResult;
import com.caldedex.NonStopShop.checksum.ChecksumVerificationResultListener;
import com.caldedex.NonStopShop.checksum.ChecksumVerificationService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.springframework.stereotype.Component;

@Component
public class FraudProtectionWindow extends JFrame implements ChecksumVerificationResultListener {

    // Size of the window
    private static final int WINDOW_WIDTH = 640;
    private final static int WINDOW_HEIGHT = 180;

    // Corner radius for the panel and windows
    private static final int CORNER_RADIUS = 20;

    /**
     * An alpha of 200 out of 255 leaves the white background slightly transparent.
     */
    private final static Color BACKGROUND_COLOR = new Color(255, 255, 255, 200);

    private final Translator translator;

    private final JLabel textLabel = new JLabel();

    public FraudProtectionWindow(final ChecksumVerificationService checksumVerificationService, final Translator translator) {
        this.translator = translator;
        initializeUI();
        setTexts();
        checksumVerificationService.addListener(this);
    }

    /**
     * Initialize the UI components
     */
    private void initializeUI() {
        // Create a RoundedPanel with corner radius and transparency
        RoundedPanel panel = new RoundedPanel(CORNER_RADIUS,BACKGROUND_COLOR);
        panel.setLayout(new BorderLayout(10, 10));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Icon (top) and Text (below)
        JLabel iconLabel = createIconLabel();

        textLabel.setFont(Style.TEXT_FONT);
        textLabel.setOpaque(false);

        // Center content (Icon + Text)
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setOpaque(false);
        // The glue before the icon and the glue after the text split the spare height evenly,
        // which keeps both vertically centred.
        contentPanel.add(Box.createVerticalGlue());

        // Combine Icon and Text Panels
        JPanel iconPanel = new JPanel();
        iconPanel.setOpaque(false);
        iconPanel.add(iconLabel);
        iconPanel.setAlignmentX(CENTER_ALIGNMENT);

        JPanel textPanel = new JPanel();
        textPanel.setOpaque(false);
        textPanel.add(textLabel);
        textPanel.setAlignmentX(CENTER_ALIGNMENT);

        // Add to contentPanel
        contentPanel.add(iconPanel);
        contentPanel.add(textPanel);

        contentPanel.add(Box.createVerticalGlue());

        // Add contentPanel to the center of panel
        panel.add(contentPanel, BorderLayout.CENTER);

        configureFrame(panel);
    }

    private void setTexts() {
        textLabel.setText(translator.get("fraud_window.message"));
        revalidate();
        repaint();
    }

    private JLabel createIconLabel() {
        // The icon is loaded from the classpath root; if it is missing, a plain text label takes
        // its place so construction still succeeds.
        URL iconUrl = getClass().getResource("/warning.png");
        ImageIcon protectionIcon = iconUrl != null ? new ImageIcon(iconUrl) : null;
        if (protectionIcon != null && protectionIcon.getImage() != null) {
            // The image is scaled to 40 by 40 pixels regardless of its source size.
            Image iconImage = protectionIcon.getImage().getScaledInstance(40, 40, Image.SCALE_SMOOTH);
            ImageIcon scaledIcon = new ImageIcon(iconImage);
            return new JLabel(scaledIcon);
        } else {
            System.err.println("Icon not found");
            return new JLabel("Icon nicht gefunden.");
        }
    }

    /**
     * Configure frame settings
     */
    private void configureFrame(JPanel panel) {
        setContentPane(panel);
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        // Remove standard window decorations for custom rounded corners
        setUndecorated(true);
        getRootPane().setOpaque(false);
        // Together with the non-opaque root pane, a fully transparent content background lets only
        // the rounded panel paint.
        getContentPane().setBackground(new Color(0, 0, 0, 0));
        setAlwaysOnTop(true);

        // Apply rounded corners to the window shape
        setLocationRelativeTo(null);
        // The shape is applied later on the event thread using the current size of 640 by 180,
        // with the same radius as the panel's corners.
        SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS)));
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // The text refresh is queued on the event thread, so a changed translation shows up
            // each time the window is displayed.
            SwingUtilities.invokeLater(this::setTexts);
        }
        super.setVisible(b);
    }

    @Override
    public void onChecksumVerificationResult(ChecksumVerificationResult result) {
        // This is called by the checksum service for each result, and the window's visibility
        // simply mirrors the validity of the latest one.
        if (!result.isChecksumsValid()) {
            this.setVisible(true);
        } else {
            this.setVisible(false);
        }
    }
}
