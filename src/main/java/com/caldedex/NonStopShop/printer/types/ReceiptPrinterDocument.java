/*
 * Builds a printer job as one string in call order. addText adds text with a leading space, and
 * the other methods add raw control bytes for line feed, tab, bold, size and country code.
 * getDocument returns the whole stream, and getLines splits it at line feeds.
 */
package com.caldedex.NonStopShop.printer.types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptPrinterDocument {
    private static final Logger log = LoggerFactory.getLogger(ReceiptPrinterDocument.class);
    String data = "";
    public void addText(String text){
        data +=" "+text;
    }
    public void addTextAutoLF(String text,int maxCharsPerLine){
        // The \G lookbehind splits after every maxCharsPerLine characters, so "abcdefg" with 3
        // gives "abc", "def" and "g". Each chunk then gets a leading space from addText and ends
        // with its own line feed.
        String temp[] = text.split("(?<=\\G.{"+maxCharsPerLine+"})");
        for(String line : temp){
            addText(line);
            LF();
        }
    }
    public void LF(){
        byte[] bytes = {'\n'};
        data += new String(bytes);
    }
    public void TAB(){
        byte[] bytes = {0x09};
        data += new String(bytes);
    }
    public void setBold(boolean active){
        byte[] bytes;
        if(active){
            bytes = new byte[] {0x1B,0x45,1};
        }
        else{
            bytes =new byte[] {0x1B,0x45,2};
        }
        data += new String(bytes);
    }
    public void setSize(CharacterSizeConfig size){
        byte[] bytes = {0x1B, 0x21,0};
        // Example: DOT_12_24 with X2 and double height gives 1 | 1<<2 | 1<<4 = 0x15.
        bytes[2] |= size.getCharacterType().getValue() &3;
        bytes[2] |= (size.getMagnification().getValue()&3)<<2;
        if(size.isDoubleHeight()){
            bytes[2]|=1<<4;
        }
        if(size.isDoubleWidth()){
            bytes[2]|=1<<5;
        }
        data += new String(bytes);
    }
    public void setCountryCodeToGerman(){
        byte[] bytes = {0x1B, 0x25,0x01+0x17};
        data += new String(bytes);
    }
    public String getDocument(){
        return this.data;
    }
    public String[] getLines(){
        return data.split("\n");
    }
}
