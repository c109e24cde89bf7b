/*
 * Shows a card-payment screen for an amount passed in by the caller, and waits for an NFC-A tag
 * through foreground dispatch while the screen is resumed. When a tag arrives, onNewIntent passes
 * the tag intent to NfcController, which reads the card for that amount and reports back through
 * the MicroNfcControllerListener callbacks. A successful read in onReadCardInfo copies the card
 * fields and the amount into an NfcRequestDTO, starts NfcPayActivity with it and finishes this
 * screen. A second path, getPwdReturn, builds the same DTO plus a six-character PIN and returns it
 * to the caller as the activity result.
 */
package com.dallavan.kayou.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.keyboard.KingKeyboard;
import com.dallavan.kayou.Bean.NfcRequestDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.utils.ToastUtil;
import com.obrotix.library.nfc.MicroNfcControllerListener;
import com.obrotix.library.nfc.NfcController;
import com.obrotix.library.nfc.ReadCardInfo;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;

public class NfcReadActivity extends Activity implements MicroNfcControllerListener {

    private Handler handler;
    EditText et_pwd;
    /**
     * Amount string from the "transamt" extra; it is shown on screen, passed unchanged to the card
     * read, and copied into every NfcRequestDTO built here.
     */
    String transamt;

    private NfcController nfcController;

    LinearLayout nfc_layout;

    /**
     * Latest card read result, stored by onReadCardInfo; getPwdReturn reads it directly, so that
     * path needs a successful read first.
     */
    ReadCardInfo readCardInfo;

    //NFC ------START-------
    private NfcAdapter nfcAdapter;
    private PendingIntent mPendingIntent;
    private Intent intent;
    /**
     * Replaced in the static block below by a single NDEF filter before any instance uses it.
     */
    private static IntentFilter[] intentFiltersArray = new IntentFilter[]{};

    /**
     * Tech list for foreground dispatch: tags that support NfcA are routed to this activity.
     */
    private static String[][] techListsArray = new String[][]{
            new String[]{NfcA.class.getName()}};

    LinearLayout ll_pwd;

    static {
        // Matches NDEF messages of any MIME type; addDataType declares a checked
        // MalformedMimeTypeException, which is rethrown unchecked so a bad type would fail class
        // initialisation.
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        intentFiltersArray = new IntentFilter[]{ndef};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc);

        nfcAdapter = NfcAdapter.getDefaultAdapter(getApplicationContext());
        // SINGLE_TOP makes a dispatched tag arrive in onNewIntent of the running instance instead
        // of starting a new copy of this screen.
        intent = new Intent(this, getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_MUTABLE lets the system add the tag extras to this intent when it dispatches a tag.
        mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
        handler = new Handler();

        TextView tv_back=findViewById(R.id.tv_back);
        TextView tv_transamt=findViewById(R.id.tv_transamt);
        ll_pwd=findViewById(R.id.ll_pwd);
        nfc_layout=findViewById(R.id.nfc_layout);

        tv_back.setText("刷卡收款");
        transamt=getIntent().getStringExtra("transamt");
        // transamt must be a non-null decimal string with at most two fraction digits: "12.5"
        // shows as "12.50", while "12.345" makes setScale(2) throw ArithmeticException because no
        // rounding mode is given.
        tv_transamt.setText(new BigDecimal(transamt).setScale(2).toString());
        // The screen starts on the tap-card prompt with the PIN panel hidden.
        ll_pwd.setVisibility(View.GONE);
        nfc_layout.setVisibility(View.VISIBLE);

        findViewById(R.id.linear_title_left).setOnClickListener(view -> onBackPressed());

        LinearLayout keyboardParentView =findViewById(R.id.keyboardParent);
        et_pwd = findViewById(R.id.et_pwd);
        KingKeyboard keyboard = new KingKeyboard(this,keyboardParentView);
        //注册
        keyboard.register(et_pwd, 769);

        // Cancel leaves the PIN panel and returns to the tap-card prompt.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            ll_pwd.setVisibility(View.GONE);
            nfc_layout.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.btn_confirm).setOnClickListener(v -> getPwdReturn());
    }


    private void getPwdReturn() {
        // Only an input of exactly six characters is accepted; any other length shows a toast
        // asking for a correct six-digit password and keeps the screen open.
        if (et_pwd.getText().length()==6){
            NfcRequestDTO nfcRequestDTO=new NfcRequestDTO();
            nfcRequestDTO.setCardNo(readCardInfo.getCardNo());
            nfcRequestDTO.setTrack2Length(readCardInfo.getTrack2length());
            nfcRequestDTO.setTrack2Data(readCardInfo.getTrack2Data());
            nfcRequestDTO.setTrack3Length(readCardInfo.getTrack3length());
            nfcRequestDTO.setTrack3Data(readCardInfo.getTrack3());
            nfcRequestDTO.setNeedPin(readCardInfo.getNeedpin());
            nfcRequestDTO.setIcdata(readCardInfo.getIcdata());
            nfcRequestDTO.setCardSeqNo(readCardInfo.getCardseqNo());
            nfcRequestDTO.setExpired(readCardInfo.getExpired());
            nfcRequestDTO.setTransamt(transamt);
            nfcRequestDTO.setCardPin(et_pwd.getText().toString());

            // onBackPressed finishes the activity, so the caller receives RESULT_OK with the DTO
            // under "nfcRequestDTO".
            setResult(Activity.RESULT_OK, new Intent().putExtra("nfcRequestDTO", nfcRequestDTO));
            onBackPressed();
        }else {
            ToastUtil.ToastCenter(getApplicationContext(), "请输入正确的6位密码");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new tag intent re-creates the shared controller around this intent and listener;
        // readCardInfo then cancels any read still running before starting a new one.
        nfcController = NfcController.create(this, intent, this);
        nfcController.readCardInfo(transamt);
    }

    @Override
    public void cancelRead() {
        // Only logs; the screen stays on the prompt so another card can be tapped.
        Logger.e("cancelRead");
    }

    @Override
    public void onError(int errorCode) {
        Logger.e("errorCode:" + errorCode);
    }

    @Override
    public void onReadCardInfo(ReadCardInfo readCardInfo) {
        // Stored before the UI switch; the read runs on a worker thread started by
        // NfcController.readCardInfo, so navigation is posted with runOnUiThread.
        this.readCardInfo=readCardInfo;
        Logger.e("onReadCardInfo");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inside run, readCardInfo refers to the callback parameter, not the field; no
                // card PIN is set on this path.
                NfcRequestDTO nfcRequestDTO=new NfcRequestDTO();
                nfcRequestDTO.setCardNo(readCardInfo.getCardNo());
                nfcRequestDTO.setTrack2Length(readCardInfo.getTrack2length());
                nfcRequestDTO.setTrack2Data(readCardInfo.getTrack2Data());
                nfcRequestDTO.setTrack3Length(readCardInfo.getTrack3length());
                nfcRequestDTO.setTrack3Data(readCardInfo.getTrack3());
                nfcRequestDTO.setNeedPin(readCardInfo.getNeedpin());
                nfcRequestDTO.setIcdata(readCardInfo.getIcdata());
                nfcRequestDTO.setCardSeqNo(readCardInfo.getCardseqNo());
                nfcRequestDTO.setExpired(readCardInfo.getExpired());
                nfcRequestDTO.setTransamt(transamt);
                Intent intent = new Intent(NfcReadActivity.this, NfcPayActivity.class);
                intent.putExtra("nfcRequestDTO",nfcRequestDTO);
                startActivity(intent);
                // Finishing here keeps Back from NfcPayActivity from returning to this screen.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPendingIntent == null) {
            mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        // nfcAdapter is null on devices without NFC, so dispatch is skipped there; enabling in
        // onResume and disabling in onPause limits dispatch to while this screen is in the
        // foreground.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, mPendingIntent, intentFiltersArray, techListsArray);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }
}
