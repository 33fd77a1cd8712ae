/*
 * Screen for buying or activating a word dictionary: after loading it asks PayPresenter for the
 * dictionary, then either shows the activated state if it is already paid or fetches the order
 * price. The pay button opens PayWordDialog with the fetched PayInfo, fetching first if none is
 * held. A successful payment stores a paid flag locally, removes the dialog and switches to the
 * activated look. The activate button opens ActivationWordDialog, whose submitted code goes to
 * checkPayCode, and success returns through showDictionaryName.
 */
package com.gardavio.eng100.word.pro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.bean.DictionaryInfo;
import com.gardavio.eng100.word.pro.presenter.PayPresenter;
import com.gardavio.eng100.word.pro.view.DictionaryView;
import com.gardavio.eng100.word.view.ArcView;

/**
 * 支付 激活
 */
public class PayWordsActivity extends BaseActivity implements DictionaryView {

    private ConstraintLayout backLayout;
    private ImageView backIcon;
    private TextView titleText;
    private View toolbar;
    private View toolbarLine;
    private Button activateButton;

    private ArcView arcHeader;

    private RelativeLayout payButton;  //立即购买按钮
    private ImageView priceIcon;
    private TextView priceText;  //购买价格

    /**
     * Copied from the dictionary info; only "1" counts as paid.
     */
    private String isPay;  //是否支付："1"为已经支付
    //字典编码
    private String bookCode;

    private ActivationWordDialog activationDialog;
    private PayWordDialog payDialog;

    private PayPresenter presenter;
    /**
     * Stays null until the first showPayInfo; while it is null, the pay button fetches instead of
     * opening the dialog.
     */
    private PayInfo payInfo = null;

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.cons_toolbar_Back);
        backIcon = findViewById(R.id.toolbarImageBack);
        titleText = findViewById(R.id.toolbarTitle);
        activateButton = findViewById(R.id.btnActivation);
        backLayout.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        toolbarLine = findViewById(R.id.view_toolbar_line);

        arcHeader = findViewById(R.id.arcHeaderView);

        payButton = findViewById(R.id.btnPay);
        priceIcon = findViewById(R.id.imagePayPrice);
        priceText = findViewById(R.id.tvPayPrice);
        payButton.setOnClickListener(this);
        activateButton.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {
        // The dictionary query starts once base loading completes and is keyed by cachedValue.
        presenter.queryDictionaryInfo(cachedValue);
    }

    @Override
    protected void initEvents() {
        //设置沉浸式
        immersionBar.titleBar(R.id.toolbar)
                .transparentStatusBar()  //设置透明穿透状态栏
                .init();

        // The toolbar is emptied and made transparent, with a white back icon, so the arc header
        // shows through beneath it.
        titleText.setText("");
        backLayout.setVisibility(View.VISIBLE);
        backIcon.setImageResource(R.drawable.vector_drawable_white_back);
        toolbar.setBackgroundColor(AndroidUtils.getColor(R.color.translate));
        toolbarLine.setVisibility(View.GONE);

        // The arc curves at the top, with arc and control heights both set to the y60 dimension.
        arcHeader.setOrientation(ArcView.ORIENTATION.TOP);
        arcHeader.setBackgroundColor(AndroidUtils.getColor(R.color.white));
        arcHeader.setmArcHeight(AndroidUtils.getDimensionPixelSize(R.dimen.y60));
        arcHeader.setmControlHeight(AndroidUtils.getDimensionPixelSize(R.dimen.y60));
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_words;
    }

    @Override
    protected void createPresenter() {
        presenter = new PayPresenter(activity);
        // Uses the simple class name as its tag, while PayWordDialog uses the full name, so the
        // two presenters carry different tags.
        presenter.setTag(getClass().getSimpleName());
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.btnPay) {
            //判断是否有网
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt));
                return;
            }

            // Without a held order, a tap only starts a fetch, and showPayInfo stores the result;
            // the dialog opens on a later tap.
            if (payInfo == null) {
                presenter.fetchPayInfo(cachedValue, bookCode, userId);
            } else {
                showPayDialog();
            }

        } else if (id == R.id.btnActivation) {
            loadUserInfo();
        }
    }

    //显示激活对话框
    private void loadUserInfo() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        activationDialog = new ActivationWordDialog();
        activationDialog.setListener(new ActivationWordDialog.OnActivationListener() {
            @Override
            public void onSubmit(String courseCode) {
                // Falls back to the order's book code when the dictionary supplied none.
                if (payInfo != null && TextUtils.isEmpty(bookCode)) {
                    bookCode = payInfo.getBookCode();
                }
                presenter.checkPayCode(courseCode, bookCode, cachedValue, userId);
            }
        });

        Bundle bundle = new Bundle();
        // The activation dialog receives the same user code and device token, but no book code.
        bundle.putString("ucode", cachedValue);
        bundle.putString("devicetoken", userId);

        activationDialog.setArguments(bundle);
        ft.add(activationDialog, "activationWordDialog");
        // commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
        // cost of the dialog being lost if state is restored.
        ft.commitAllowingStateLoss();
    }

    private void showPayDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        payDialog = new PayWordDialog();

        Bundle bundle = new Bundle();
        bundle.putString("ucode", cachedValue);
        bundle.putString("devicetoken", userId);
        bundle.putString("bookCode", bookCode);
        bundle.putParcelable("payinfo", payInfo);

        payDialog.setArguments(bundle);
        ft.add(payDialog, "payWordDialog");
        ft.commitAllowingStateLoss();

        // The listener is attached after the commit; commits run asynchronously, so it is in place
        // by the time the dialog's views exist.
        payDialog.setOnPayListener(new PayWordDialog.PayListener() {
            @Override
            public void onPaySuccess() {
                // 支付成功
                LocalDataUpdater updater = new LocalDataUpdater(AndroidUtils.getAppContext());
                // Marks the dictionary as paid locally under the user code, then removes the
                // dialog and switches the screen to the activated look.
                updater.setPayWordFlag(cachedValue, "1");
                if (payDialog != null) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.remove(payDialog);
                    ft.commitAllowingStateLoss();
                }
                showActivatedState();
            }

            @Override
            public void onPayFailure() {

            }
        });
    }

    @Override
    public void showWarning(String reqinfo) {

    }

    @Override
    public void showPayResult(String reqinfo, String tradeno) {

    }

    @Override
    public void showPayError(String errorInfo) {

    }

    @Override
    public void showPayInfo(PayInfo payInfo) {
        // The label shows the list price from getPrice followed by 购买, and the button is enabled.
        priceText.setText(payInfo.getPrice() + " 购买");
        payButton.setEnabled(true);
        // Opens the dialog only when an order was already held before this result; for example,
        // the first result after showDictionary only stores the order.
        if (this.payInfo != null) {
            showPayDialog();
        }
        this.payInfo = payInfo;
    }

    @Override
    public void showDictionaryName(String name) {
        //激活成功
        if (activationDialog != null) {
            // Activation succeeded: the dialog is dismissed and the returned name is shown as a
            // toast.
            activationDialog.dismiss();
        }
        ToastUtils.showShortToast(name);

        showActivatedState();
    }

    @Override
    public void showDictionaryError(String errorMsg) {
        ToastUtils.showShortToast(errorMsg);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showDictionary(DictionaryInfo dictionaryInfo) {

        isPay = dictionaryInfo.getIsPay();
        bookCode = dictionaryInfo.getBookCode();

        // An already-paid dictionary goes straight to the activated state; otherwise the price is
        // fetched for the pay button, but only when the network is up.
        if ("1".equals(isPay)) {
            showActivatedState();
        } else {
            if (!NetworkUtils.isNetworkConnected()) {
                ToastUtils.showShortToast(AndroidUtils.getString(R.string.NoNetWorkPrompt));
                return;
            }

            presenter.fetchPayInfo(cachedValue, bookCode, userId);
        }
    }

    private void showActivatedState() {
        // Activated look: the activate button becomes a disabled grey 已激活 label and the price icon
        // is hidden, while the pay button loses its padding and centres its contents.
        payButton.setPadding(0, 0, 0, 0);
        payButton.setGravity(Gravity.CENTER);
        activateButton.setText("已激活");
        activateButton.setVisibility(View.VISIBLE);
        activateButton.setEnabled(false);
        activateButton.setTextColor(AndroidUtils.getColor(R.color.text_color_aaa));
        priceIcon.setVisibility(View.GONE);
        activateButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_corner_grey));
    }
}
