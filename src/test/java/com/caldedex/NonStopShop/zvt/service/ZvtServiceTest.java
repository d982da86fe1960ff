/*
 * Drives ZvtService's parsing by handing it APDUs directly, and uses the test class itself as the
 * event listener. Each callback appends its event to a list in arrival order, so assertions can
 * index the list. The service is connected to a fresh terminal peer, and any acknowledgements it
 * sends go there.
 */
package com.caldedex.NonStopShop.zvt.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.caldedex.NonStopShop.ContextTest;
import com.caldedex.NonStopShop.TerminalPeer;
import com.caldedex.NonStopShop.zvt.PaymentConfig;
import com.caldedex.NonStopShop.zvt.adapter.ZVTAdapter;
import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;
import com.caldedex.NonStopShop.zvt.types.StatusInformationAuthorization;
import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;
import com.caldedex.NonStopShop.zvt.types.ZvtEnumHelper;
import com.caldedex.NonStopShop.zvt.types.ZvtErrors;
import com.caldedex.NonStopShop.zvt.types.ZvtIntermediateStatus;
import com.caldedex.NonStopShop.zvt.types.ZvtReceipt;
import com.caldedex.NonStopShop.zvt.types.ZvtReceiptType;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * How ZvtService reads what the terminal sends; its acknowledgements go to a terminal peer.
 */
class ZvtServiceTest implements ZvtEventListener {
    /**
     * Events are stored in the order the service reports them, so indexes 0 and 1 mean first and
     * second.
     */
    private final List<Object> events = new ArrayList<>();
    private TerminalPeer terminal;
    private ZvtService service;

    /**
     * Each test gets its own peer on a free port, so acknowledgements from one test cannot show up
     * in another.
     */
    @BeforeEach
    void connect() throws Exception {
        terminal = new TerminalPeer(0);
        PaymentConfig config = new PaymentConfig();
        config.setIp("127.0.0.1");
        config.setPort(terminal.port());
        service = new ZvtService(config, new ZvtEnumHelper(), new ZVTAdapter(config));
        service.addEventListener(this);
    }

    @AfterEach
    void close() throws Exception {
        service.closeConnection();
        terminal.close();
    }

    /**
     * This skips the socket and passes the parsed APDU straight into the service.
     */
    private void receive(String hex) {
        service.processZVTData(new ZvtAPDU(HexFormat.of().parseHex(hex)));
    }

    @Test
    void statusInformationIsReadToItsLastField() {
        // The data is 18 bytes, matching length 0x12: result 27 00, amount tag 04 with six BCD
        // bytes giving 1234, trace 0B giving 42, date 0D giving 1218, and card type 8A giving 5 as
        // the last field.
        receive("040F12" + "2700" + "04000000001234" + "0B000042" + "0D1218" + "8A05");
        StatusInformationAuthorization status = (StatusInformationAuthorization) events.get(0);
        assertThat(status.getResult()).isEqualTo(ZvtErrors.NO_ERROR_00);
        assertThat(status.getAmount()).isEqualTo(1234);
        assertThat(status.getTrace()).isEqualTo(42);
        assertThat(status.getDate()).isEqualTo("1218");
        assertThat(status.getCardType()).isEqualTo(5);
    }

    @Test
    void intermediateStatusWithAndWithoutTimeout() {
        // With length 2, the status 0A is followed by the timeout 3C, which is 60. With length 1
        // there is no timeout, so the result is -1.
        receive("04FF020A3C");
        receive("04FF010A");
        IntermediateStatusInformation first = (IntermediateStatusInformation) events.get(0);
        IntermediateStatusInformation second = (IntermediateStatusInformation) events.get(1);
        assertThat(first.getStatus()).isEqualTo(ZvtIntermediateStatus.INSERT_CARD_0A);
        assertThat(first.getTimeout()).isEqualTo(60);
        assertThat(second.getTimeout()).isEqualTo(-1);
        // Acknowledgements reach the peer over the socket after processZVTData returns, so the
        // test waits for both 80 00 00 replies.
        ContextTest.await(() -> terminal.received.size() == 2);
        assertThat(terminal.received).containsExactly("800000", "800000");
    }

    @Test
    void printBlockLinesUpToTheLastLineCommand() {
        // The value 02 under 1F07 makes this a customer receipt. The text is "A\n\nB", so the last
        // 07 entry, which follows the 09 entry with 81, is not part of the receipt.
        receive("06D31F" + "061D" + "1F070102" + "2518" + "090140" + "070141" + "0901FF" + "070142" + "090181" + "070143");
        ZvtReceipt receipt = (ZvtReceipt) events.get(0);
        assertThat(receipt.getType()).isEqualTo(ZvtReceiptType.CUSTOMER_RECEIPT);
        assertThat(receipt.getStyle().isCentered()).isTrue();
        assertThat(receipt.toString()).isEqualTo("A\n\nB");
    }

    /**
     * The callbacks without data are recorded as plain strings, so they sit in order among the
     * other events.
     */
    @Override
    public void processACK() {
        events.add("ACK");
    }

    @Override
    public void processIntermediateStatus(IntermediateStatusInformation intermediateStatus) {
        events.add(intermediateStatus);
    }

    @Override
    public void processStatus(StatusInformationAuthorization status) {
        events.add(status);
    }

    @Override
    public void processCompletion(ZvtAPDU data) {
        events.add(data);
    }

    @Override
    public void processAbort() {
        events.add("abort");
    }

    @Override
    public void processPrintBlock(ZvtReceipt receipt) {
        events.add(receipt);
    }
}
