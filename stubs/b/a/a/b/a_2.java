// Stands in for the ObroTix NFC SDK's internal card-read worker b.a.a.b.a_2.
package b.a.a.b;

import com.hx.nfc.library.intel.RANFCController;
import com.obrotix.library.nfc.NfcController;

import java.util.Date;

/**
 * Runs one PBOC card read off the main thread for NfcController.readCardInfo: amount as typed,
 * read type 0x02, terminal date yyMMdd and time HHmmss of the moment the read was asked for.
 * Results reach the listener through RANFCController.
 */
public class a_2 implements Runnable {

    private static final String READ_TYPE = "2";

    private final NfcController controller;
    private final String transamt;
    private final Date start;

    public a_2(NfcController controller, String transamt, Date start) {
        this.controller = controller;
        this.transamt = transamt;
        this.start = start;
    }

    @Override
    public void run() {
        RANFCController reader = controller.raNfcController;
        long t = start.getTime();
        reader.readTag(transamt, READ_TYPE,
                NfcController.getDateString(t, "yyMMdd"),
                NfcController.getDateString(t, "HHmmss"));
    }
}
