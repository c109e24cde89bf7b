/*
 * Sets up a scan-to-pay screen and holds helpers for a QR code image. A Handler swaps the amount
 * panel for the image panel with two slide animations. generateQR fetches a QR bitmap from a
 * remote API into mQrcode, and saveImage writes a bitmap as a JPEG to external storage. init only
 * looks up views and sets the title. The request callbacks close mDialog if it is showing.
 */
package com.dallavan.kayou.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ScanPayActivity extends BaseActivity {


    private EditText mMoney;
    private double mMoney1;
    private TextView mCymbol;
    private Button mBt_next;
    private ImageView mQrcode;
    private String mMsg;
    private LinearLayout mLl_image;
    private LinearLayout mLl_content;
    private static int PAYTYPE;
    private Dialog mDialog;
    private float mHeight;
    private int mHeightPix;
    private float mWidth;

    private View progress;
    Dialog dialog;


    /**
     * Any message, whatever its content, starts the same swap. mLl_content slides right over 300
     * ms and is then hidden, and mLl_image is made visible and slides in from the right.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Relative-to-self X from 0 to 1.0 moves the panel right by 100% of its own width; Y
            // stays at 0 both times.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f

            );
            animation.setDuration(300);
            // With fill-after off, the panel would snap back when the animation ends, so the end
            // listener hides it instead.
            animation.setFillAfter(false);
            mLl_content.startAnimation(animation); //开始动画
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    mLl_content.setVisibility(View.GONE);
                    mLl_content.clearAnimation();
                    mLl_image.setVisibility(View.VISIBLE);
                    // This mirrors the first move: X from 1.0 to 0 brings the image panel from one
                    // width to the right back into place.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                            0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f
                    );
                    animation.setDuration(300);
                    animation.setFillAfter(false);
                    animation.setInterpolator(new AccelerateDecelerateInterpolator());
                    // setAnimation attaches the animation without starting it; a fresh animation
                    // begins on the view's next draw, which the visibility change above brings
                    // about.
                    mLl_image.setAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {

                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mLl_image.clearAnimation();
                        }
                    });
                }
            });
        }
    };


    public void back(View view) {
        finish();
    }


    @Override
    public void init() {
        mLl_image = (LinearLayout) findViewById(R.id.ll_image);
        mLl_content = (LinearLayout) findViewById(R.id.ll_content);
        mMoney = (EditText) findViewById(R.id.scan_money);
        mCymbol = (TextView) findViewById(R.id.cymbol);
        mQrcode = (ImageView) findViewById(R.id.qrcode);
        // Half the default display's height in pixels, for example 1920 becomes 960.
        mHeightPix = getWindowManager().getDefaultDisplay().getHeight() / 2;
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("扫码支付");

    }

    @Override
    public int initLayout() {
        return R.layout.activity_scan_pay;
    }

    private void parseJson(String jsonString) {
        Gson gson = new Gson();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = 500;
        options.outHeight = 500;

    }

    /**
     * 根据传入的内容生成二维码Bitmap
     */
    private void generateQR(String msg) {
        // Sent as form parameters to the remote QR API; msg is the text to encode, and level and
        // size are passed as given.
        Map<String, String> map = new HashMap<>();
        map.put("data", msg);
        map.put("app", "qr.get");
        map.put("level", "L");
        map.put("size", "6");
        PostRequest bitmapPostRequest = (PostRequest) OkGo.post("http://api.k780.com:88").params(map);
        bitmapPostRequest.execute(new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap, Call call, Response response) {
                // Each callback checks for null and isShowing, so it does nothing to the dialog
                // when none is open.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // A null bitmap leaves whatever image mQrcode already shows.
                if (bitmap != null) {
                    mQrcode.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On error the image view is left unchanged and the user sees no message.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

    }

    //存储图像
    public static void saveImage(Bitmap bmp) {
        // Writes into a QR folder at the external storage root; mkdir creates only that single
        // level.
        File appDir = new File(Environment.getExternalStorageDirectory(), "QR");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is fixed as qr.jpg, so each call overwrites the image saved before.
        String fileName = "qr" + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. Any IOException is printed and the method
            // returns normally, so callers get no sign of failure.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
