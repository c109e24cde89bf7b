// Stands in for the HX NFC SDK's internal interface com.hx.nfc.library.adapter.RATokenListener
// (the callbacks libtoken makes during RAToken_PBOC).
package com.hx.nfc.library.adapter;

/**
 * What the token library reports while it reads a card.
 */
public interface RATokenListener {

    /**
     * One item of card data. key is one of cardNo, track2length, track2Data, track3length, track3,
     * needpin, icdata, cardseqNo, expired; value is its text.
     */
    void onCardData(String key, String value);

    /** Every item of the card has been reported. */
    void onReadFinish();

    /** The read failed with this code. */
    void onError(int errorCode);

    /** The read was cancelled through RAToken_CancelReadTag. */
    void onCancel();
}
