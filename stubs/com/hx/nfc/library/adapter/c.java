// Stands in for the HX NFC SDK's internal class com.hx.nfc.library.adapter.c (RAToken's listener).
package com.hx.nfc.library.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the card data the token library reports into the token's iccardinfo and hands the
 * finished card, an error or a cancel to the token's RANFCControllerListener.
 */
public class c implements RATokenListener {

    private final RAToken token;

    public c(RAToken token) {
        this.token = token;
    }

    @Override
    public void onCardData(String key, String value) {
        token.iccardinfo.put(key, value);
    }

    @Override
    public void onReadFinish() {
        Map<String, String> card = new HashMap<>(token.iccardinfo);
        token.iccardinfo.clear();
        if (token.mListener != null) {
            token.mListener.onReadCardInfo(card);
        }
    }

    @Override
    public void onError(int errorCode) {
        token.iccardinfo.clear();
        if (token.mListener != null) {
            token.mListener.onError(errorCode);
        }
    }

    @Override
    public void onCancel() {
        token.iccardinfo.clear();
        if (token.mListener != null) {
            token.mListener.onCancelCard();
        }
    }
}
