package com.caldedex.NonStopShop.error;

/**
 * Checked exception. ControllerExceptionHandler turns it into an HTTP 500 response carrying its
 * message.
 */
public class SystemNotReadyException extends Exception {
    /**
     * Constructs a new exception with null as its detail message.  The
     * cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
     */
    public SystemNotReadyException() {
        // With a null cause, the cause stays uninitialized, so initCause may still be called once
        // later.
        this(null, null);
    }

    /**
     * Constructs a new exception with the specified detail message.  The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
     */
    public SystemNotReadyException(final String message) {
        this(message, null);
    }

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of {@code (cause==null ? null : cause.getMessage())}.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link #getCause()} method).  (A <tt>null</tt> value is
     *              permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public SystemNotReadyException(final Throwable cause) {
        // The message is taken from the cause; a null cause gives a null message.
        this(cause != null ? cause.getMessage() : null, cause);
    }

    /**
     * Constructs a new exception with the specified detail message and
     * cause.  <p>Note that the detail message associated with
     * <code>cause</code> is <i>not</i> automatically incorporated into
     * this exception's detail message.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the {@link #getMessage()} method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link #getCause()} method).  (A <tt>null</tt> value is permitted,
     *                and indicates that the cause is nonexistent or unknown.)
     */
    public SystemNotReadyException(final String message, final Throwable cause) {
        // initCause is skipped for a null cause because it may run only once; setting null here
        // would make any later initCause throw IllegalStateException.
        super(message);
        if (cause != null)
            super.initCause(cause);
    }
}
