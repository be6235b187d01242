package com.tencent.tauth;

import org.json.JSONObject;

/**
 * STAND-IN for the QQ open SDK's result listener, which no registry serves.
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
