/*
 * Async result of ObroTixLibrary.tradeGrant: a grant code on success, or a GrantStatus on failure.
 */
package com.obrotix.library;

//交易码异步回调
public interface OnTradeGrantCallBack {
    void grantSuccess(String grantCode);
    void grantFail(GrantStatus grantStatus);
}
