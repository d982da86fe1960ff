/*
 * Drives a payment terminal over the ZVT protocol through a ZVTAdapter. Each outgoing method
 * builds an APDU with APDUFactory and sends its bytes, first opening the connection if the adapter
 * reports it closed. The service registers itself as the adapter's protocol listener, so incoming
 * data arrives in processZVTData. That method walks the received buffer one command at a time,
 * decodes status, intermediate-status and print-block payloads, and sends an ACK back for
 * intermediate status, completion and print blocks. It then passes the decoded objects to the
 * registered ZvtEventListeners in the order they were added. The decoders share the APDU's read
 * cursor, and each must leave it past the payload it handled.
 */
package com.caldedex.NonStopShop.zvt.service;

import com.caldedex.NonStopShop.zvt.PaymentConfig;
import com.caldedex.NonStopShop.zvt.adapter.ZVTAdapter;
import com.caldedex.NonStopShop.zvt.adapter.ZVTProtocolListener;
import com.caldedex.NonStopShop.zvt.helper.ZvtFormatHelper;
import com.caldedex.NonStopShop.zvt.types.APDUFactory;
import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;
import com.caldedex.NonStopShop.zvt.types.StatusInformationAuthorization;
import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;
import com.caldedex.NonStopShop.zvt.types.ZvtEnumHelper;
import com.caldedex.NonStopShop.zvt.types.ZvtErrors;
import com.caldedex.NonStopShop.zvt.types.ZvtIntermediateStatus;
import com.caldedex.NonStopShop.zvt.types.ZvtReceipt;
import com.caldedex.NonStopShop.zvt.types.ZvtReceiptType;
import com.caldedex.NonStopShop.zvt.types.ZvtTextStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ZvtService implements ZVTProtocolListener {

    private static final Logger log = LoggerFactory.getLogger(ZvtService.class);

    private final PaymentConfig _paymentConfig;

    private final ZvtEnumHelper _zvtEnumHelper;

    private final ZVTAdapter _zvtAdapter;

    /**
     * Listeners are kept in insertion order, and every callback in processZVTData iterates them in
     * that order.
     */
    private final List<ZvtEventListener> _eventListener;

    public ZvtService(
            PaymentConfig paymentConfig,
            ZvtEnumHelper zvtEnumHelper,
            ZVTAdapter zvtAdapter) {

        _paymentConfig = paymentConfig;
        _zvtEnumHelper = zvtEnumHelper;

        _zvtAdapter = zvtAdapter;
        // Registering in the constructor means this instance receives every adapter callback for
        // its lifetime; a listener added later through addEventListener only sees data that
        // arrives after it is added.
        _zvtAdapter.addListener(this);
        _eventListener = new ArrayList<>();
    }

    /**
     * Opens the connection lazily; every send method calls this first, so callers never open the
     * connection themselves.
     */
    private void checkConnection() {
        if (_zvtAdapter.isConnected()) {
            return;
        }
        _zvtAdapter.openConnection();
    }

    /**
     * Closes only an open connection, so a second call does nothing.
     */
    public void closeConnection() throws IOException {
        if (_zvtAdapter.isConnected()) {
            _zvtAdapter.closeConnection();
        }
    }

    public void addEventListener(ZvtEventListener newListener) {
        _eventListener.add(newListener);
    }

    /**
     * The only send method that closes the connection afterwards; the next send reopens it through
     * checkConnection.
     */
    public void enableServiceMode() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createServiceModeAPDU().getDataArray());
        closeConnection();
    }

    public void registration() throws IOException {
        checkConnection();
        // The factory result is passed straight to sendData here, as in sendStatusEnquiry and
        // endOfDay, while the other senders pass getDataArray() of the returned APDU.
        var apdu = APDUFactory.createRegistrationAPDU(
                _paymentConfig.getPassword(),
                _paymentConfig.getPrinterWidth());
        _zvtAdapter.sendData(apdu);
    }

    /**
     * Also called from inside processZVTData while incoming data is being handled, so it may
     * reopen a connection during a receive.
     */
    public void sendACK() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createAckAPDU().getDataArray());
    }

    public void sendAuthorization(int amount) throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createAuthorizationAPDU(amount).getDataArray());
    }

    public void sendWaitForIssue() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createWaitForIssue().getDataArray());
    }

    public void sendStatusEnquiry() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createStatusEnquiryAPDU(_paymentConfig.getPassword()));
    }

    public void abortPayment() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createAbortPayment().getDataArray());
    }

    public void finishPayment() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createFinishPayment().getDataArray());
    }

    public void finishPartialPayment(int amount) throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createFinishPartialPayment(amount).getDataArray());
    }

    public void endOfDay() throws IOException {
        checkConnection();
        _zvtAdapter.sendData(APDUFactory.createEndOfDay(_paymentConfig.getPassword()));
    }

    @Override
    public void processZVTData(ZvtAPDU receivedData) {
        try {
            // Continues only while more than two bytes lie past the cursor: with length 10, pos 7
            // gives 9 < 10 and continues, while pos 8 gives 10, which is not below 10, and the
            // loop stops. Each case must move the cursor past its own payload, or the next pass
            // rereads the same bytes.
            while (receivedData.getPos() + 2 < receivedData.length()) {
                // The command is compared as a hex string, matching the case labels below.
                String command = receivedData.readCommand();

                switch (command) {

                    case "8000":
                        // Reads one byte after the command; listeners hear of the ACK only when it
                        // is zero, and any other value is dropped without a log entry.
                        int result = receivedData.next();
                        if (result == 0) {
                            log.debug("Got ZVT ACK");
                            _eventListener.forEach(ZvtEventListener::processACK);
                        }
                        break;
                    case "04FF":
                        IntermediateStatusInformation isi = processIntermediateStatus(receivedData);
                        log.debug("ZVT intermediate status: " + isi.getStatus().de());
                        // The ACK goes out before the listeners run, so the terminal is answered
                        // whatever the listeners then do.
                        sendACK();
                        _eventListener.forEach(listener -> listener.processIntermediateStatus(isi));
                        break;
                    case "8483":
                        log.warn("Terminal does not know the last command");
                        break;
                    case "040F":
                        // Parses the raw array from index 0 rather than from the cursor, so the
                        // result only matches when this command starts the buffer; the cursor is
                        // moved past the payload separately just below.
                        StatusInformationAuthorization info = processStatusInformation(receivedData.getDataArray());

                        // The result stays null when no result tag was decoded, for example when
                        // parsing stopped at an unknown tag first.
                        if (info.getResult() == null) {
                            log.error("Error reading zvt status: {}", receivedData);
                        } else if (info.getResult() != ZvtErrors.NO_ERROR_00) {
                            log.error("Zvt Status: {}", info.getResult().de());
                        }
                        // Jumps the cursor over the payload so the loop can go on to any command
                        // that follows in the same buffer.
                        int len = receivedData.readDataLength();
                        receivedData.setPos(receivedData.getPos() + len);
                        log.debug(info.toString());
                        _eventListener.forEach(listener -> listener.processStatus(info));
                        break;
                    case "060F":
                        log.debug("Got ZVT completion");
                        sendACK();
                        // len was declared in the 040F case; all cases share the switch block's
                        // scope, so it is assigned again here.
                        len = receivedData.readDataLength();
                        receivedData.setPos(receivedData.getPos() + len);
                        // Listeners get the whole APDU, with the cursor already past the
                        // completion payload.
                        _eventListener.forEach(zvtEventListener -> zvtEventListener.processCompletion(receivedData));
                        break;
                    case "061E":
                        log.debug("Got abort from payment terminal");
                        len = receivedData.readDataLength();
                        receivedData.setPos(receivedData.getPos() + len);
                        _eventListener.forEach(ZvtEventListener::processAbort);
                        break;
                    case "06D3":
                        ZvtReceipt receipt = processPrintBlock(receivedData);
                        log.debug("Print block command: " + receipt);
                        sendACK();
                        _eventListener.forEach(listener -> listener.processPrintBlock(receipt));
                        break;
                    default:
                        log.warn("Got unkown ZVT Data on " + command);
                        log.warn("Data: " + receivedData.toString());
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception, including an IOException from sendACK, ends the loop, so commands
            // still left in the buffer are not processed.
            e.printStackTrace();
        }
    }

    /**
     * Expects bytes 0-1 to hold the command and byte 2 the payload length, followed by tag-value
     * fields. Each case moves p over one tag byte plus that field's fixed or prefixed size: an
     * amount tag 04 at p=3 reads six BCD bytes at 4..9 and leaves p at 10.
     */
    private StatusInformationAuthorization processStatusInformation(byte[] receivedData) {

        StatusInformationAuthorization info = new StatusInformationAuthorization();

        // Index 3 skips the two command bytes and the one length byte at index 2, so the data
        // ends at index length + 3.
        int p = 3;
        // Read unsigned so that lengths of 128-255 stay positive instead of turning negative.
        int length = Byte.toUnsignedInt(receivedData[2]);
        while (p < length + 3) {
            switch (ZvtFormatHelper.bytesAsHexString(receivedData[p])) {
                case "04": // Amount
                    info.setAmount(ZvtFormatHelper.BCDToInt(receivedData, p + 1, 6));
                    p += 7;
                    break;
                case "0B": // Trace-Nr
                    info.setTrace(ZvtFormatHelper.BCDToInt(receivedData, p + 1, 3));
                    p += 4;
                    break;
                case "0C": // Zeit HHMMSS
                    info.setTime(ZvtFormatHelper.BCDToString(receivedData, p + 1, 3));
                    p += 4;
                    break;
                case "0D": // Datum MMTT
                    info.setDate(ZvtFormatHelper.BCDToString(receivedData, p + 1, 2));
                    p += 3;
                    break;
                case "0E": // Verfallsdatum (MMJJ)
                    info.setExpDate(ZvtFormatHelper.BCDToString(receivedData, p + 1, 2));
                    p += 3;
                    break;
                case "17": // Kartenfolgenummer
                    // p moves first, so p - 2 is the byte right after the tag, and the two-byte
                    // sequence number is read from there.
                    p += 3;
                    info.setSeqNo(ZvtFormatHelper.BCDToInt(receivedData, p - 2, 2));
                    break;
                case "19": // skipped, one data byte
                    p += 2;
                    break;
                case "22": // LLVAR field, skipped
                    // Two length bytes follow the tag, so the skip is 1 tag + 2 length + len value
                    // bytes.
                    int len = ZvtFormatHelper.LLVARlen2(receivedData, p + 1);
                    p += len + 3;
                    break;
                case "27": // Result
                    byte resultCode = receivedData[p + 1];
                    info.setResult(_zvtEnumHelper.getErrorByCode(resultCode));
                    p += 2;
                    break;
                case "29": // Terminal-ID
                    info.setTerminalId(ZvtFormatHelper.BCDToLong(receivedData, p + 1, 4));
                    p += 5;
                    break;
                case "2A": // skipped
                    p += 16;
                    break;
                case "3B": // skipped
                    p += 9;
                    break;
                case "3C": // Zusätzlicher Text
                    // Three length bytes follow the tag, so the text starts at p + 4 and the whole
                    // field takes len + 4 bytes.
                    len = ZvtFormatHelper.LLVARlen3(receivedData, p + 1);
                    info.setAdditionalText(ZvtFormatHelper.BCDToString(receivedData, p + 4, len));
                    p += (len + 4);
                    break;
                case "60": // LLLVAR field, skipped
                    len = ZvtFormatHelper.LLVARlen3(receivedData, p + 1);
                    p += (len + 4);
                    break;
                case "06": // stops parsing
                    // Moving p to the end of the array puts it at or past length + 3, which ends
                    // the loop.
                    p = receivedData.length;
                    break;
                case "87": // Belegnummer
                    info.setReceiptNumber(ZvtFormatHelper.BCDToInt(receivedData, p + 1, 2));
                    p += 3;
                    break;
                case "8A": // Karten-Typ
                    info.setCardType(receivedData[p + 1]);
                    p += 2;
                    break;
                case "8B": // Kartenbezeichnung
                    len = ZvtFormatHelper.LLVARlen2(receivedData, p + 1);
                    String cardName = ZvtFormatHelper.BCDToString(receivedData, p + 3, len);
                    info.setCardName(cardName);
                    p += (len + 3);
                    break;
                case "8C": // Network card id
                    info.setNetworkCardId(receivedData[p + 1]);
                    p += 2;
                    break;
                default:
                    log.warn("Unkown data in Status Information: " + ZvtFormatHelper.bytesAsHexString(receivedData[p]) + " " + p);
                    // The size of an unknown tag cannot be known, so parsing stops there, and info
                    // keeps only the fields read before it.
                    p = receivedData.length + 1;
                    break;
            }
        }

        return info;
    }

    /**
     * Records where the payload ends before reading from it, then reads a status byte and, when
     * the length is at least 2, a timeout byte. The cursor is finally set to that end, so any
     * further bytes are skipped: with length 3 the third byte is never read, and with length 1 the
     * timeout is -1.
     */
    private IntermediateStatusInformation processIntermediateStatus(ZvtAPDU receivedData) {
        IntermediateStatusInformation status = new IntermediateStatusInformation();
        int length = receivedData.readDataLength();
        int newPos = receivedData.getPos() + length;
        byte state = receivedData.next();

        status.setStatus(_zvtEnumHelper.intermediateStatusByCode(state));

        if (status.getStatus() == ZvtIntermediateStatus.UNKNOWN_4A) {
            log.warn(Arrays.toString(receivedData.getDataArray()));
        }

        if (length >= 2) {
            // Read unsigned, so a byte 0xFF gives a timeout of 255, not -1.
            status.setTimeout(Byte.toUnsignedInt(receivedData.next()));
        } else {
            status.setTimeout(-1);
        }

        receivedData.setPos(newPos);
        return status;
    }

    /**
     * Expects BMP 06 followed by a TLV container. Without that header it returns a receipt of type
     * NONE, leaving the cursor just after the byte that was read.
     */
    private ZvtReceipt processPrintBlock(ZvtAPDU receivedData) {

        ZvtReceiptType receiptType = ZvtReceiptType.NONE;

        int len = receivedData.readDataLength();
        ZvtReceipt receipt = new ZvtReceipt(receiptType);
        String tlvHeader = receivedData.readBMP();

        if (!tlvHeader.equals("06")) {
            log.error("ZVT Print block, TLV start not found");
            return receipt;
        }

        // Walk the tags of the TLV container; unknown tags are skipped
        len = receivedData.readTLVLength();
        // lenTLV is an absolute cursor position, the end of the container, not a length.
        int lenTLV = len + receivedData.getPos();
        // Like the outer loop in processZVTData, this stops once two or fewer bytes remain before
        // the container's end.
        while (receivedData.getPos() + 2 < lenTLV) {
            String tag = receivedData.readTLVTag();
            switch (tag) {
                case "1F07": // receipt type
                    len = receivedData.readTLVLength();
                    // Consumes exactly one value byte, whatever length was read for this tag.
                    int printer = receivedData.next();
                    if (printer == 0x01) { // Merchant receipt
                        receiptType = ZvtReceiptType.MERCHANT_RECEIPT;
                    } else if (printer == 0x02) { // Customer receipt
                        receiptType = ZvtReceiptType.CUSTOMER_RECEIPT;
                    } else if (printer == 0x03) {  // Admin receipt
                        receiptType = ZvtReceiptType.ADMIN_RECEIPT;
                    } else {
                        log.warn("Unkown receipt type: " + printer);
                    }
                    receipt.setType(receiptType);
                    break;
                case "1F37":
                    // Skips this tag's value by reading its length and jumping the cursor past it.
                    len = receivedData.readDataLength();
                    receivedData.setPos(receivedData.getPos() + len);
                    break;
                case "25": // container for text data
                    len = receivedData.readTLVLength();
                    // end is the absolute position where the text container stops; the inner loop
                    // reads tags until the cursor reaches it.
                    int end = len + receivedData.getPos();
                    int data09;
                    ZvtTextStyle style;
                    while (receivedData.getPos() < end) {
                        String tag2 = receivedData.readTLVTag();
                        switch (tag2) {
                            case "09": // new print style
                                receivedData.next(); // first byte is not used
                                // The second byte selects the action: 0xFF adds a line feed,
                                // 0x81-0xFE marks the last line and returns at once, and any lower
                                // value is a style mask. For example, 0x60 sets centered (0x40)
                                // and double width (0x20), while 0x80 sets no bit and gives a
                                // plain style.
                                data09 = Byte.toUnsignedInt(receivedData.next());
                                if (data09 == 0xFF) {
                                    receipt.addLineFeed();
                                } else if (data09 > 0x80) {
                                    log.debug("ZVT print block last line command");
                                    return receipt;
                                } else {
                                    style = new ZvtTextStyle();
                                    if ((data09 & 0x40) > 0) {
                                        style.setCentered(true);
                                    }
                                    if ((data09 & 0x20) > 0) {
                                        style.setDoubleWidth(true);
                                    }
                                    if ((data09 & 0x10) > 0) {
                                        style.setDoubleHeight(true);
                                    }
                                    receipt.setStyle(style);
                                    log.debug("Set zvt text style: " + style.toString());
                                }
                                break;
                            case "07": // text line
                                String line = receivedData.readTextLine();
                                // Lines are added in the order they arrive in the container.
                                receipt.addLine(line);
                                break;
                            default:
                                log.error("unknown tag in receipt container: " + tag2);
                                break;
                        }
                    }
                    // Returns once the text container is finished, so tags that come after it in
                    // the outer container are never read.
                    return receipt;
                default:
                    break;
            }
        }

        return receipt;
    }
}
