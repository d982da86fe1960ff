/*
 * Runs the verifier once in the constructor and then about once a minute on a dedicated thread,
 * keeping the newest result and pushing each one to every registered listener. A listener added
 * later receives the current result straight away. The listener list is a copy-on-write list, so
 * iterating it on the worker thread does not conflict with additions from other threads.
 */
package com.caldedex.NonStopShop.checksum;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ChecksumVerificationService implements Runnable {
    private final ChecksumVerifier verifier;
    /**
     * Zero makes the first loop pass verify at once, so the file is checked both in the
     * constructor and right after the thread starts.
     */
    private long lastVerification = 0;
    private ChecksumVerificationResult latestResult;
    private final Thread own;
    private List<ChecksumVerificationResultListener> listeners;

    public ChecksumVerificationService(){
        this.verifier = new ChecksumVerifier();
        // Runs synchronously, so latestResult already holds a result before the worker thread
        // starts or any listener can be added.
        this.latestResult = verifier.verify();
        // listeners must exist before the worker thread starts using them
        this.listeners = new CopyOnWriteArrayList<>();
        // The thread is named after the class, "ChecksumVerificationService".
        this.own = new Thread(this,this.getClass().getSimpleName());
        this.own.start();
    }

    public void addListener(ChecksumVerificationResultListener listener){
        this.listeners.add(listener);
        // The new listener gets the current result immediately instead of waiting up to a minute
        // for the next run.
        listener.onChecksumVerificationResult(this.latestResult);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // The loop wakes every second and verifies only once more than 60000 ms have
                // passed since the last run.
                if (new Date().getTime() - this.lastVerification > (1000L * 60L)) {
                    this.lastVerification = new Date().getTime();
                    this.latestResult = this.verifier.verify();
                    this.listeners.forEach(l -> l.onChecksumVerificationResult(this.latestResult));
                    if (this.latestResult.isChecksumsValid()) {
                        log.debug(this.latestResult.toString());
                    }
                    else {
                        log.error(this.latestResult.toString());
                    }
                }
                TimeUnit.SECONDS.sleep(1);

            } catch (Exception e){
                // Every exception is logged and the loop goes on, so the worker thread keeps
                // running.
                log.error("Error calculation checksum {}",e.getMessage());
            }
        }
    }

    public ChecksumVerificationResult getLatestResult(){
        return this.latestResult;
    }

}
