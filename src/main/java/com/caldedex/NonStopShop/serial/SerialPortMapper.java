/*
 * Finds which serial port a product scale is attached to and keeps that answer current.
 * Construction starts a background thread running run(). That thread does one search, marks the
 * initial mapping done, then every 10 seconds either searches again while no port is known or
 * clears the port once it disappears from the system's port list. Callers read the result through
 * getScalePort, which is synchronized with the thread's writes and uses two checked exceptions to
 * tell a pending first search apart from a missing scale port.
 */
package com.caldedex.NonStopShop.serial;

import com.fazecast.jSerialComm.SerialPort;
import com.caldedex.NonStopShop.scale.ProductScaleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SerialPortMapper implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(SerialPortMapper.class);

    private final ProductScaleConfig productScaleConfig;
    /**
     * Null while no scale has been found, when no scale is installed, or after the scale's port
     * vanished.
     */
    private String scalePort = null;
    private boolean initialMappingDone = false;

    public SerialPortMapper(ProductScaleConfig productScaleConfig) {
        this.productScaleConfig = productScaleConfig;

        new Thread(this, this.getClass().getSimpleName()).start();
    }


    /**
     * Throws SerialNotYetReady until the first search has finished, and after that
     * SerialPortNotAvailable for as long as no port is known.
     */
    public synchronized String getScalePort() throws SerialNotYetReady, SerialPortNotAvailable {
        if(!this.initialMappingDone){
            throw new SerialNotYetReady("The initial Mapping is not yet done");
        }
        if(this.scalePort == null){
            throw new SerialPortNotAvailable("No Serial Port for Product scale available");
        }
        return this.scalePort;
    }

    private List<SerialPort> getAvailablePorts(){
        List<SerialPort> availablePorts = new ArrayList<>();
        for(SerialPort serialPort : SerialPort.getCommPorts()){
            // String.equals against a null scalePort is false, so while no port is known every
            // port is listed.
            if(serialPort.getSystemPortName().equals(this.scalePort)){
                // Exclude Product Scale Port from list
                continue;
            }
            availablePorts.add(serialPort);
        }
        return availablePorts;
    }

    private void searchScalePort(){
        if(!this.productScaleConfig.isInstalled()){
            // No scale installed return immediately
            return;
        }
        // The first port that answers like a scale wins and the search stops there.
        for(SerialPort port : this.getAvailablePorts()){
            if(this.isScale(port)){
                synchronized (this){
                    this.scalePort = port.getSystemPortName();
                }
                break;
            }
        }
    }

    private boolean isScale(SerialPort port) {
        try{
            log.debug("Check " + port.getSystemPortName() + " for Scale.");
            port.setBaudRate(9600);
            port.setNumDataBits(8);
            port.setParity(SerialPort.NO_PARITY);
            port.setNumStopBits(SerialPort.ONE_STOP_BIT);
            if(!port.openPort()){
                log.debug("Unable to open port " + port.getSystemPortName() + " to check for Scale.");
                return false;
            }
            // The second argument sets a 1000 ms read timeout, so the read below waits up to about
            // a second for the reply.
            port.setComPortTimeouts(16, 1000,0);
            byte[] data = new byte[]{0x3C, 0x46, 0x3E};
            port.writeBytes(data, data.length);
            // Wait for Scale to answer
            byte[] readBuffer = new byte[30];
            port.readBytes(readBuffer, readBuffer.length);
            String serialAnswer = new String(readBuffer);
            log.debug("Got: "+serialAnswer.replaceAll("\\P{Print}",""));
            // A reply counts as a scale only if it is not blank and contains both "kg" and "N".
            if(!serialAnswer.isBlank() && serialAnswer.contains("kg") && serialAnswer.contains("N")){
                log.info("Found scale port: " + port.getSystemPortName());
                return true;
            }
        } catch (Exception e){
            log.error("Error checking port: " + port.getSystemPortName() + " for Scale. "+e.getMessage());
        } finally {
            // Runs on every path, including the early false return when openPort fails, so each
            // checked port is closed afterwards.
            port.closePort();
        }
        return false;
    }

    @Override
    public void run() {
        // Initial Mapping
        this.searchScalePort();
        synchronized (this){
            this.initialMappingDone = true;
        }


        // Exceptions inside one pass are logged and the loop goes on; it never ends.
        while (true){
            try{
                TimeUnit.MILLISECONDS.sleep(10000);
                List<String> ports = Arrays.stream(SerialPort.getCommPorts()).map(SerialPort::getSystemPortName).toList();
                if(this.scalePort == null){
                    this.searchScalePort();
                    continue;
                }
                if(!ports.contains(this.scalePort)){
                    log.error("Serial port for scale lost, was: {}", this.scalePort);
                    synchronized (this){
                        this.scalePort = null;
                    }
                }
            } catch (Exception e) {
                log.error("Exception in serial port mapper {}", e.getMessage());
            }
        }
    }
}
