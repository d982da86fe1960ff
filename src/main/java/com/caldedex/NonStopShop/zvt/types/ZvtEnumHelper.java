/*
 * Builds four byte-keyed lookup tables once, in the constructor, from the constants of four enums,
 * then answers raw protocol bytes with the matching constant. An unmatched code yields null,
 * except terminal status, which falls back to UNKNOWN.
 */
package com.caldedex.NonStopShop.zvt.types;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ZvtEnumHelper {
	private Map<Byte, ZvtStatus> _statusList = new HashMap<Byte, ZvtStatus>();
	private Map<Byte, ZvtErrors> _errorList;
	private Map<Byte, ZvtIntermediateStatus> _intermediateStatusList;
	private Map<Byte, TerminalStatusEnum> _terminalStatusList;

	public ZvtEnumHelper() {

		// Each key is the constant's own code; were two constants to share one, the later in
		// declaration order would overwrite the earlier.
		EnumSet.allOf(ZvtStatus.class).forEach(status -> {
			this._statusList.put(status.value(), status);
		});
		_errorList = new HashMap<Byte, ZvtErrors>();
		EnumSet.allOf(ZvtErrors.class).forEach(error -> {
			_errorList.put(error.value(), error);
		});
		_intermediateStatusList = new HashMap<Byte, ZvtIntermediateStatus>();
		EnumSet.allOf(ZvtIntermediateStatus.class).forEach(istate -> {
			_intermediateStatusList.put(istate.value(), istate);
		});
		_terminalStatusList = new HashMap<Byte, TerminalStatusEnum>();
		EnumSet.allOf(TerminalStatusEnum.class).forEach(tState -> {
			_terminalStatusList.put(tState.getValue(), tState);
		});
	}

	public ZvtStatus getStatusByCode(byte code) {
		return _statusList.get(code);
	}

	public ZvtErrors getErrorByCode(byte code) {
		// überall dort wo zusatzangaben Sein können
		// finden sich auch mehrere Errorcodes
		// diese werden alle auf den Vorgangscode PAYMENT_NETWORK_ERROR = 01 gemappt
		if (1 <= code && code <= 99) {
			// Bytes 1 to 99 (0x01 to 0x63) become 0x01; 0x64 is 100 and stays as it is, and codes
			// from 0x80 up are negative bytes, so they skip this branch.
			code = ZvtErrors.PAYMENT_NETWORK_ERROR.value();
		}
		return _errorList.get(code);
	}

	public ZvtIntermediateStatus intermediateStatusByCode(byte code) {
		return _intermediateStatusList.get(code);
	}

	public TerminalStatusEnum getTerminalStatusByValue(byte value) {
		TerminalStatusEnum state = _terminalStatusList.get(value);
		if (state == null) {
			return TerminalStatusEnum.UNKNOWN;
		}
		return state;
	}
}
