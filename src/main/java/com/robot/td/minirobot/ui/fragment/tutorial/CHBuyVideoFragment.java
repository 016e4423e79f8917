/*
 * Shows one purchasable video bundle, read from the host activity's OrderInfo extra, and offers
 * three ways to get it: paying with WeChat, typing a coupon card number and password, or scanning
 * a QR code that holds both. Paying takes two requests in a row: the bundle-tariff request returns
 * a bundle entity, which requestWeChatOrder turns into a one-item unified order, and that reply is
 * handed to the WeChat SDK as a PayReq. Both coupon paths end in redeemCoupon, which broadcasts
 * PAY_SUCCEED on success. orderInfo is filled in initViews and read later by the pay button, so
 * initViews must run before the button is clicked.
 */
package com.robot.td.minirobot.ui.fragment.tutorial;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.robot.td.minirobot.R;
import com.robot.td.minirobot.base.BaseFragment;
import com.robot.td.minirobot.base.MyApplication;
import com.robot.td.minirobot.ui.activity.qrcode.CHQRCodeScanActivity;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.Utils;
import com.robot.td.minirobot.utils.http.CHBaseCallback;
import com.robot.td.minirobot.utils.http.CHOkHttpHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 微信购买、扫码/激活码兑换教程
public class CHBuyVideoFragment extends BaseFragment {

    @Bind(R.id.videoImageView)
    public SimpleDraweeView _videoImageView;
    @Bind(R.id.infoMsg)
    public TextView _infoMsg;
    @Bind(R.id.payBtn)
    public TextView _payBtn;
    @Bind(R.id.codeBtn)
    public TextView _codeBtn;
    @Bind(R.id.qrCodeBtn)
    public ImageView _qrCodeBtn;

    /**
     * Built on first use and reused by later calls, so the two edit fields keep their text between
     * openings.
     */
    public AlertDialog exchangeDialog;
    public EditText cardNumEdit, passwordEdit;
    /**
     * Parsed order details, or null if the OrderInfo extra could not be parsed; the pay button
     * reads InvCode from it.
     */
    public JSONObject orderInfo;

    @Override
    public void initData() {
        super.initData();
        // Clicks on the listeners below assume createView has already bound the views.
        _codeBtn.setOnClickListener(v -> showExchangeDialog());

        // The scanner is opened only after the camera permission is granted; its result comes back
        // through onActivityResult under scanRequestCode.
        _qrCodeBtn.setOnClickListener(v -> AndPermission.with(activity).runtime()
                .permission("android.permission.CAMERA")
                .onGranted(permissions -> {
                    Intent intent = new Intent(activity, CHQRCodeScanActivity.class);
                    startActivityForResult(intent, CHQRCodeScanActivity.scanRequestCode);
                })
                .onDenied(permissions -> Utils.showToast(R.string.no_permission))
                .start());

        _payBtn.setOnClickListener(v -> {
            // Stops before any request is sent when the WeChat client is not installed, because
            // the final PayReq can only be handled by that client.
            if (!ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                showErrorDialog(ResUtils.getString(R.string.WeChatNoInstall));
                return;
            }

            try {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
                // TariffId comes from the host activity's intent, not from orderInfo; sent empty
                // when missing, since the form body takes no null.
                String tariffId = activity.getIntent().getStringExtra("TariffId");
                data.put("tariffid", tariffId == null ? "" : tariffId);
                // InvCode is trimmed so that stray spaces in the order data do not reach the
                // server.
                data.put("invcode", orderInfo.getString("InvCode").trim());
                CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.defaultBundleTariffUrl, data, new CHBaseCallback() {
                    @Override
                    public void onFailure(IOException e) {
                        showErrorDialog(null);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.info("------" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply whose success is false is silently ignored, and parse errors
                            // are only printed, so the user sees nothing in either case.
                            if (jsonObject.getBoolean("success")) {
                                // 提交微信购买购买订单
                                requestWeChatOrder(new JSONObject(jsonObject.getString("entity")));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void createView() {
        super.createView();
        // The layout must be inflated and bound here, because every later method reaches the views
        // through the bound fields.
        rootView = Utils.inflate(R.layout.ch_fragment_order_details);
        ButterKnife.bind(this, rootView);
        _codeBtn.setTextColor(ResUtils.getColor(R.color.EducationBotColor));
        _payBtn.setBackgroundResource(R.drawable.ch_btn_edu_bg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields through the generated ViewBinder.
        ButterKnife.unbind(this);
    }

    @Override
    public void initViews() {
        super.initViews();
        try {
            // 订单详情
            orderInfo = new JSONObject(activity.getIntent().getStringExtra("OrderInfo"));
            // 封面图
            _videoImageView.setImageURI(orderInfo.getString("UrlPic"));
            // 视频名
            String invName = orderInfo.getString("InvName");
            // The name and spec are joined by a blank line, for example "Lesson" and "10 videos"
            // give "Lesson\n\n10 videos".
            SpannableString nameString = new SpannableString(invName + "\n\n" + orderInfo.getString("InvSpec"));
            // The span runs from the end of the name to the end of the text, so only the blank
            // line and the spec are drawn at 80% size; in the example above that is characters 6
            // to 17.
            nameString.setSpan(new RelativeSizeSpan(0.8f), invName.length(), nameString.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            _infoMsg.setText(nameString);
            // 需要支付金额
            String payPrice = String.format("%.2f", Float.parseFloat(orderInfo.getString("nprice0")) / 100);
            // nprice0 is read as an amount in hundredths and divided by 100 with two decimals, so
            // "1990" shows as ¥19.90.
            _payBtn.setText(ResUtils.getString(R.string.Pay) + ":  ¥" + payPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开优惠券兑换对话框
     */
    public final void showExchangeDialog() {
        // The inflated view and both edit fields are created once, together with the dialog.
        if (exchangeDialog == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.ch_exchange_code, null);
            cardNumEdit = view.findViewById(R.id.cardNum);
            passwordEdit = view.findViewById(R.id.password);

            exchangeDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.ExchangeCode)
                    .setView(view)
                    .setPositiveButton(R.string.confirm, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create();
        }
        // getButton only returns the button after show, so the listener has to be set afterwards;
        // setting it on the button replaces the default auto-dismiss, which is why dismiss is
        // called by hand.
        exchangeDialog.show();
        // Each opening sets a fresh listener, replacing the one from the previous opening.
        exchangeDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            redeemCoupon(cardNumEdit.getText().toString(), passwordEdit.getText().toString());
            exchangeDialog.dismiss();
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns no data and is skipped here.
        if (requestCode == CHQRCodeScanActivity.scanRequestCode && data != null) {
            String result = data.getStringExtra("QR_CODE");
            // split takes a regex, so the bar is escaped; "ABC|123" gives two parts and is
            // redeemed, while "ABC", "A|B|C" or "ABC|" (a trailing empty part is dropped) give
            // another count and show error 11605.
            String[] cardInfo = result.split("\\|");
            if (cardInfo.length == 2) {
                redeemCoupon(cardInfo[0], cardInfo[1]);
            } else {
                // 优惠券不正确
                Utils.showToastText(CHOkHttpHelper.getInstance().getErrorMessage(activity, 11605));
            }
        }
    }

    /**
     * 优惠券兑换接口
     */
    public final void redeemCoupon(String CouponCode, String CouponPassword) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
        data.put("AccountId", Global.getUserId());
        // Null codes are sent as empty strings so the form body always has both keys.
        data.put("CouponCode", CouponCode == null ? "" : CouponCode);
        data.put("CouponPassword", CouponPassword == null ? "" : CouponPassword);

        CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.redeemCouponUrl, data, new CHBaseCallback() {
            @Override
            public void onFailure(IOException e) {
                Utils.showToast(R.string.CheckInternet);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On failure the server's errcode is turned into a message text; a reply
                    // without errcode falls into the catch and is only printed.
                    if (jsonObject.getBoolean("success")) {
                        // 兑换成功
                        Utils.showToast(R.string.Redemption_Succeed);
                        Intent intent = new Intent();
                        // Success is announced only through this broadcast action, so anything
                        // that must react has to listen for PAY_SUCCEED.
                        intent.setAction("PAY_SUCCEED");
                        activity.sendBroadcast(intent);
                    } else {
                        // 弹出错误代码对应的提示
                        Utils.showToastText(CHOkHttpHelper.getInstance().getErrorMessage(activity, jsonObject.getInt("errcode")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 微信支付
     */
    public final void requestWeChatOrder(JSONObject bundle) {
        try {
            JSONObject obj = new JSONObject();
            // The order always holds one line item: the bundle code, quantity 1 and the integer
            // Price sent as text, for example [{"InvCode":"B1","Qty":1,"UnitPrice":"1990"}].
            obj.put("InvCode", bundle.getString("MaterialBundleCode"));
            obj.put("Qty", 1);
            obj.put("UnitPrice", bundle.getInt("Price") + "");
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("accesstoken", CHOkHttpHelper.encodedKeyValue);
            data.put("AccountId", Global.getUserId());
            // App variant 3 sends one AppNick and every other variant sends the other one; the
            // same test picks the app id registered below.
            if (Global.getAppVariant() == 3) {
                data.put("AppNick", "jiqirendengjikaoshi");
            } else {
                data.put("AppNick", "jiqirendashi");
            }
            data.put("order_title", bundle.getString("MaterialName"));
            data.put("order_detail", new JSONArray().put(obj).toString());
            CHOkHttpHelper.getInstance().postRequest(CHOkHttpHelper.wechatUnifiedOrderUrl, data, new CHBaseCallback() {
                @Override
                public void onFailure(IOException e) {
                    showErrorDialog(null);
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
                            if (Global.getAppVariant() == 3) {
                                api.registerApp("YOUR_WECHAT_APP_ID_EXAM");
                            } else {
                                api.registerApp("YOUR_WECHAT_APP_ID");
                            }

                            // entity arrives as a JSON string inside the reply and is parsed a
                            // second time; its TradeNo is kept on the application object for later
                            // use.
                            JSONObject entity = new JSONObject(jsonObject.getString("entity"));

                            // 保存交易流水号
                            MyApplication.getInstance().pendingString = entity.getString("TradeNo");

                            // PayRequest is likewise a nested JSON string, and its seven fields
                            // are copied one to one onto the SDK's PayReq.
                            JSONObject payInfo = new JSONObject(entity.getString("PayRequest"));
                            PayReq request = new PayReq();
                            request.appId = payInfo.getString("appid");
                            request.partnerId = payInfo.getString("partnerid");
                            request.prepayId = payInfo.getString("prepayid");
                            request.packageValue = payInfo.getString("package");
                            request.nonceStr = payInfo.getString("noncestr");
                            request.timeStamp = payInfo.getString("timestamp");
                            request.sign = payInfo.getString("sign");
                            // Hands the request to the WeChat client; the result of the payment is
                            // not delivered to this fragment.
                            api.sendReq(request);
                        } else {
                            // Server refusals, parse errors and a missing field all end in the
                            // same generic error dialog.
                            showErrorDialog(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(null);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
