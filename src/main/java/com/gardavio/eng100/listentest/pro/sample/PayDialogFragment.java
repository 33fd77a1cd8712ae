/*
 * Shows a bottom-anchored payment dialog where the user picks one of two payment rows and confirms
 * an order whose details arrive as fragment arguments. It fills in the hooks of
 * BaseDialogFragment: createDialog builds the window, bindViews finds the views and routes clicks
 * to onClick, readArguments copies the order fields and labels the pay button, and initPresenter
 * binds a PayPresenter. Pressing pay sends a typed request through the presenter. Outcomes come
 * back through the PayView callbacks or through payment broadcasts handled by PayWHReceiver, and
 * both paths reach the PayResultListener through notifyPayResult. readArguments writes to
 * payButton, so it depends on bindViews having run first.
 */
package com.gardavio.eng100.listentest.pro.sample;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.ConfirmOrderDialog;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.pay.alipay.AlipayHelper;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.view.NestMutiRadioGroup;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter;

public class PayDialogFragment extends BaseDialogFragment implements PayView {
    /**
     * View references looked up by bindViews from the dialog content; they stay null until that
     * runs.
     */
    ConstraintLayout container;
    ConstraintLayout orderContainer;

    RelativeLayout wxLayout;
    NestMutiRadioGroup payGroup;
    ImageView wxImage;
    TextView wxText;
    AppCompatRadioButton wxRadio;
    RelativeLayout zfbLayout;
    ImageView zfbImage;
    TextView zfbText;
    AppCompatRadioButton zfbRadio;
    TextView couponMoney;
    ImageView logoImage;
    Button payButton;
    TextView couponUnit;
    ImageView arrowImage;
    private String bookCode;
    private String userCode;
    private String bookTitle;
    private String deviceToken;
    private String price;
    private String discountPrice;
    private String payPrice;
    private String userCouponId;
    private String couponId;
    private String couponValue;
    private String userBalance;
    private PayWHReceiver viewReceiver; // 支付广播
    /**
     * Kept in a field so onDestroy unregisters the same instance that registerReceiver registered.
     */
    private PayWHReceiver receiver; // 支付广播
    /**
     * Optional: notifyPayResult checks it for null, so results are dropped when no listener is
     * set.
     */
    private PayResultListener resultListener;
    private ConfirmOrderDialog confirmDialog;
    private PayPresenter presenter;

    @Override
    protected void bindViews(Dialog dialog) {
        container = dialog.findViewById(R.id.consContainer);
        orderContainer = dialog.findViewById(R.id.consOrderContainer);

        payGroup = dialog.findViewById(R.id.rg_container);
        wxLayout = dialog.findViewById(R.id.rlwx);
        wxImage = dialog.findViewById(R.id.image_wx);
        wxText = dialog.findViewById(R.id.tv_wx);
        wxRadio = dialog.findViewById(R.id.rb_wx);
        zfbLayout = dialog.findViewById(R.id.rlZfb);
        zfbImage = dialog.findViewById(R.id.image_zfb);
        zfbText = dialog.findViewById(R.id.tv_zfb);
        zfbRadio = dialog.findViewById(R.id.rb_zfb);
        couponUnit = dialog.findViewById(R.id.tvCouponUnit);
        couponMoney = dialog.findViewById(R.id.tvCouponMoney);
        logoImage = dialog.findViewById(R.id.imageView);
        payButton = dialog.findViewById(R.id.btnPay);

        // All three views share onClick, which tells them apart by view id.
        payButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        // A ColorDrawable built with no color is transparent, so only the layout's own background
        // is visible around the sheet.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // The no-title feature has to be requested before setContentView; Android throws if it is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay);
        // Tapping outside closes the dialog, which goes through onDismiss below.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Bottom gravity, full width and the slide animator style make the dialog appear as a
        // sheet pinned to the screen bottom.
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    protected void registerReceiver() {
        receiver = new PayWHReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardavio.eng100.listening.WEIXI_PAY_ACTION");
        filter.addAction("com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION");
        // On API 33 and later the flagged overload is used; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering these two actions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        LevelLogger.info("DialogFragment", "initActivityCreated");

        Bundle args = getArguments();

        // With no arguments every order field stays null.
        if (args != null) {
            userCode = args.getString("UCode");
            bookCode = args.getString("BookCode");
            bookTitle = args.getString("BookTitle");
            deviceToken = args.getString("DeviceToken");
            payPrice = args.getString("PayPrice");
            price = args.getString("Price");
            couponValue = args.getString("CouponValue");
            userCouponId = args.getString("UserCouponID");
            couponId = args.getString("CouponID");
            discountPrice = args.getString("DiscountPrice");
            userBalance = args.getString("UserBalance");
        }
        // For example, a payPrice of "19.90" labels the button "￥19.90 / 确认支付".
        payButton.setText("￥".concat(payPrice).concat(" / ").concat("确认支付"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping anywhere in a payment row checks that row's radio button.
        if (id == R.id.rlwx) {
            wxRadio.setChecked(true);
        } else if (id == R.id.rlZfb) {
            zfbRadio.setChecked(true);
        } else if (id == R.id.btnPay) {
            // A null or empty price shows a message and sends no request.
            if (TextUtils.isEmpty(payPrice)) {
                activity.showMessage(null, "订单获取价格为空！");
            } else {
                // 支付方式：4 优惠券全额抵扣，1 支付宝，2 微信
                String payTypeName;
                // payPrice must be numeric text here, because Float.valueOf throws
                // NumberFormatException for anything else.
                float payFloat = Float.valueOf(payPrice);
                // Worked cases: "0.00" gives type 4 whichever radio is checked; "12.5" with the
                // zfb radio checked gives 1; "12.5" with neither radio checked falls through to 2.
                if (payFloat <= 0) {
                    payTypeName = "4";
                } else if (zfbRadio.isChecked()) {
                    payTypeName = "1";
                } else {
                    payTypeName = "2";
                }
                presenter.requestPayWithType(userCode, bookCode, price, payPrice, userCouponId, couponId, couponValue, payTypeName, deviceToken);
            }
        }
    }

    @Override
    protected void initPresenter() {
        // bindPresenter registers this fragment as the PayView, so presenter replies arrive in
        // showWarning, showPayResult and showPayError.
        presenter = new PayPresenter(activity);
        presenter.setTag(getClass().getName());
        bindPresenter(presenter, this);
    }

    /**
     * Only errCode decides the outcome: 0 calls onSuccess and any other value calls onFailure.
     */
    private void notifyPayResult(int errCode, String errStr) {
        switch (errCode) {
            case 0:
                if (resultListener != null) {
                    resultListener.onSuccess();
                }
                break;
            default:
                if (resultListener != null) {
                    resultListener.onFailure();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewReceiver != null) {
            activity.unregisterReceiver(viewReceiver);
            viewReceiver = null;
        }
    }

    @Override
    public void showLoading() {
        // The loading indicator belongs to the host activity, not to this dialog.
        activity.startLoading();
    }

    @Override
    public void hideLoading() {
        activity.stopLoading();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy while activity is still usable. Clearing
        // the field prevents a second unregister, which Android rejects with
        // IllegalArgumentException.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {

    }

    @Override
    public void showWarning(String msg) {
        // Any presenter warning is passed to the listener as a failure.
        notifyPayResult(1, "支付失败");
    }

    @Override
    public void showPayResult(String title, String msg) {
        // The listener is told about success before the analytics event is sent.
        notifyPayResult(0, "购买成功");
        AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "微信支付");
    }

    @Override
    public void showPayError(String msg) {
        // Errors only show a message; the listener is not called, so the dialog stays open.
        activity.showMessage(null, msg);
    }

    /**
     * 支付广播接收者
     */
    public class PayWHReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that have no action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.gardavio.eng100.listening.WEIXI_PAY_ACTION")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // A missing "result" extra defaults to 0 and counts as success. Only 0 and 1
                // trigger a notification; any other value does nothing.
                int result = bundle.getInt("result", 0);
                if (result == 0) {
                    notifyPayResult(0, "支付成功");
                    AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "微信支付");
                } else if (result == 1) {
                    notifyPayResult(1, "支付失败");
                }
            } else if (action.equals("com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION")) {
                Bundle bundle = intent.getExtras();
                if(bundle == null){
                    return;
                }
                PayResult alipayResult = bundle.getParcelable("result");
                // AlipayHelper.onPayFinished runs for every finish broadcast that carries extras,
                // before the status is checked.
                AlipayHelper.onPayFinished();
                String resultStatus = alipayResult.getResultStatus();
                // resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    notifyPayResult(0, "支付成功");
                    AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "支付宝支付");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // notifyPayResult only tells 0 apart from other codes, so a pending
                        // confirmation reaches the listener as onFailure.
                        notifyPayResult(1, "支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        notifyPayResult(1, "支付失败");
                    }
                }
            }
        }
    }

    /**
     * 可供支付窗口将结果返回给外部
     */
    public interface PayResultListener {
        /**
         * Called through notifyPayResult from both the presenter callbacks and the broadcast
         * receiver.
         */
        public void onSuccess();

        public void onFailure();
    }


    /**
     * 设置支付结果监听接口
     *
     * @param listener 监听接口对象
     */
    public void setOnPayListener(PayResultListener listener) {
        // Replaces any earlier listener; passing null stops result delivery.
        resultListener = listener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // The confirm dialog is closed together with this dialog so it does not stay on screen
        // after it.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDismiss(dialog);
    }

}
