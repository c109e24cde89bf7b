/*
 * Home screen for a merchant: it fetches banner images and share settings from the backend, shares
 * web pages to WeChat chats or Moments, and opens the rename, transaction, merged-account and
 * image-upload screens. init() injects the views, routes their clicks to onClick, shows a
 * first-run guide overlay while the "openWxShadow" flag reads "0", then starts the banner request
 * and registers with WeChat. onClick puts every action behind a join prompt while no
 * "business_number" is stored. shareInfo, filled by the banner reply, and api, created in regToWx,
 * are used by both share paths through sendToWx.
 */
package com.dallavan.kayou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.BannerDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.AddImgActivity;
import com.dallavan.kayou.activity.ChangeNameActivity;
import com.dallavan.kayou.activity.MerchantsJoinActivity;
import com.dallavan.kayou.activity.MergedAccountActivity;
import com.dallavan.kayou.activity.TransActivity;
import com.dallavan.kayou.base.BaseFragment;
import com.dallavan.kayou.utils.StatusBarUtil;
import com.dallavan.kayou.utils.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Clicks from the seven views wired in init() all come back to this fragment's onClick.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Built on the first prompt and then reused, so later prompts show the same configured dialog.
     */
    AlertDialog.Builder mercShowdialog;

    /**
     * The stored merchant number gates every wired view, the guide's skip and next icons included:
     * with none stored, the join prompt appears and the click is otherwise ignored.
     */
    @Override
    public void onClick(View v) {
        //如果没入件，弹窗提醒入件流程
        if(TextUtils.isEmpty(BaseApplication.getInstance().get("business_number",""))){
            showMercDialog();
            return;
        }

        switch (v.getId()){
            case R.id.ic_jump:
                // Skipping hides the overlay only for this view; unlike the add-image paths it
                // does not store "openWxShadow", so the guide comes back the next time init()
                // runs.
                shadowLayout.setVisibility(View.GONE);
                fl_guide.setVisibility(View.GONE);
                break;
            case R.id.ll_share_card:
                // shareInfo stays null until requestBanner gets a "0000" reply, so taps before
                // that, or after a failed request, do nothing.
                if(shareInfo!=null){
                    new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                            .addItem("分享到微信")
                            .addItem("分享到朋友圈")
                            .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                @Override
                                public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                    dialog.dismiss();
                                    // Position 0 is the first item added (chat session) and 1 the
                                    // second (Moments timeline).
                                    switch (position) {
                                        case 0:
                                            sendToWx(SendMessageToWX.Req.WXSceneSession,shareInfo);
                                            break;
                                        case 1:
                                            sendToWx(SendMessageToWX.Req.WXSceneTimeline,shareInfo);
                                            break;
                                    }
                                }
                            })
                            .build().show();
                }
                break;
            case R.id.ll_change_name:
                startActivity(new Intent(getContext(), ChangeNameActivity.class));
                break;
            case R.id.ll_trans_search:
                startActivity(new Intent(getContext(), TransActivity.class));
                break;
            case R.id.ll_merge_pay:
                startActivity(new Intent(getContext(), MergedAccountActivity.class));
                break;
            case R.id.ll_add_img:
                shadowLayout.setVisibility(View.GONE);
                fl_guide.setVisibility(View.GONE);
                // Storing "1" keeps the guide hidden from now on, because init() shows it only
                // while the flag reads "0".
                BaseApplication.getInstance().set("openWxShadow","1");
                startActivity(new Intent(getContext(), AddImgActivity.class));
                break;
            // Same steps as the add-image row: hide the overlay, record it as seen, open the
            // upload screen.
            case R.id.iv_goNext:
                shadowLayout.setVisibility(View.GONE);
                fl_guide.setVisibility(View.GONE);
                BaseApplication.getInstance().set("openWxShadow","1");
                startActivity(new Intent(getContext(), AddImgActivity.class));
                break;
        }
    }
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.ll_share_card)
    LinearLayout ll_share_card;
    @ViewInject(R.id.ll_change_name)
    LinearLayout ll_change_name;
    @ViewInject(R.id.ll_trans_search)
    LinearLayout ll_trans_search;
    @ViewInject(R.id.ll_merge_pay)
    LinearLayout ll_merge_pay;
    @ViewInject(R.id.tv_share)
    TextView tv_share;

    @ViewInject(R.id.shadowLayout)
    ConstraintLayout shadowLayout;
    @ViewInject(R.id.ll_add_img)
    LinearLayout ll_add_img;
    @ViewInject(R.id.fl_guide)
    FrameLayout fl_guide;
    @ViewInject(R.id.ic_jump)
    ImageView ic_jump;
    @ViewInject(R.id.iv_goNext)
    ImageView iv_goNext;

    /**
     * Share settings from the banner reply; besides feeding the share card, its showShare value
     * decides whether that card is visible.
     */
    private BannerDTO shareInfo;
    /**
     * Created in regToWx; sendToWx relies on it, so sharing works only after init() has run.
     */
    private IWXAPI api;
    /**
     * Kept so onDestroyView can unregister the receiver that regToWx registers.
     */
    private BroadcastReceiver wxRefreshReceiver;
    private static final String APP_ID = "YOUR_WX_APP_ID";
    @Override
    public View initLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.main_fragment, null);
    }

    @Override
    public void init() {
        // Resolves the @ViewInject ids into the fields; every listener and visibility call below
        // needs this to have run first.
        ViewUtils.inject(this, getActivity());
        Activity activity = (Activity) getContext();
        // The light status bar flag exists from API 23, so dark icons over the white bar are set
        // only from there on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏使用深色图标
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setStatusBarColor(activity, R.color.white);
        }

        /**
         * 按钮点击事件
         */
        ll_share_card.setOnClickListener(this);
        ll_change_name.setOnClickListener(this);
        ll_trans_search.setOnClickListener(this);
        ll_merge_pay.setOnClickListener(this);
        ll_add_img.setOnClickListener(this);
        iv_goNext.setOnClickListener(this);
        ic_jump.setOnClickListener(this);

        // The default "0" means a fresh install shows the overlay until an add-image path stores
        // "1".
        if(BaseApplication.getInstance().get("openWxShadow","0").equals("0")){
            shadowLayout.setVisibility(View.VISIBLE);
            fl_guide.setVisibility(View.VISIBLE);
        }

        // The request is asynchronous; the share row keeps its layout visibility until the reply
        // arrives.
        requestBanner();
        regToWx();
    }

    private void regToWx() {
        // Passing true turns on the WeChat SDK's signature check; the app id is registered once
        // now and again on each refresh broadcast.
        api = WXAPIFactory.createWXAPI(getActivity(), APP_ID, true);
        api.registerApp(APP_ID);

        // WeChat sends this refresh action when apps should register again; re-registering keeps
        // later sendReq calls working.
        getActivity().registerReceiver(wxRefreshReceiver = new BroadcastReceiver() {
            // 接收到广播后，将 App ID 注册到微信中
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // init() registers a new receiver each time the view is built; it goes with the view
        if (wxRefreshReceiver != null) {
            requireActivity().unregisterReceiver(wxRefreshReceiver);
            wxRefreshReceiver = null;
        }
    }

    /**
     * 请求banner和分享信息
     */
    private void requestBanner() {
        // Sends the stored merchant number, which is empty when the merchant has not joined.
        OkGo.post("https://backend.example/merController/getBanner.action")
                .params("mercNum",BaseApplication.getInstance().get("business_number",""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response, Call call, Response r) {

                        JSONObject rep = JSONObject.parseObject(response);

                        // Only a "0000" reply updates the screen; other codes leave the share row
                        // and the banner as they were.
                        if (rep.getString("code").equals("0000")) {
                            // Any exception here, such as a missing field or a null shareInfo, is
                            // printed and skips the remaining steps, so a failure before the list
                            // is read leaves the carousel without items.
                            try {

                                // shareInfo comes as a nested JSON string under data and is mapped
                                // to BannerDTO, the same type as the banner items, so sendToWx can
                                // take either.
                                shareInfo = JSONObject.parseObject(rep.getJSONObject("data").getString("shareInfo"), BannerDTO.class);

                                // "1" shows both the share card and its label; any other value,
                                // null included, hides them.
                                if("1".equals(shareInfo.getShowShare())){
                                    ll_share_card.setVisibility(View.VISIBLE);
                                    tv_share.setVisibility(View.VISIBLE);
                                }else{
                                    ll_share_card.setVisibility(View.GONE);
                                    tv_share.setVisibility(View.GONE);
                                }

                                // data.banner is turned back into JSON text and parsed as a list
                                // of items.
                                List<BannerDTO> bannerList = JSON.parseArray(rep.getJSONObject("data").get("banner").toString(), BannerDTO.class);

                                // An empty list leaves the banner without an adapter, so nothing
                                // is shown.
                                if(!bannerList.isEmpty()){
                                    // The adapter is tied to the view's lifecycle owner, and a
                                    // circle indicator marks the current item.
                                    banner.setAdapter(new BannerImageAdapter<BannerDTO>(bannerList) {
                                        @Override
                                        public void onBindView(BannerImageHolder holder, BannerDTO data, int position, int lastItemPos) {
                                            // Glide rounds each image's corners with a radius of
                                            // 30 pixels.
                                            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(30));
                                            Glide.with(holder.itemView).load(data.getImageUrl()).apply(options).into(holder.imageView);

                                            //设置允许分享才有需要设置点击事件
                                            if("1".equals(data.getShareFlag())){
                                                holder.imageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new QMUIBottomSheet.BottomListSheetBuilder(getActivity())
                                                                .addItem("分享到微信")
                                                                .addItem("分享到朋友圈")
                                                                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                                                                    @Override
                                                                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                                                                        // The sheet is closed before the request is handed
                                                                        // to WeChat.
                                                                        dialog.dismiss();
                                                                        // Same position mapping as the share card: 0 sends
                                                                        // to a chat, 1 to Moments.
                                                                        switch (position) {
                                                                            case 0:
                                                                                sendToWx(SendMessageToWX.Req.WXSceneSession,data);
                                                                                break;
                                                                            case 1:
                                                                                sendToWx(SendMessageToWX.Req.WXSceneTimeline,data);
                                                                                break;
                                                                        }
                                                                    }
                                                                })
                                                                .build().show();
                                                    }
                                                });
                                            }
                                        }
                                    }).addBannerLifecycleObserver(getViewLifecycleOwner())
                                            .setIndicator(new CircleIndicator(getActivity()));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Builds a WeChat web-page message from the item: its web URL as the link, its share title and
     * text as title and description, and the launcher icon as the thumbnail; scene picks the chat
     * or Moments target.
     */
    private void sendToWx(int scene,BannerDTO data) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = data.getWebUrl();

        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        //分享标题，自定义使用
        msg.title = data.getShareTitle();

        //分享描述，自定义使用
        msg.description = data.getShareInfo();

        //缩略图
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        //任务标示符号
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A method name plus the current milliseconds gives each request its own id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        // Goes through the api created in regToWx, so init() must have run first.
        api.sendReq(req);
    }
    /**
     * WeChat 请求 transaction  ，主要是识别用户操作数据
     *
     * @param method
     * */
    private String buildTransaction(final String method) {
        // With a null method the id is just the time in milliseconds; otherwise the method is
        // prefixed, so "webpage" at 1234 ms gives "webpage1234".
        return (method == null) ? String.valueOf(System.currentTimeMillis()) : method + System.currentTimeMillis();
    }

    private void showMercDialog(){
        if (mercShowdialog == null) {
            mercShowdialog = new AlertDialog.Builder(getActivity());
            mercShowdialog.setTitle(R.string.notifyTitle);
            mercShowdialog.setMessage(R.string.mercJoinMsg);
            mercShowdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mercShowdialog.setPositiveButton(R.string.goJoin, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the join screen and finishes the host activity, so pressing back does
                    // not come back here.
                    startActivity(new Intent(getActivity(), MerchantsJoinActivity.class));
                    requireActivity().finish();

                }
            });
            // Not cancelable, so the user has to pick cancel or join.
            mercShowdialog.setCancelable(false);
        }
        mercShowdialog.show();
    }
}
