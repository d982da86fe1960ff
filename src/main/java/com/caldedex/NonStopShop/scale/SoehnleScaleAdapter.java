/*
 * Owns the serial link to the scale. initialize opens the mapped port at 9600 baud, 8 data bits,
 * no parity and one stop bit, and registers this object for data events. sendData writes command
 * bytes, and serialEvent parses each message into a ProductScaleValue for every listener.
 * jSerialComm splits incoming bytes into messages that end at the getMessageDelimiter bytes. A
 * failed open or a short write leaves the port null, so portOpen turns false and
 * ProductScaleService calls initialize again.
 */
package com.caldedex.NonStopShop.scale;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortEvent;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;
import com.fazecast.jSerialComm.SerialPortMessageListener;
import com.caldedex.NonStopShop.serial.SerialNotYetReady;
import com.caldedex.NonStopShop.serial.SerialPortMapper;
import com.caldedex.NonStopShop.serial.SerialPortNotAvailable;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SoehnleScaleAdapter implements SerialPortMessageListener {
    private static final Logger log = LoggerFactory.getLogger(SoehnleScaleAdapter.class);

    /**
     * Null until a successful open, and null again after a failed open or a short write; portOpen
     * checks for both null and closed.
     */
    private SerialPort _port;
    private final ArrayList<SoehnleScaleListener> _listener;
    private final SerialPortMapper serialPortMapper;

    public SoehnleScaleAdapter(SerialPortMapper serialPortMapper){
        this.serialPortMapper = serialPortMapper;
        _listener = new ArrayList<>();
    }
    public void addListener(SoehnleScaleListener newListener){
        this._listener.add(newListener);
    }
    public boolean portOpen(){
        return (_port!=null && _port.isOpen());
    }

    public void initialize() throws SerialPortNotAvailable, SerialNotYetReady, SerialPortInvalidPortException {
        // Each call builds a new port object from the mapper's scale port name. The declared
        // checked exceptions can only come from getScalePort.
        this._port = SerialPort.getCommPort(this.serialPortMapper.getScalePort());
        this._port.setBaudRate(9600);
        this._port.setNumDataBits(8);
        this._port.setParity(SerialPort.NO_PARITY);
        this._port.setNumStopBits(SerialPort.ONE_STOP_BIT);
        if(!this._port.openPort()){
            log.error("Unable to open Serial port " + _port.getSystemPortName() + " for Product scale. Adapter plugged in? permissions for Serial port?");
            // Returning without throwing leaves nextReInit in the service unchanged, so it tries
            // again on its next loop pass.
            this._port=null;
            return;
        }
        this._port.addDataListener(this);
        log.info("ProductScale initialized!");
    }

    public void sendData(byte[] data){
       if(!portOpen()){
           log.warn("Serial port for product scale not available");
           return;
       }
        log.trace("Scale Data out: "+new String(data));
       // A short write closes and drops the port, so the service loop reopens it.
       int writtenBytes=this._port.writeBytes(data, data.length);
       if(writtenBytes < data.length) {
           if (this._port != null) {
               this._port.closePort();
               this._port=null;
               log.error("Error writing data for product scale to serial port! Wrote " + writtenBytes + " from " + data.length + " bytes");
           }
       }
    }

    @Override
    public byte[] getMessageDelimiter() {
        // The delimiter is the ASCII bytes for "kg", which serialEvent checks with endsWith.
        return new byte[] {0x6b,0x67};
    }

    @Override
    public boolean delimiterIndicatesEndOfMessage() {
        return true;
    }

    @Override
    public int getListeningEvents() {
        return SerialPort.LISTENING_EVENT_DATA_RECEIVED;
    }

    @Override
    public void serialEvent(SerialPortEvent serialPortEvent) {
        String data = new String(serialPortEvent.getReceivedData());
        try {
            log.trace("Scale data: " + data);
            if (data.endsWith("kg")) {
                ProductScaleValue scaleValue = new ProductScaleValue();
                // Characters 1 to 3 are read as the underload, overload and still flags; each flag
                // is true only when its character is '1'.
                scaleValue.setUnderload(data.charAt(1) == '1');
                scaleValue.setOverload(data.charAt(2) == '1');
                scaleValue.setScaleStill(data.charAt(3) == '1');
                // Under- and overload readings report zero weight and skip the digit parsing.
                if (scaleValue.isOverload() || scaleValue.isUnderload()) {
                    scaleValue.setValue(BigDecimal.ZERO);
                } else {
                    int i = data.indexOf(',');
                    if (i == -1) {
                        log.debug("Not valid number with comma");
                    } else {
                        // Reads the sign and digits before the comma and three after. For example,
                        // "2,345" becomes 2.345 and "-12,345" becomes -12.345.
                        int start = i;
                        while (start > 0 && (Character.isDigit(data.charAt(start - 1)) || data.charAt(start - 1) == '-')) {
                            start--;
                        }
                        // substring throws if fewer than three characters follow the comma; the
                        // outer catch logs the message, and no listener is notified.
                        scaleValue.setValue(new BigDecimal(data.substring(start, i + 4).replace(',', '.')));
                    }
                }
                log.trace("New value: " + scaleValue);
                // Readings with no comma still reach the listeners, with the constructor's zero
                // weight.
                this._listener.forEach((l) -> l.processNewValue(scaleValue));
            } else {
                log.trace("Not value data");
            }
        }
        catch (Exception e){
            log.error("Error parsing scale data: "+data,e);
        }
    }
}
