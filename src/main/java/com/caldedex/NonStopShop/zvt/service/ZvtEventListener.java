/*
 * Declares the callbacks through which ZvtService hands over parsed terminal messages:
 * acknowledgement, intermediate status, authorization status, completion, abort, and print blocks
 * carrying a ZvtReceipt.
 */
package com.caldedex.NonStopShop.zvt.service;

import com.caldedex.NonStopShop.zvt.types.IntermediateStatusInformation;
import com.caldedex.NonStopShop.zvt.types.StatusInformationAuthorization;
import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;
import com.caldedex.NonStopShop.zvt.types.ZvtReceipt;

/**
 * Receives the parsed terminal messages from ZvtService, on the adapter's reader thread.
 */
public interface ZvtEventListener {
    void processACK();
    void processIntermediateStatus(IntermediateStatusInformation intermediateStatus);
    void processStatus(StatusInformationAuthorization status);
    void processCompletion(ZvtAPDU data);
    void processAbort();
    void processPrintBlock(ZvtReceipt receipt);
}
