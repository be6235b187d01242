package com.valmezo.voipsdk.paramdef;

/**
 * Out-param of UCSipSdkJni.GetSessionId: the engine writes the current call's session id.
 */
public class sessionID {
	public String sessionId = "";
}
