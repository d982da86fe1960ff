package com.caldedex.NonStopShop.zvt.types;

import com.caldedex.NonStopShop.zvt.helper.ZvtFormatHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APDUFactory {

    private static final Logger log = LoggerFactory.getLogger(APDUFactory.class);

    public static ZvtAPDU createServiceModeAPDU() {
        return new ZvtAPDU(new byte[] {});
    }

    public static ZvtAPDU createRegistrationAPDU(int password, int printerWidth) {
        byte[] pass = ZvtFormatHelper.intToBCD(password);

        List<Byte> dataList = new ArrayList<>();
        dataList.add((byte) 0x06); //Command 06 00 for registration
        dataList.add((byte) 0x00);
        dataList.add((byte) 0x00); //Data length is 0 at first for update later
        for(byte b: pass) { //password
            dataList.add(b);
        }
        dataList.add((byte) 0xBE); //BMP Tag
        dataList.add((byte) 0x09); //BMP length
        dataList.add((byte) 0x78); //Currency 978 == EURO
        dataList.add((byte) 0x03);
        dataList.add((byte) 0x01); //Configuration bytes
        dataList.add((byte) 0x06); //Card accepplance config and account selection (default = ECC Cash and Debit card)
        dataList.add((byte) 0x1D); //Menu field available
        dataList.add((byte) 0x12); //Merchant-journal printout (0x02 First line, 0x10 last line)
        dataList.add((byte) 0x01);
        byte[] width = ZvtFormatHelper.intToBCD(printerWidth);
        if(width.length != 1) {
            log.error("Invalid value for printer width: " + printerWidth);
        }
        dataList.add(width[0]); //cols
        dataList.add((byte) 0x26); //Optional report groups to be printed on the PT receipt (0x02 X line, 0x04 Z line, 0x20 Merchant receipt) 
        dataList.add((byte) 0x18); //Receipt for merchant needs to be printed by the cashRegister
        dataList.add((byte) 0x0A); //Data element length
        dataList.add((byte) 0x02); //Data element number
        dataList.add((byte) 0x80); //Data element data
        dataList.add((byte) 0x00);
        dataList.add((byte) 0x0A);
        dataList.add((byte) 0x02);
        dataList.add((byte) 0x04);
        dataList.add((byte) 0xFF); //manual card entry timeout 255 sec
        dataList.add((byte) 0x0A);
        dataList.add((byte) 0x02);
        dataList.add((byte) 0x04);
        dataList.add((byte) 0x0F); //manual card entry text timeout 15 sec (Message is display a long time on PT display)
        dataList.add((byte) 0x0A);
        dataList.add((byte) 0x02);
        dataList.add((byte) 0x06);
        dataList.add((byte) 0x0F); //display idle text 15 sec (Message is display a long time on PT display)
        dataList.add((byte) 0x0A);
        dataList.add((byte) 0x02);
        dataList.add((byte) 0x06);
        dataList.add((byte) 0x1E); //user confirm timeout 30 sec (Message is display a long time on PT display)
        dataList.add((byte) 0x0A);
        dataList.add((byte) 0x02);
        dataList.add((byte) 0x06);
        dataList.add((byte) 0xD3); //Function respond timeout 211 sec (default)

        updateLength(dataList);

        return new ZvtAPDU(dataList);
    }

    public static ZvtAPDU createStatusEnquiryAPDU(int password) {
        byte[] pass = ZvtFormatHelper.intToBCD(password);

        List<Byte> dataList = new ArrayList<>();
        dataList.add((byte) 0x05); //Command 05 01 for status enquiry
        dataList.add((byte) 0x01);
        dataList.add((byte) 0x00); //Data length is 0 at first for update later
        for(byte b: pass) {
            dataList.add(b);
        }
        dataList.add((byte) 0x03); //Language
        dataList.add((byte) 0x02);

        updateLength(dataList);

        return new ZvtAPDU(dataList);
    }

    public static ZvtAPDU createAckAPDU() {
        return new ZvtAPDU(new byte[] {(byte) 0x80, 0x00, 0x00});
    }

    public static ZvtAPDU createAuthorizationAPDU(int amount) {
        byte[] amountBCD = ZvtFormatHelper.intToBCD(amount);

        List<Byte> dataList = new ArrayList<>();
        dataList.add((byte) 0x06); //Command 06 01 for authorization of payment
        dataList.add((byte) 0x01);
        dataList.add((byte) 0x00); //Data length is 0 at first for update later
        dataList.add((byte) 0x04); //Amount tag
        for(int i = 6 - amountBCD.length; i > 0; i--) {
            dataList.add((byte) 0x00);
        }
        for(byte b : amountBCD) {
            dataList.add(b);
        }

        updateLength(dataList);

        return new ZvtAPDU(dataList);
    }

    public static ZvtAPDU createWaitForIssue() {
        return new ZvtAPDU(new byte[] {(byte) 0x84, (byte) 0x9C, 0x00});
    }

    public static ZvtAPDU createAbortPayment() {
        return new ZvtAPDU(new byte[] {0x06, (byte) 0xB0, 0x00});
    }

    public static ZvtAPDU createFinishPayment() {
        return new ZvtAPDU(new byte[] {(byte) 0x80, 0x00, 0x00});
    }

    public static ZvtAPDU createFinishPartialPayment(int amount) {
        byte[] amountBCD = ZvtFormatHelper.intToBCD(amount);

        List<Byte> dataList = new ArrayList<>();
        dataList.add((byte) 0x84); //Command 84 9D for complete partial payment
        dataList.add((byte) 0x9D);
        dataList.add((byte) 0x07); //Data length 7
        dataList.add((byte) 0x04); //Amount tag
        for(int i = 6 - amountBCD.length; i > 0; i--) {
            dataList.add((byte) 0x00);
        }
        for(byte b: amountBCD) {
            dataList.add(b);
        }

        updateLength(dataList);

        return new ZvtAPDU(dataList);
    }

    public static ZvtAPDU createEndOfDay(int password) {
        byte[] pass = ZvtFormatHelper.intToBCD(password);

        List<Byte> dataList = new ArrayList<>();
        dataList.add((byte) 0x06); //Command 06 50 for end of day
        dataList.add((byte) 0x50);
        dataList.add((byte) 0x03); //Data length
        for(byte b: pass) {
            dataList.add(b);
        }

        return new ZvtAPDU(dataList);
    }

    //Method to update the length of bytes in the 3rd element of the list
    private static void updateLength(List<Byte> data) {
        data.set(2, (byte) (data.size() - 3)); //the first 3 bytes (command and length) are not counted
    }
}
