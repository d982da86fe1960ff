package com.caldedex.NonStopShop.zvt.types;

import com.google.common.primitives.Bytes;
import com.caldedex.NonStopShop.zvt.helper.ZvtFormatHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZvtAPDU {

    private static final Logger log = LoggerFactory.getLogger(ZvtAPDU.class);

    private final List<Byte> _data;
    private int _currentPos;


    public ZvtAPDU() {
        this._data = new ArrayList<>();
    }

    public ZvtAPDU(List<Byte> initialData) {
        this._data = new ArrayList<>();
        this._data.addAll(initialData);
        this._currentPos = 0;
    }

    /**
     * Creates an APDU packet using the given byte array
     *
     * @param initialData the array of bytes within APDU format
     */
    public ZvtAPDU(byte[] initialData) {
        this._data = new ArrayList<>();
        this._data.addAll(Bytes.asList(initialData));
        this._currentPos = 0;
    }

    /**
     * Check if data is complete
     *
     * @return 0 if data is complete, negative when there is missing data, positive if there is too much data
     */
    public int checkIfDataComplete() {
        if(_data.size() < 3) return -1000; //Return a high negative value if there is no data yet

        if(_data.get(2) == (byte) 0xFF && _data.size() < 5) return -1000; //Return a high negative number to show that data is incomplete

        if (_data.get(2) == (byte) 0xFF) {
            int dataLength = (_data.get(3) & 0xFF) | ((_data.get(4) & 0xFF) << 8);
            return _data.size() - (dataLength + 5);
            //return missing bytes in case of the extended length
            //if returned value = 0 then the apdu is complete
            //if returned value > 0 then too much bytes has been received
        }
        int dataLength = Byte.toUnsignedInt(this._data.get(2));
        return _data.size() - (dataLength + 3);
        //return missing bytes incase 3. byte is under 255
        //if returned value = 0 then the apdu is complete
        //if returned value > 0 then too much bytes has been received
    }

    public byte currentByte() {
        return _data.get(_currentPos);
    }

    public byte currentByte(int offset) {
        return _data.get(_currentPos + offset);
    }

    public byte next() {
        byte b = currentByte();
        _currentPos++;
        return b;
    }

    public byte[] getDataArray() {
        return Bytes.toArray(this._data);
    }

    public byte getByte(int idx) {
        return this._data.get(idx);
    }

    public void removeFirst(int n) {
        if (n > this._data.size()) return;
        for(int i = 1; i <= n; i++) {
            this._data.remove(0);
        }
    }

    public byte[] subArray(int start, int end) {
        try {
            byte[] newArr = new byte[end-start];
            System.arraycopy(getDataArray(), start, newArr, 0, newArr.length);
            return newArr;
        } catch(ArrayIndexOutOfBoundsException ex) {
            log.error("Error reading data from ZVT APDU out of bounds");
        }
        return new byte[0];
    }

    public String subString(int start, int end) {
        return ZvtFormatHelper.bytesAsHexString(subArray(start, end));
    }

    public String readCommand() {
        String command = subString(_currentPos, _currentPos+2);
        _currentPos += 2;
        return command;
    }

    public int readDataLength() {
        int dataLength;
        if(currentByte() == (byte) 0xFF) {
            dataLength = (currentByte(1) & 0xFF) | ((currentByte(2) & 0xFF) << 8);
            _currentPos += 3;
        } else {
            dataLength = Byte.toUnsignedInt(currentByte());
            _currentPos++;
        }
        return dataLength;
    }

    public String readBMP() {
        String bmp = subString(_currentPos, _currentPos+1);
        _currentPos += 1;
        return bmp;
    }

    public int readTLVLength() {
        int length = -1;

        if((currentByte() & 0x80) == 0) {
            length = Byte.toUnsignedInt(currentByte());
            _currentPos += 1;
        } else if(currentByte() == (byte) 0x81) {
            length = Byte.toUnsignedInt(currentByte(1));
            _currentPos += 2;
        } else if(currentByte() == (byte) 0x82) {
            length = (currentByte(1) << 8 | (currentByte(2) & 0xFF));
            _currentPos += 3;
        } else {
            log.error("Error calculation TLV data length");
        }

        return length;
    }

    public String readTLVTag() {
        String tag;
        if((currentByte() & 0x1F) == 0x1F)  {
            tag = subString(_currentPos, _currentPos+2);
            _currentPos += 2;
        } else {
            tag = subString(_currentPos, _currentPos+1);
            _currentPos += 1;
        }
        return tag;

    }

    public String readTextLine() {
        int length = Byte.toUnsignedInt(next());
        byte[] data = subArray(_currentPos, _currentPos+length);
        _currentPos += length;
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public int getPos() {
        return _currentPos;
    }

    public void setPos(int _currentPos) {
        this._currentPos = _currentPos;
    }

    public int length()
    {
        return _data.size();
    }

    @Override
    public String toString() {
        return ZvtFormatHelper.bytesAsHexString(Bytes.toArray(this._data), " ");
    }
}
