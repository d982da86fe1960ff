/*
 * Declares the JNA binding to the native library ExoApi, loaded into INSTANCE when the interface
 * is first used; each method maps by name to a native function, and most take the handle returned
 * by exo_api_printer_open.
 */
package com.caldedex.NonStopShop.printer.adapter;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface ExoAPI extends Library {
    ExoAPI INSTANCE = Native.load ("ExoApi", ExoAPI.class);

    String exo_api_get_library_info();
    long exo_api_printer_open(String address);
    int exo_api_printer_set_serial(long handle, long baudrate, char parity, char databits, char stopbits);
    void exo_api_printer_close(long handle);
    int exo_api_printer_write(long handle, byte[] data, int num, long timeoutms);
    int exo_api_printer_read(long handle, byte[] buffer, int num, long timeoutms);
    int exo_api_printer_clear(long handle);
}
