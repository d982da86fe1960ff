/*
 * Callback that receives one ZvtAPDU per call for the implementer to process.
 */
package com.caldedex.NonStopShop.zvt.adapter;

import com.caldedex.NonStopShop.zvt.types.ZvtAPDU;

public interface ZVTProtocolListener {
	void processZVTData(ZvtAPDU data);
}
