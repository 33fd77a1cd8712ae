/*
 * Bottom-sheet payment dialog that shows an order's price and coupon, lets the user pick Alipay or
 * WeChat, and hands the order to PayPresenter. Arguments are read after the views are bound, and
 * that step fills the price, coupon and button texts and registers PayWHReceiver, which
 * onDestroyView unregisters. Payment outcomes arrive either through the DictionaryView callbacks
 * from the presenter or as broadcasts carrying one of two action strings. Both routes end in
 * showConfirmDialog, whose action button reports success or failure to the PayListener set by the
 * host.
 */
package com.gardavio.eng100.word.pro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.ConfirmOrderDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.utils.pay.alipay.SubmitListener;
import com.gardavio.eng100.base.view.NestMutiRadioGroup;
import com.gardavio.eng100.base.view.listener.OnActionClickListener;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.pro.presenter.PayPresenter;
import com.gardavio.eng100.word.pro.view.DictionaryView;

/**
 * 支付提示信息
 */
public class PayWordDialog extends BaseDialogFragment implements DictionaryView {

    /**
     * Both container heights are shrunk in readArguments when nothing is left to pay.
     */
    private ConstraintLayout containerLayout;
    private ConstraintLayout orderContainer;

    private TextView sampleTitle, priceText, unitOriginalPriceText, originalPriceText;  //支付金额

    private NestMutiRadioGroup payGroup;  //支付方式
    private RelativeLayout wxLayout;
    private ImageView wxIcon;
    private TextView wxLabel;
    private AppCompatRadioButton wxRadio;
    private RelativeLayout zfbLayout;
    private RelativeLayout couponLayout;
    private ImageView zfbIcon;
    private TextView zfbLabel;
    private AppCompatRadioButton zfbRadio;
    private ImageView couponIcon;
    private TextView couponUnitText, couponMoneyText;  //优惠券信息

    private ImageView bannerImage;

    private Button payButton;//支付按钮

    private ConfirmOrderDialog confirmDialog;

    /**
     * Set by the host through setOnPayListener; while null, confirm-dialog actions do nothing.
     */
    private PayListener payListener;
    /**
     * Order read from the "payinfo" argument; when a coupon leaves a price of zero or less, its
     * pay price is rewritten to "0.00", so onClick sends status "4".
     */
    private PayInfo payInfo;

    private PayPresenter presenter;

    //支付结果接收者
    private PayWHReceiver receiver;
    /**
     * User code and device token come from the "ucode" and "devicetoken" arguments and are passed
     * unchanged to PayPresenter.startPay.
     */
    private String userCode;
    private String deviceToken;
    //字典编码
    private String bookCode;

    @Override
    protected void initView(Dialog dialog) {
        containerLayout = dialog.findViewById(R.id.consContainer);
        orderContainer = dialog.findViewById(R.id.consOrderContainer);
        sampleTitle = dialog.findViewById(R.id.tv_sample_title);
        priceText = dialog.findViewById(R.id.tvPrice);
        unitOriginalPriceText = dialog.findViewById(R.id.tvUnitOriginalPrice);
        originalPriceText = dialog.findViewById(R.id.tvOriginalPrice);
        payGroup = dialog.findViewById(R.id.rg_container);
        wxLayout = dialog.findViewById(R.id.rlwx);
        wxIcon = dialog.findViewById(R.id.image_wx);
        wxLabel = dialog.findViewById(R.id.tv_wx);
        wxRadio = dialog.findViewById(R.id.rb_wx);
        zfbLayout = dialog.findViewById(R.id.rlZfb);
        zfbIcon = dialog.findViewById(R.id.image_zfb);
        zfbLabel = dialog.findViewById(R.id.tv_zfb);
        zfbRadio = dialog.findViewById(R.id.rb_zfb);
        couponIcon = dialog.findViewById(R.id.image_coupon);
        couponUnitText = dialog.findViewById(R.id.tvCouponUnit);
        couponMoneyText = dialog.findViewById(R.id.tvCouponMoney);
        bannerImage = dialog.findViewById(R.id.imageView);
        couponLayout = dialog.findViewById(R.id.rlCoupon);

        payButton = dialog.findViewById(R.id.btnPay);
        // The pay button and both payment-method rows route their clicks to onClick.
        payButton.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        zfbLayout.setOnClickListener(this);
    }

    @Override
    protected Dialog createDialog() {
        // The Dialog_Bottom style, together with the gravity and width set below, makes this a
        // full-width sheet anchored to the screen bottom; tapping outside cancels it.
        Dialog dialog = new Dialog(activity, R.style.Dialog_Bottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Must be called before setContentView, or Android throws because content has already been
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pay_word);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.windowAnimations = R.style.Dialog_Bottom_Animator;
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        return dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void releaseData() {

    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // readArguments writes into the views, so it relies on initView having run first and on
        // arguments having been set, as PayWordsActivity does.
        Bundle args = getArguments();
        userCode = args.getString("ucode");
        deviceToken = args.getString("devicetoken");
        payInfo = args.getParcelable("payinfo");
        bookCode = args.getString("bookCode");

        if (payInfo != null) {
            String payPrice = payInfo.getPayPrice();//需要支付价格
            String originalPrice = payInfo.getPrice();//原始价格
            String couponValue = payInfo.getCouponValue();//优惠券金额
            String discountPrice = payInfo.getDiscountPrice();

            if (!TextUtils.isEmpty(payPrice)) {
                // The large price label shows the discount price, while the button below shows
                // payPrice.
                priceText.setText(discountPrice);

                // Coupon and button updates run only when the coupon value is non-blank; otherwise
                // the layout keeps its default texts.
                if (!TextUtils.isEmpty(couponValue) && !TextUtils.isEmpty(couponValue.trim())) {
                    // A coupon of zero or less hides the coupon row and greys its placeholder; for
                    // example, both "0" and "-1" take this branch.
                    if (Float.valueOf(couponValue) <= 0) {
                        //无优惠券
                        couponLayout.setVisibility(View.GONE);
                        couponIcon.setImageResource(R.drawable.ic_coupon_normal);
                        couponUnitText.setText("￥");
                        couponUnitText.setTextColor(Color.parseColor("#dbdbdb"));
                        couponMoneyText.setTextColor(Color.parseColor("#dbdbdb"));
                        couponMoneyText.setText("0.00");
                    } else {
                        //有优惠券
                        couponIcon.setImageResource(R.drawable.ic_coupon_have);
                        couponUnitText.setText("-￥");
                        couponMoneyText.setText(couponValue);
                        couponUnitText.setTextColor(AndroidUtils.getColor(R.color.item_yellow_text_color_daylight));
                        couponMoneyText.setTextColor(AndroidUtils.getColor(R.color.item_yellow_text_color_daylight));

                        // Clamps a negative price: with couponValue "10" and payPrice "-2", both
                        // the button text and payInfo become "0.00".
                        if (Float.valueOf(payPrice) <= 0) {
                            payPrice = "0.00";
                            payInfo.setPayPrice("0.00");
                        }
                    }

                    payButton.setText("￥" + payPrice + " / " + "确认支付");
                    // Nothing left to pay: the method group is hidden, both containers shrink to
                    // the y165/y125 dimensions, and the button reads 确认; requestLayout makes the
                    // new heights take effect.
                    if (Float.valueOf(payPrice) <= 0) {
                        containerLayout.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y165);
                        orderContainer.getLayoutParams().height = AndroidUtils.getDimensionPixelSize(R.dimen.y125);
                        payGroup.setVisibility(View.GONE);
                        containerLayout.requestLayout();
                        orderContainer.requestLayout();
                        payButton.setText("确认");
                    }
                }
            }
        }

        // On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
        // app; the registration is paired with the unregister in onDestroyView.
        receiver = new PayWHReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION");
        filter.addAction("com.gardavio.eng100.listening.WEIXI_PAY_ACTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPrepare() {
        // The presenter is attached with this dialog as its view, so its results come back through
        // the DictionaryView methods below.
        presenter = new PayPresenter(activity);
        presenter.setTag(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        // Tapping a whole row checks that row's radio button.
        if (id == R.id.rlwx) {
            wxRadio.setChecked(true);
        } else if (id == R.id.rlZfb) {
            zfbRadio.setChecked(true);
        } else if (id == R.id.btnPay) {
            // Both checks show a message and stop before anything reaches the presenter.
            if (payInfo == null) {
                activity.showMessage(null, "订单信息为空！");
                return;
            }

            String payPrice = payInfo.getPayPrice();
            if (TextUtils.isEmpty(payPrice)) {
                activity.showMessage(null, "订单获取价格为空！");
                return;
            }
            String payStatus = payRadioStatue();
            // A zero price overrides the chosen method with status "4"; for example, payPrice
            // "0.00" sends "4" even when Alipay is checked.
            if (Float.valueOf(payPrice) <= 0) {
                payStatus = "4";
            }

            //微信支付：payStatus:2
            //支付宝支付：payStatus:1
            presenter.startPay(userCode, bookCode, payInfo, payStatus, deviceToken);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field stops a second call from unregistering again, which would make Android
        // throw IllegalArgumentException.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void showWarning(String reqinfo) {

    }

    @Override
    public void showPayResult(String reqinfo, String tradeno) {
        // Presenter success opens the confirm dialog as type 0, so its action calls onPaySuccess.
        showConfirmDialog(0, "购买成功");
    }

    @Override
    public void showPayError(String errorInfo) {
        activity.showMessage(null, errorInfo);
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        // A PayInfo result from the presenter is shown here as a failure prompt of type 1.
        showConfirmDialog(1, "支付失败");
    }

    @Override
    public void showDictionaryName(String name) {

    }

    @Override
    public void showDictionaryError(String errorMsg) {

    }

    @Override
    public void showLoading() {
        // The loading indicator belongs to the host activity.
        activity.startLoading();
    }

    @Override
    public void hideLoading() {
        activity.stopLoading();
    }

    @Override
    public void onRetry() {

    }

    /**
     * Type 0 maps to onPaySuccess and any other value to onPayFailure, in each case only after the
     * user presses the confirm dialog's action; each call builds a new ConfirmOrderDialog and
     * overwrites the field.
     */
    private void showConfirmDialog(final int type, String promptText) {
        confirmDialog = new ConfirmOrderDialog(activity, new OnActionClickListener() {
            @Override
            public void onActionClick() {
                if (type == 0) {
                    //购买成功
                    if (payListener != null) {
                        payListener.onPaySuccess();
                    }
                } else {
                    if (payListener != null) {
                        payListener.onPayFailure();
                    }
                }
            }
        });
        confirmDialog.setPromptText(promptText);
        confirmDialog.show();
    }

    @Override
    public void showDictionary(DictionaryInfo dictionaryInfo) {

    }

    public void setOnPayListener(PayListener listener) {
        this.payListener = listener;
    }

    /**
     * Implemented by the host to react once the user acknowledges the outcome in the confirm
     * dialog.
     */
    public interface PayListener {
        void onPaySuccess();

        void onPayFailure();
    }

    /**
     * A non-static inner class, so it can call showConfirmDialog on this dialog; it handles the
     * two actions registered in readArguments.
     */
    public class PayWHReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) return;

            if (action.equals("com.gardavio.eng100.listening.WEIXI_PAY_ACTION")) {
                //微信支付回调广播接收者
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // A missing "result" extra defaults to 0 and so counts as success; values
                    // other than 0 and 1 show nothing.
                    int result = extras.getInt("result", 0);
                    if (result == 0) {
                        //支付成功
                        showConfirmDialog(0, "支付成功");
                    } else if (result == 1) {
                        //支付失败
                        showConfirmDialog(1, "支付失败");
                    }
                }
            } else if (action.equals("com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION")) {
                //支付宝回调广播接收者
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    PayResult mInfo = bundle.getParcelable("result");
                    // The Alipay submit callback is cleared as soon as a result bundle arrives,
                    // before the status is read.
                    SubmitListener.clearCallback();

                    final String resultStatus = mInfo.getResultStatus();

                    // Status "9000" means success and "8000" means still confirming; any other
                    // value means failure. The confirming case uses type 1, so its action calls
                    // onPayFailure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        showConfirmDialog(0, "支付成功");
                    } else {
                        // "8000"表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            showConfirmDialog(1, "支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            showConfirmDialog(1, "支付失败");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns "1" when the Alipay radio is checked and "2" otherwise, so WeChat is also chosen
     * when neither radio is checked.
     */
    private String payRadioStatue() {
        //微信支付：payStatus:2
        //支付宝支付：payStatus:1
        String payType;
        if (zfbRadio.isChecked()) {
            payType = "1";
        } else {
            payType = "2";
        }

        return payType;
    }
}
