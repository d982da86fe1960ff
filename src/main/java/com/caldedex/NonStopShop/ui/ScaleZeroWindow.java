/*
 * A borderless, always-on-top dialog for confirming the scale's zero point, offering either to
 * zero again or to accept. The zero button notifies listeners through onSetZero and leaves the
 * window open. The approve button notifies them through onApproveZero and then hides the window.
 * All visible texts come from the Translator; they are set in the constructor and again each time
 * the window is shown.
 */
package com.caldedex.NonStopShop.ui;

import com.caldedex.NonStopShop.ui.listeners.ScaleZeroWindowListener;

import java.awt.Color;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.springframework.stereotype.Component;

@Component
public class ScaleZeroWindow extends JFrame {

    private final List<ScaleZeroWindowListener> listeners = new ArrayList<>();

    private final Translator translator;

    private final JTextArea title;
    private final JButton zeroButton;
    private final JButton approveButton;

    public ScaleZeroWindow(final Translator translator) {
        this.translator = translator;

        setTitle("Scale Zero Confirmation");
        setSize(640, 130);
        setUndecorated(true); // Thin dialog
        setAlwaysOnTop(true); // Keep in front of other windows

        // Root pane with rounded border
        RoundedPanel panel = new RoundedPanel(20, new Color(0,0,0, 0.2f));
        panel.setLayout(null); // Absolute layout for manual positioning
        panel.setBackground(Color.WHITE);

        // Title
        title = new JTextArea("");
        title.setEditable(false);
        title.setBounds(20, 15, 600, 30);
        title.setFont(Style.TEXT_FONT);
        title.setBackground(Color.WHITE);
        title.setForeground(Color.BLACK);
        title.setLineWrap(false);
        title.setWrapStyleWord(false);
        // Because the area is non-opaque, the white background set above does not paint and the
        // rounded panel shows through.
        title.setOpaque(false);
        panel.add(title);

        // Set zero again button
        zeroButton = Style.createButton("", new Color(220, 220, 220), Color.BLACK);
        // The buttons start with empty labels, and setTexts fills them before the window is first
        // displayed.
        zeroButton.setBounds(20 + 85, 60, 200, 40);
        // Zeroing again keeps the window open, so the button can be pressed repeatedly before
        // approving.
        zeroButton.addActionListener(e -> listeners.forEach(ScaleZeroWindowListener::onSetZero));
        panel.add(zeroButton);

        // Submit button
        approveButton = Style.createButton("", new Color(220, 220, 220), Color.BLACK);
        approveButton.setBounds(340 - 25, 60, 200, 40);
        approveButton.addActionListener(e -> {
            listeners.forEach(ScaleZeroWindowListener::onApproveZero);
            setVisible(false);
        });
        panel.add(approveButton);

        // Add the panel to the window
        getContentPane().add(panel);

        // Apply rounded corners to the window shape later on the event thread
        SwingUtilities.invokeLater(() -> setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 20, 20)));

        // This call must come after all three text components exist, since it writes to each of
        // them.
        setTexts();

        // Center the window on the screen
        setLocationRelativeTo(null);
    }

    @Override
    public void setVisible(boolean b) {
        if (b) {
            // The text reload is queued on the event thread so the translated texts are refreshed
            // on each display.
            SwingUtilities.invokeLater(this::setTexts);
        }
        super.setVisible(b);
    }

    private void setTexts() {
        setTitle(translator.get("scale_zero.title"));
        title.setText(translator.get("scale_zero.message"));
        zeroButton.setText(translator.get("scale_zero.set_again"));
        approveButton.setText(translator.get("scale_zero.submit"));
        revalidate();
        repaint();
    }

    /**
     * Listeners are kept in a plain list and called in registration order.
     */
    public void addListener(ScaleZeroWindowListener listener) {
        this.listeners.add(listener);
    }
}
