// Stand-in for the QQ app's SDK (another app, not rebuilt): the type of the listener a share is
// given; the stand-in sends no share, so it calls none.
package com.tencent.tauth;

/**
 * Empty here, unlike the QQ SDK's listener, which declares onComplete, onError and onCancel.
 */
public interface IUiListener {
}
