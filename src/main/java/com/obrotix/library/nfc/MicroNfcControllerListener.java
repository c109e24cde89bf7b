/*
 * Receives the outcome of an NfcController card read: cancellation, an error code, or the read
 * card data.
 */
package com.obrotix.library.nfc;

public interface MicroNfcControllerListener {

    void cancelRead();

    void onError(int errorCode);

    void onReadCardInfo(ReadCardInfo readCardInfo);

}
