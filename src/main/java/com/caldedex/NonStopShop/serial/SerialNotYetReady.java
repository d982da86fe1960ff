package com.caldedex.NonStopShop.serial;

/**
 * Checked exception thrown when the system is not yet able to handle the request.
 * Can occur when the {@link SerialPortMapper} haven't assigned a port to a function.
 */
public class SerialNotYetReady extends Exception {

    public SerialNotYetReady() {
        this(null, null);
    }

    public SerialNotYetReady(final String message) {
        this(message, null);
    }

    /**
     * The message is taken from the cause, so a null cause gives a null message.
     */
    public SerialNotYetReady(final Throwable cause) {
        this(cause != null ? cause.getMessage() : null, cause);
    }

    /**
     * The message is passed on as given. A cause is attached only when it is non-null, so a null
     * cause leaves initCause still callable once.
     */
    public SerialNotYetReady(final String message, final Throwable cause) {
        super(message);
        if (cause != null) {
            super.initCause(cause);
        }
    }
}
