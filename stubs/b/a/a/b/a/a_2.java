// Stands in for the ObroTix NFC SDK's internal listener adapter b.a.a.b.a.a_2.
package b.a.a.b.a;

import com.hx.nfc.library.intel.RANFCControllerListener;
import com.obrotix.library.nfc.MicroNfcControllerListener;
import com.obrotix.library.nfc.ReadCardInfo;

import java.util.Map;

/**
 * Passes the reader's results to the app's MicroNfcControllerListener, turning the card data
 * (keys named as ReadCardInfo's fields) into a ReadCardInfo.
 */
public class a_2 implements RANFCControllerListener {

    private final MicroNfcControllerListener listener;

    public a_2(MicroNfcControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancelCard() {
        listener.cancelRead();
    }

    @Override
    public void onError(int errorCode) {
        listener.onError(errorCode);
    }

    @Override
    public void onReadCardInfo(Map<String, String> cardInfo) {
        ReadCardInfo info = new ReadCardInfo();
        info.setCardNo(cardInfo.get("cardNo"));
        info.setTrack2length(cardInfo.get("track2length"));
        info.setTrack2Data(cardInfo.get("track2Data"));
        info.setTrack3length(cardInfo.get("track3length"));
        info.setTrack3(cardInfo.get("track3"));
        info.setNeedpin(cardInfo.get("needpin"));
        info.setIcdata(cardInfo.get("icdata"));
        info.setCardseqNo(cardInfo.get("cardseqNo"));
        info.setExpired(cardInfo.get("expired"));
        listener.onReadCardInfo(info);
    }
}
