/*
 * Keeps the scale link alive and passes on its readings. When the config enables the scale, the
 * constructor starts a background thread. While the port is closed, that thread retries adapter
 * initialization; while it is open, it resends the start-sending command every 10 seconds. The
 * adapter calls processNewValue for each parsed reading, which stores it, records the contact time
 * and notifies listeners in the order they were added.
 */
package com.caldedex.NonStopShop.scale;

import com.caldedex.NonStopShop.serial.SerialNotYetReady;
import com.caldedex.NonStopShop.serial.SerialPortNotAvailable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProductScaleService implements SoehnleScaleListener,Runnable{
    private static final Logger log = LoggerFactory.getLogger(ProductScaleService.class);

    private final SoehnleScaleAdapter _soehnleScaleAdapter;
    private final ProductScaleConfig scaleConfig;
    private final Thread _ownThread;
    private long _lastContact;
    private ProductScaleValue value;
    /**
     * Listeners are called from processNewValue, so they run on whatever thread the adapter uses
     * to deliver readings.
     */
    private List<ProductScaleListener> listeners;

    public ProductScaleService(SoehnleScaleAdapter soehnleScaleAdapter,ProductScaleConfig scaleConfig){
        this.value = new ProductScaleValue();
        this.listeners = new ArrayList<>();
        this.scaleConfig=scaleConfig;
        this._soehnleScaleAdapter = soehnleScaleAdapter;
        // The service registers with the adapter even when the scale is disabled; only the thread
        // start is skipped.
        this._soehnleScaleAdapter.addListener(this);
        this._ownThread = new Thread(this,this.getClass().getSimpleName());
        if(!scaleConfig.isInstalled()){
            log.info("Skip product scale init because it is disabled in config!");
            // -1 marks the disabled state for getLastContact. When the scale is installed, the
            // field stays 0 until the first reading, so until then getLastContact returns the
            // current epoch milliseconds.
            this._lastContact = -1;
            return;
        }
        this._ownThread.start();
    }
    public void addListener(final ProductScaleListener listener){
        this.listeners.add(listener);
    }

    public int getTrayWeigt() {
        return scaleConfig.getTrayWeight();
    }

    public void sendStartSending(){
        byte[] data = {0x3c,0x46,0x3e};
        this._soehnleScaleAdapter.sendData(data);
    }
    public void setZero(){
        byte[] data = {0x3c,0x4b,0x30,0x30,0x37,0x4b,0x3e};
        this._soehnleScaleAdapter.sendData(data);
    }
    public void tara(){
        byte[] data = {0x3c,0x54,0x3e};
        this._soehnleScaleAdapter.sendData(data);
    }
    public void clearTara(){
        byte[] data = {0x3c,0x54,0x43,0x3e};
        this._soehnleScaleAdapter.sendData(data);
    }
    public ProductScaleValue getValue(){
        return this.value;
    }
    public long getLastContact(){
        if(this._lastContact == -1){
            return -1;
        }
        long time = new Date().getTime()-this._lastContact;
        // Clamped at zero in case the clock moved backwards after the last reading.
        if(time<0){
            time=0;
        }
        return time;
    }
    @Override
    public void run() {
        // The first reinit attempt comes 5 seconds after start. Because lastSendRequest starts at
        // 0, the first start-sending request goes out as soon as the port is open.
        long nextReInit=new Date().getTime()+5000;
        long lastSendRequest=0;
        while (true){
            try{
                TimeUnit.MILLISECONDS.sleep(100);
                if(this._soehnleScaleAdapter.portOpen() && ((new Date()).getTime()-lastSendRequest)>10000) {
                    this.sendStartSending();
                    lastSendRequest=new Date().getTime();
                }
                if(!this._soehnleScaleAdapter.portOpen() && new Date().getTime()>nextReInit) {
                    // Retry delays: 30 seconds when no port is available or on any other error,
                    // and 5 seconds when the port is not yet ready.
                    try {
                        this._soehnleScaleAdapter.initialize();
                    }
                    catch (SerialPortNotAvailable e){
                        log.warn("Nor serial Port for Scale available. Maybe the connection is bad. If the scale is not installed disable it in config!");
                        nextReInit=new Date().getTime()+30000;
                    } catch (SerialNotYetReady ignored) {
                        log.debug("Serial Port for scale not yet ready");
                        nextReInit=new Date().getTime()+5000;
                    } catch (Exception e) {
                        log.error("Error setting up product scale communication: "+e.getMessage());
                        nextReInit=new Date().getTime()+30000;
                    }
                }
                TimeUnit.MILLISECONDS.sleep(100);
            }
            catch (Exception e){
                log.error("Error in scale runner: ",e);
            }
        }
    }

    @Override
    public void processNewValue(ProductScaleValue value) {
        this.value=value;
        // The contact time is set before listeners are notified, so they see a current
        // getLastContact.
        this._lastContact= new Date().getTime();
        this.listeners.forEach((l) -> l.onNewValue(this.value));
    }
}
