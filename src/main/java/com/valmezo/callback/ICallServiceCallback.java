/*
 * Receives arrays of PresenceParam, and command results as cmdId, retCode and message.
 */
package com.valmezo.callback;

import com.valmezo.voipsdk.paramdef.PresenceParam;

public interface ICallServiceCallback {

	void handlePresence(PresenceParam[] param);

	void handleEvent(int cmdId, int retCode, String msg);
}
