/*
 * Turns a string into a QR bitmap and shows it, or shows a placeholder text when there is none,
 * next to an info line. The QR text and the info can be set before or after show(): the setters
 * store the values, and showQr and onCreate push them into the views once those exist. The dialog
 * owns the generated bitmap until callDismiss() recycles it.
 */
package com.dallavan.kayou.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.kayou.R;
import com.dallavan.kayou.zxing.encoding.EncodingHandler;

/**
 * Shows a terminal's static payment QR code with a line of info under it. The button only calls
 * the yes listener; callDismiss() frees the QR bitmap once the dialog is closed.
 */
public class QrAlertDialog extends Dialog {

    public interface onYesOnclickListener {
        void onYesClick();
    }

    private String info;
    private Bitmap qrBitmap;
    private onYesOnclickListener yesListener;
    private ImageView qrImage;
    private TextView emptyView;
    private TextView infoView;

    public QrAlertDialog(Context context) {
        super(context, R.style.AppDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr);
        qrImage = findViewById(R.id.qr_image);
        emptyView = findViewById(R.id.qr_empty);
        infoView = findViewById(R.id.qr_info);
        findViewById(R.id.qr_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, closing the dialog is left to it. Without one, the
                // button just dismisses.
                if (yesListener != null) {
                    yesListener.onYesClick();
                } else {
                    dismiss();
                }
            }
        });
        // Shows a bitmap that setStaticQrcode built before the dialog was created.
        showQr();
        infoView.setText(info);
    }

    /** The text the QR code encodes; null or empty shows "暂无收款码". */
    public void setStaticQrcode(String staticQrcode) {
        // Cleared first so that an empty string or a failed encode ends in the placeholder rather
        // than showing an earlier code.
        qrBitmap = null;
        if (!TextUtils.isEmpty(staticQrcode)) {
            try {
                qrBitmap = EncodingHandler.createQRCode(staticQrcode, 600);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showQr();
    }

    private void showQr() {
        // Before onCreate there are no views yet. The bitmap is kept and shown from onCreate.
        if (qrImage == null) {
            return;
        }
        if (qrBitmap != null) {
            qrImage.setImageBitmap(qrBitmap);
            qrImage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            qrImage.setImageBitmap(null);
            qrImage.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setInfo(String info) {
        this.info = info;
        if (infoView != null) {
            infoView.setText(info);
        }
    }

    public void setYesListener(onYesOnclickListener listener) {
        this.yesListener = listener;
    }

    /** Releases the QR bitmap after the dialog has been dismissed. */
    public void callDismiss() {
        if (isShowing()) {
            dismiss();
        }
        // The image view is emptied before the bitmap is recycled, so it never draws a recycled
        // bitmap. After this call, a new setStaticQrcode is needed to show a code again.
        if (qrImage != null) {
            qrImage.setImageBitmap(null);
        }
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
        qrBitmap = null;
    }
}
