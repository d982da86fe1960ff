/*
 * Lombok @Data holder for the fields of one authorization status: a ZvtErrors result, terminal,
 * amount, trace numbers, dates, card details and text.
 */
package com.caldedex.NonStopShop.zvt.types;

import lombok.Data;

@Data
public class StatusInformationAuthorization {

    private ZvtErrors result;
    private long terminalId;
    private int amount;
    private int trace;
    private String time;
    private String date;
    private String expDate;
    private int seqNo;
    private int receiptNumber;
    private String cardName;
    private int cardType;
    private int networkCardId;
    private String additionalText;
    private int orgTrace;
}
