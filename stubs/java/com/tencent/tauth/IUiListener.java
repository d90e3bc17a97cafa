package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK's callback interface (com.tencent.tauth.IUiListener): the
 * three results a QQ sign-in or profile request reports.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
