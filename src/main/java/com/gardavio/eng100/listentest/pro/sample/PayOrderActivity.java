/*
 * Shows an order summary for one book, built from Intent extras, and starts payment for it.
 * initEvents reads the extras, loads the cover image and shows or hides the original-price,
 * balance and coupon rows. Tapping the pay row either sends a coupon-only payment (type 4) through
 * PayPresenter when the amount due is zero or less, or opens PayDialogFragment so the user can
 * pick a method. Results from the PayView callbacks, the dialog's PayResultListener and
 * PayWHReceiver each end in a ConfirmOrderDialog. Outcomes are posted as sticky EventBusPay
 * events: 0 for success, -1 for failure and -2 when the page is closed with back.
 */
package com.gardavio.eng100.listentest.pro.sample;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.ConfirmOrderDialog;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AnalyticsUtils;
import com.gardavio.eng100.base.utils.NumberFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.utils.pay.alipay.AlipayHelper;
import com.gardavio.eng100.base.utils.pay.alipay.PayResult;
import com.gardavio.eng100.base.view.RoundedImageView;
import com.gardavio.eng100.base.view.listener.OnActionClickListener;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.bean.EventBusPay;
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter;

public class PayOrderActivity extends BaseActivity implements PayView {
    private ConstraintLayout backContainer;
    private TextView titleText;
    private TextView bookTitleText;
    private RoundedImageView bookImageView;

    private TextView unitPriceText;
    private TextView priceText;
    private TextView unitOriginalPriceText;
    private TextView originalPriceText;
    private TextView couponUnitText;
    private TextView couponMoneyText;
    private LinearLayout payForLayout;

    private ConstraintLayout priceContainer;
    private ConstraintLayout couponContainer;
    private ConstraintLayout originalPriceContainer;
    private ConstraintLayout userBalanceContainer;

    private ConstraintLayout lastPriceContainer;
    private TextView lastPriceText;
    private TextView userBalanceText;
    private TextView priceHintText;

    /**
     * Order fields copied from the launching Intent in initEvents. They are passed on unchanged to
     * the presenter or to PayDialogFragment.
     */
    private String bookCode;
    private String bookTitle;
    private String bookImage;
    private String price;
    private String discountPrice;
    /**
     * Value of the "From" extra, 0 when absent; a value of 2 selects a fade transition when
     * leaving.
     */
    private int fromSource;
    private String payPrice;
    private String couponValue;
    private String userCouponId;
    private String couponId;
    private String userBalance;
    private PayWHReceiver receiver; // 支付广播
    /**
     * Kept so that dismissPayDialog can remove the same fragment instance after a success.
     */
    private PayDialogFragment payDialog;

    private PayPresenter presenter;

    /**
     * Holds the most recent result dialog; each call to showResultDialog replaces it.
     */
    private ConfirmOrderDialog confirmDialog;

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initViews() {
        backContainer = findViewById(R.id.cons_toolbar_Back);
        titleText = findViewById(R.id.toolbarTitle);
        bookTitleText = findViewById(R.id.item_book_title);
        bookImageView = findViewById(R.id.item_img_book);
        unitPriceText = findViewById(R.id.tvUnitPrice);
        priceText = findViewById(R.id.tvPrice);
        unitOriginalPriceText = findViewById(R.id.tvUnitOriginalPrice);
        originalPriceText = findViewById(R.id.tvOriginalPrice);
        couponUnitText = findViewById(R.id.tvCouponUnit);
        couponMoneyText = findViewById(R.id.tvCouponMoney);
        payForLayout = findViewById(R.id.llPayFor);

        priceContainer = findViewById(R.id.consPrice);
        originalPriceContainer = findViewById(R.id.consOriginalPrice);
        couponContainer = findViewById(R.id.consCouponUnit);
        lastPriceContainer = findViewById(R.id.consLastprice);
        lastPriceText = findViewById(R.id.tvLastPrice);
        userBalanceText = findViewById(R.id.tvUserBalancePrice);
        userBalanceContainer = findViewById(R.id.consUserBalance);

        // Only the pay row and the toolbar back area send clicks to onClick.
        payForLayout.setOnClickListener(this);
        backContainer.setOnClickListener(this);
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initPresenters() {
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // immersionBar is set up by the superclass; titleBar places the view with id toolbar below
        // the status bar.
        immersionBar.titleBar(R.id.toolbar).init();
    }

    @Override
    protected void initEvents() {
        // Extras that are missing stay null, and From defaults to 0.
        Intent initIntent = getIntent();
        if (initIntent != null) {
            bookCode = initIntent.getStringExtra("BookCode");
            bookTitle = initIntent.getStringExtra("BookTitle");
            bookImage = initIntent.getStringExtra("BookImage");
            payPrice = initIntent.getStringExtra("PayPrice");
            price = initIntent.getStringExtra("Price");
            couponValue = initIntent.getStringExtra("CouponValue");
            userCouponId = initIntent.getStringExtra("UserCouponID");
            couponId = initIntent.getStringExtra("CouponID");
            discountPrice = initIntent.getStringExtra("DiscountPrice");
            userBalance = initIntent.getStringExtra("UserBalance");
            fromSource = initIntent.getIntExtra("From", 0);
        }
        titleText.setText("支付");
        if (!TextUtils.isEmpty(bookTitle)) {
            bookTitleText.setText(bookTitle);
        }
        if (!TextUtils.isEmpty(bookImage)) {
            // A path that ApiUrls.isHttpUrl rejects is rewritten with ApiUrls.prependBaseUrl
            // before it is loaded, and the rewritten value is stored back into bookImage.
            if (!ApiUrls.isHttpUrl(bookImage)) {
                bookImage = ApiUrls.prependBaseUrl(bookImage);
            }
            // The request is tied to the application context rather than to this activity. It
            // caches both source and resized data, fits the image inside the view and decodes it
            // at the x75 by x98 dimension sizes.
            GlideApp.with(AndroidUtils.getAppContext())
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x75), AndroidUtils.getDimensionPixelSize(R.dimen.x98))
                    .load(bookImage)
                    .into(bookImageView);
        }

        // The whole price block is skipped when price is empty, which leaves the layout's default
        // visibility in place.
        if (!TextUtils.isEmpty(price)) {
            priceText.setText(price);
            if (!TextUtils.isEmpty(discountPrice)) {
                // The original-price row shows discountPrice only when parseFloorInt of that value
                // is above zero.
                if (NumberFormatUtils.parseFloorInt(discountPrice) <= 0) {
                    originalPriceContainer.setVisibility(View.GONE);
                } else {
                    originalPriceContainer.setVisibility(View.VISIBLE);
                    originalPriceText.setText(discountPrice);
                }
            } else {
                originalPriceContainer.setVisibility(View.GONE);
            }
            // Plain string equality: with "39.00" and "39.00" the row is hidden even if the branch
            // above showed it, but "39" against "39.00" leaves it visible.
            if (price.equals(discountPrice)) {
                originalPriceContainer.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(userBalance)) {
            // The balance row is shown only for a balance whose parseFloorInt is positive; empty
            // or non-positive values hide it.
            if (NumberFormatUtils.parseFloorInt(userBalance) > 0) {
                userBalanceText.setText(userBalance);
                userBalanceContainer.setVisibility(View.VISIBLE);
            } else {
                userBalanceContainer.setVisibility(View.GONE);
            }
        } else {
            userBalanceContainer.setVisibility(View.GONE);
        }

        // The coupon block runs only when payPrice is present and couponValue is not blank.
        // Otherwise the coupon row and lastPriceText keep their layout defaults.
        if (!TextUtils.isEmpty(payPrice)) {
            if (!TextUtils.isEmpty(couponValue) && !TextUtils.isEmpty(couponValue.trim())) {
                // couponValue must be numeric text, because Float.valueOf throws
                // NumberFormatException for anything else.
                float couponVal = Float.valueOf(couponValue);

                // With no usable coupon the row is hidden, and its texts are reset to placeholder
                // values in a fixed color.
                if (couponVal <= 0) {
                    couponUnitText.setText("￥");
                    couponUnitText.setTextColor(android.graphics.Color.parseColor("#dbdbdb"));
                    couponMoneyText.setTextColor(android.graphics.Color.parseColor("#dbdbdb"));
                    couponMoneyText.setText("0.00");
                    couponContainer.setVisibility(View.GONE);
                } else {
                    couponUnitText.setText("-￥");
                    couponMoneyText.setText(couponValue);
                    couponUnitText.setTextColor(AndroidUtils.getColor(R.color.item_yellow_text_color_daylight));
                    couponMoneyText.setTextColor(AndroidUtils.getColor(R.color.item_yellow_text_color_daylight));

                    // A negative amount due is clamped: payPrice "-3" becomes "0.00". This changes
                    // the stored field, so the later click sends type 4.
                    float lastPrice = Float.valueOf(payPrice);
                    if (lastPrice <= 0) {
                        payPrice = "0.00";
                    }
                }

                // lastPriceText is only updated inside this coupon branch.
                lastPriceText.setText(payPrice);
            }
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_order;
    }

    @Override
    protected void initPresenter() {
        // bindPresenter registers this activity as the PayView that receives the presenter's
        // replies.
        presenter = new PayPresenter(context);
        presenter.setTag(getClass().getName());
        bindPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llPayFor) {
            // payPrice must hold numeric text here; Float.valueOf fails on null or on non-numeric
            // values.
            float payFloat = Float.valueOf(payPrice);
            // At zero or below no dialog opens. The request goes out directly with type 4, passing
            // cachedValue and userId in the positions that PayDialogFragment fills from UCode and
            // DeviceToken.
            if (payFloat <= 0) {
                // 应付金额为0时直接以优惠券方式支付
                presenter.requestPayWithType(cachedValue, bookCode, price, payPrice, userCouponId, couponId, couponValue, "4", userId);
            } else {
                loadUserInfo();
            }
        }
    }

    /**
     * The bundle keys have to match the ones PayDialogFragment.readArguments reads; userId is sent
     * under DeviceToken and cachedValue under UCode.
     */
    private void loadUserInfo() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        payDialog = new PayDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BookCode", bookCode);
        bundle.putString("BookTitle", bookTitle);
        bundle.putString("PayPrice", payPrice);
        bundle.putString("Price", price);
        bundle.putString("DiscountPrice", discountPrice);
        bundle.putString("UserCouponID", userCouponId);
        bundle.putString("CouponID", couponId);
        bundle.putString("CouponValue", couponValue);
        bundle.putString("UCode", cachedValue);
        bundle.putString("DeviceToken", userId);
        bundle.putString("UserBalance", userBalance);
        payDialog.setArguments(bundle);
        // Adding the fragment by tag without a container shows it as a dialog.
        // commitAllowingStateLoss still commits after the state has been saved, but the change can
        // be lost if the activity is restored.
        ft.add(payDialog, "payDialog");
        ft.commitAllowingStateLoss();

        // The listener is set in a plain field and is not part of the fragment's saved state, so a
        // recreated dialog has no listener.
        payDialog.setOnPayListener(new PayDialogFragment.PayResultListener() {
            @Override
            public void onSuccess() {
                // On success the dialog is removed before the result is shown. On failure it stays
                // open so the user can try another method.
                dismissPayDialog();
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(0));
                showResultDialog(0, "支付成功");
            }

            @Override
            public void onFailure() {
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(-1));
                showResultDialog(-1, "支付失败");
            }
        });
    }

    private void dismissPayDialog() {
        if (payDialog != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(payDialog);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Confirming with result 0 posts a sticky 0 and finishes the activity. Any other result,
     * including the 1 passed by showWarning, posts -1 and keeps the page open.
     */
    private void showResultDialog(int result, String msg) {
        confirmDialog = new ConfirmOrderDialog(context, new OnActionClickListener() {
            @Override
            public void onConfirm() {
                if (result == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(0));
                    finish();
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(-1));
                }
            }
        });
        confirmDialog.setPromptText(msg);
        confirmDialog.show();
    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
    }

    @Override
    public void showWarning(String s) {
        // The 1 here takes the non-zero branch of showResultDialog, so confirming posts -1 a
        // second time after the post below.
        showResultDialog(1, "支付失败");
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(-1));
    }

    @Override
    public void showPayResult(String s, String s1) {
        // The dialog is shown first and the sticky 0 is posted right away; confirming the dialog
        // posts 0 again and closes the page.
        showResultDialog(0, "购买成功");
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(0));
        AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "微信支付");

    }

    @Override
    public void showPayError(String s) {
        // The cast picks which showMessage overload receives the null first argument.
        showMessage((StateValue) null, s);
    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onBackPressed() {
        // 关闭
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new EventBusPay(-2));

        // For example, From=2 finishes with a fade in/out; any other value uses the default window
        // transition.
        if (fromSource == 2) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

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
                // A missing "result" extra defaults to 0 and counts as success. Values other than
                // 0 and 1 show nothing.
                int result = bundle.getInt("result", 0);
                if (result == 0) {
                    showResultDialog(0, "支付成功");
                    AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "微信支付");
                } else if (result == 1) {
                    showResultDialog(1, "支付失败");
                }
            } else if (action.equals("com.gardavio.eng100.listening.PAY_ALIPAY_FINISH_ACTION")) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                PayResult alipayResult = bundle.getParcelable("result");
                // AlipayHelper.onPayFinished runs for every finish broadcast that carries extras,
                // before the status is checked.
                AlipayHelper.onPayFinished();
                String resultStatus = alipayResult.getResultStatus();
                // resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showResultDialog(0, "支付成功");
                    AnalyticsUtils.trackEventWithPairs("YOUR_EVENT_ID", "BookCode", bookCode, "BookName", bookTitle, "PayType", "支付宝支付");
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // The pending status is passed as a non-zero code, so confirming this
                        // dialog posts -1 and keeps the page open.
                        showResultDialog(1, "支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        showResultDialog(1, "支付失败");
                    }
                }
            }
        }
    }
}
