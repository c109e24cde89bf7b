// Stands in for the HX NFC SDK's internal interface com.hx.nfc.library.intel.RANFCControllerListener.
package com.hx.nfc.library.intel;

import java.util.Map;

/**
 * Results of RANFCController.readTag, called on the reading thread.
 */
public interface RANFCControllerListener {

    /** The read was cancelled (or there was no read to cancel). */
    void onCancelCard();

    /** The read failed: 1008 already reading, 2009 no reader, 2004 bad parameters, others from the reader. */
    void onError(int errorCode);

    /**
     * The card was read. Keys: cardNo, track2length, track2Data, track3length, track3, needpin,
     * icdata, cardseqNo, expired.
     */
    void onReadCardInfo(Map<String, String> cardInfo);
}
