package com.caldedex.NonStopShop.zvt.types;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A receipt printed by the terminal: its type and its text lines. The style applies to the lines
 * added after it.
 */
@Getter
@Setter
@NoArgsConstructor
public class ZvtReceipt {
    private ZvtReceiptType type;
    private ZvtTextStyle style = new ZvtTextStyle();
    private List<String> lines = new ArrayList<>();

    public ZvtReceipt(ZvtReceiptType type) {
        this.type = type;
    }

    public void addLine(String line) {
        lines.add(line);
    }

    public void addLineFeed() {
        lines.add("");
    }

    /**
     * The receipt text, one printed line per line.
     */
    @Override
    public String toString() {
        return String.join("\n", lines);
    }
}
