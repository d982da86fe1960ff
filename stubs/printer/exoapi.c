/*
 * Stand-in for the receipt printer's native library "ExoApi" (the printer is a device that these
 * machines do not have). It is not the maker's library: it holds only the functions that
 * ReceiptPrinterService calls. The printer port is a file: open() opens it for appending, write()
 * appends what would be printed, and a status request (1D 61 01) is answered on the next read()
 * with the reply of a ready printer.
 * Build: gcc -shared -fPIC -o libExoApi.so exoapi.c
 */
#include <fcntl.h>
#include <string.h>
#include <unistd.h>

static int status_requested = 0;

const char *exo_api_get_library_info(void) {
    return "ExoApi stand-in (prints to a file)";
}

long exo_api_printer_open(const char *address) {
    int fd = open(address, O_WRONLY | O_APPEND | O_CREAT, 0644);
    return fd > 0 ? fd : -1;
}

void exo_api_printer_close(long handle) {
    if (handle > 0) close((int) handle);
}

int exo_api_printer_write(long handle, const unsigned char *data, int num, long timeoutms) {
    static const unsigned char status_request[] = {0x1D, 0x61, 0x01};
    if (handle <= 0 || fcntl((int) handle, F_GETFD) == -1) return -1;
    if (num == 3 && memcmp(data, status_request, 3) == 0) {
        status_requested = 1;
        return num;
    }
    return (int) write((int) handle, data, num);
}

int exo_api_printer_read(long handle, unsigned char *buffer, int num, long timeoutms) {
    if (!status_requested || num < 6) return 0;
    status_requested = 0;
    /* Byte 2 marks a status reply; the flag bytes 4 and 5 are clear: no error, paper present. */
    const unsigned char reply[] = {0x10, 0x06, 0x02, 0x00, 0x00, 0x00};
    memcpy(buffer, reply, sizeof reply);
    return sizeof reply;
}

int exo_api_printer_clear(long handle) {
    status_requested = 0;
    return 0;
}
