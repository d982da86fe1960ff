/*
 * A Spring component that is itself an undecorated, always-on-top, rounded window showing software
 * information and the latest checksum verification result. The constructor builds and shows the
 * window, starts a one-shot timer that hides it after 30 seconds, and then registers with the
 * checksum service as a listener. Each incoming result is stored and the text is rebuilt on the
 * event dispatch thread. Showing the window again also triggers a rebuild, so the texts follow the
 * Translator's current language.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.checksum.ChecksumVerificationResult;
import com.caldedex.NonStopShop.checksum.ChecksumVerificationResultListener;
import com.caldedex.NonStopShop.checksum.ChecksumVerificationService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.geom.RoundRectangle2D;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.springframework.stereotype.Component;

@Component
public class VersionScreen extends JFrame implements ChecksumVerificationResultListener {
    /**
     * Null until the first result arrives; until then setText prints a placeholder instead of the
     * checksum lines.
     */
    private ChecksumVerificationResult checksumVerificationResult;
    private JTextArea textArea = new JTextArea();
    private final JLabel headerLabel;
    private JButton closeButton;
    private static final int WINDOW_WIDTH = 420;
    private static final int WINDOW_HEIGHT = 250;
    /**
     * Read once by startAutoHideTimer.
     */
    private static final int AUTO_HIDE_DELAY = 30;  // seconds
    private static final int CORNER_RADIUS = 20;
    /**
     * Alpha 200 of 255 gives a mostly opaque white panel.
     */
    private static final Color BACKGROUND_COLOR = new Color(255, 255, 255, 200);
    private static final int HEADER_PADDING = 10;
    private final Translator translator;

    public VersionScreen(ChecksumVerificationService checksumVerificationService, Translator translator) {
        this.translator = translator;
        this.headerLabel = new JLabel(translator.get("software_info.header"), JLabel.CENTER);
        this.closeButton = Style.createButton(translator.get("software_info.close"), new Color(220, 220, 220), Color.BLACK);
        initializeUI();
        // Registering last means a result can only arrive once the UI fields exist, since the
        // listener calls setText.
        checksumVerificationService.addListener(this);
    }

    private void initializeUI() {
        RoundedPanel panel = new RoundedPanel(CORNER_RADIUS, BACKGROUND_COLOR);
        panel.setLayout(new BorderLayout(HEADER_PADDING, HEADER_PADDING));
        panel.setBorder(new EmptyBorder(HEADER_PADDING, HEADER_PADDING, HEADER_PADDING, HEADER_PADDING));

        headerLabel.setFont(Style.HEADER_FONT);
        headerLabel.setOpaque(false);
        headerLabel.setBorder(new EmptyBorder(0, 0, HEADER_PADDING, 0));

        JSeparator separator = new JSeparator();
        separator.setForeground(Color.BLACK);

        textArea.setEditable(false);
        textArea.setFont(Style.TEXT_FONT);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setOpaque(false);
        // The first fill runs before any checksum result exists, so it shows the placeholder line.
        setText();

        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setOpaque(false);
        headerPanel.add(headerLabel, BorderLayout.NORTH);
        headerPanel.add(separator, BorderLayout.SOUTH);

        panel.add(headerPanel, BorderLayout.NORTH);
        panel.add(textArea, BorderLayout.CENTER);
        panel.add(closeButton, BorderLayout.SOUTH);

        // Hiding goes through the overridden setVisible, but only a true argument triggers a text
        // refresh.
        closeButton.addActionListener(event -> setVisible(false));

        configureFrame(panel);
        startAutoHideTimer();
    }

    private void configureFrame(JPanel panel) {
        setContentPane(panel);
        setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
        setUndecorated(true);
        getRootPane().setOpaque(false);
        getContentPane().setBackground(new Color(0, 0, 0, 0));
        setAlwaysOnTop(true);
        // Deferred to the event queue so the shape uses the width and height the frame reports
        // after sizing and showing.
        SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(
                0, 0,
                getWidth(),
                getHeight(),
                CORNER_RADIUS, CORNER_RADIUS
        )));
        setLocationRelativeTo(null);
        setVisible(true);
    }

    private void startAutoHideTimer() {
        // A plain thread, started once per construction; an interrupt ends the wait early,
        // restores the interrupt flag and still hides the window.
        new Thread(() -> {
            try {
                TimeUnit.SECONDS.sleep(AUTO_HIDE_DELAY);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            SwingUtilities.invokeLater(() -> setVisible(false));
        }).start();
    }

    private void setText() {
        StringBuilder builder = new StringBuilder();
        builder.append(translator.get("software_info.title")).append("\r\n");
        builder.append(translator.get("software_info.version")).append("3.1.2").append("\r\n");
        builder.append(translator.get("software_info.manufacturer")).append("Sample Retail Systems Inc.").append("\r\n");
        builder.append(translator.get("software_info.certificate")).append("TC12893").append("\r\n");
        if (checksumVerificationResult != null) {
            // Prints the checksum as at least eight uppercase hex digits, zero-padded, e.g. 6699
            // becomes 00001A2B.
            builder.append(translator.get("software_info.checksum")).append(String.format("%08X", checksumVerificationResult.getCalculatedChecksum())).append("\r\n");
            builder.append(translator.get("software_info.checksum_ok")).append(checksumVerificationResult.isChecksumsValid()).append("\r\n");
        } else {
            builder.append(translator.get("software_info.checksum")).append("calculation");
        }
        textArea.setText(builder.toString());
        // Header and button are refreshed too, so a language switch in the Translator shows up on
        // the next refresh.
        headerLabel.setText(translator.get("software_info.header"));
        closeButton.setText(translator.get("software_info.close"));
        revalidate();
        repaint();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Queued rather than run directly, so the refresh happens after the frame is shown;
            // this also fires during construction, because configureFrame calls setVisible(true).
            SwingUtilities.invokeLater(this::setText);
        }
        super.setVisible(visible);
    }

    @Override
    public void onChecksumVerificationResult(ChecksumVerificationResult result) {
        this.checksumVerificationResult = result;
        // The result may come from the service's thread; the field is written there, but the text
        // is rebuilt on the event dispatch thread.
        SwingUtilities.invokeLater(this::setText);
    }
}
