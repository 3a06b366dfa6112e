// Stand-in for the Tencent QQ SDK's com.tencent.tauth.IUiListener (the SDK is not served).
package com.tencent.tauth;

/**
 * Result of a QQ sign-in or share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
