/*
 * Shows a book's list of sample tests, with banners, in a RecyclerView, and routes each row action
 * to a question, answer or audio screen. Data enters through PaperPresenter callbacks (showSample,
 * showBookTable), BannerPresenter (showBanners) and PayPresenter, and each of showSample and
 * showBanners rebuilds the adapter through updateList. Before a row opens, the download state in
 * OkDownload is checked and, where needed, a download dialog runs first and then resumes the same
 * action. The fields bookType, bookCode, page, book and sampleInfo are shared by every path:
 * initEvents fills them from the launching intent, and showBookTable can overwrite them. EventBus
 * events for login, activation, downloads and payment trigger reloads through onLoadComplete.
 */
package com.gardavio.eng100.listentest.pro.sample;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.PayInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventActivateCode;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.callback.StringResultCallback;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.view.PayView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.DownloadPromptDialog;
import com.gardavio.eng100.base.ui.b.BannerPresenter;
import com.gardavio.eng100.base.ui.c.BannerView;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.event.PositionListener;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.listentest.R;
import com.gardavio.eng100.listentest.db.ListenDbHelper;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.EventBusPay;
import com.gardavio.eng100.listentest.bean.RefreshBookEventBus;
import com.gardavio.eng100.listentest.bean.RefreshSampleEventBus;
import com.gardavio.eng100.listentest.bean.SampleInfo;
import com.gardavio.eng100.listentest.pro.question.AudioPlayerActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionFirstActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionRealModelActivity;
import com.gardavio.eng100.listentest.pro.question.QuestionV1Activity;
import com.gardavio.eng100.listentest.pro.sample.adapter.SampleListAdapter;
import com.gardavio.eng100.listentest.pro.sample.presenter.PaperPresenter;
import com.gardavio.eng100.listentest.pro.sample.presenter.PayPresenter;
import com.gardavio.eng100.listentest.pro.sample.view.SampleView;
import com.gardavio.eng100.listentest.pro.sample.viewmodel.SampleTestViewModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @destription :试题列表界面
 */

public class SampleTestActivity extends BaseActivity implements PayView,
        BannerView, SampleView {
    /**
     * Toolbar views bound in initViews; both containers get this activity as click listener, but
     * onClick reacts only to the back container's id.
     */
    ConstraintLayout toolbar, rightContainer, backContainer;
    TextView titleView;
    RecyclerView sampleListView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;
    LinearLayout downloadContainer;
    private boolean flagE;
    //上一个界面带过来的bookInfo
    private BookInfo.TableBean book;
    //上一个界面带过来的bookTitle
    private String bookTitle, qrResult;
    //上一个界面带过来的bookCode
    private String bookCode = "0";
    //上一个界面带过来的bookType
    private String bookType = "1";
    //上一个界面带过来的sourcePage
    private int page = 1;
    /**
     * Filled once in initEvents with the intent values; the slots do not match their names: title
     * holds bookType, description holds bookTitle, url holds bookCode, count holds page and
     * filePath holds qrResult.
     */
    private SampleTestViewModel viewModel;
    /**
     * Banner presenter attached in createPresenters; its results come back through showBanners,
     * showSmallBanners and showBannerError.
     */
    private BannerPresenter basePresenter;
    /**
     * Pay presenter; requestPay is issued from BookItemClickListener, and the pay callbacks below
     * each clear payPending.
     */
    private PayPresenter downloadPresenter;
    private boolean bannersLoaded;
    /**
     * Presenter that loads the sample list (loadSampleData), resolves a scanned code to a book
     * (fetchBookInfo) and fetches answer data for a row (fetchAnswer); the load paths all
     * dereference it, so createPresenters must have run first.
     */
    private PaperPresenter sampleModel;
    /**
     * One instance for the whole life of the activity: showSample copies fields into it instead of
     * replacing it, so adapters built earlier still point at current data, and row positions from
     * the adapter index into its table.
     */
    private SampleInfo sampleInfo = new SampleInfo();
    /**
     * Cleared and refilled by showBanners; the same list object is handed to each new adapter.
     */
    private List<BannerInfo.TableBean> bannerList = new ArrayList<>();
    /**
     * Replaced by a new adapter on every updateList call and released in onDestroy.
     */
    private SampleListAdapter adapter;
    /**
     * Removed in onDestroy only when it is still attached to the fragment manager.
     */
    private PayDialogFragment payDialog;
    //购买状态
    private boolean payPending = false;
    /**
     * Taken from the "Position" extra and stored in the view model; the click handlers below use
     * their own position parameters instead.
     */
    private int position = 0;
    /**
     * Records the action code of the most recent row action from the adapter.
     */
    private int clickedIndex = 1;

    /**
     * Layout inflated by the base activity for this screen.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sample_test;
    }

    /**
     * Binds the views; initEvents, updateToolbar and initRefreshAndList dereference these, so they
     * rely on this having run earlier.
     */
    @Override
    protected void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        rightContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        backContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        sampleListView = (RecyclerView) findViewById(R.id.sample_list_view);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh_layout);
        netWorkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);
        downloadContainer = (LinearLayout) findViewById(R.id.llDownloadContainer);
        // Both containers route to onClick, which then filters by view id.
        backContainer.setOnClickListener(this);
        rightContainer.setOnClickListener(this);
    }

    /**
     * Turns off pull-to-refresh, load-more and overscroll, so the refresh layout serves as a
     * container; updateList still calls finishRefreshing after each load.
     */
    private void initRefreshAndList() {
        //配置刷新界面
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);
        // Vertical, non-reversed list layout.
        RecyclerView.LayoutManager lm = new NoLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        sampleListView.setLayoutManager(lm);
        // Change animation disabled and all durations zero, so notifyDataSetChanged after a
        // download or payment redraws rows at once without a cross-fade.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        animator.setAddDuration(0);
        animator.setRemoveDuration(0);
        sampleListView.setItemAnimator(animator);
        // Pull gestures are off, but if a refresh is fired the listener reloads by bookType the
        // same way onLoadComplete does.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout layout) {
                super.onRefresh(layout);
                // bookType "2" loads with the book's code, bookType "1" loads with an empty code,
                // and any other bookType, for example "3", loads nothing.
                if ("2".equals(bookType))
                    sampleModel.loadSampleData(cachedValue, bookType, bookCode, userId);
                else if ("1".equals(bookType))
                    sampleModel.loadSampleData(cachedValue, "1", "", userId);
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
                LevelLogger.info("onFinishRefresh");
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout layout) {
                super.onLoadMore(layout);
                LevelLogger.info("onLoadMore");
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
                LevelLogger.info("onLoadmoreCanceled");
            }
        });
    }

    /**
     * Sticky subscriber, so a login posted before this screen registered is still delivered;
     * removing the sticky event stops it being delivered again on a later registration.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
        EventBus.getDefault().removeStickyEvent(type);
        // After a login the list is reloaded, so per-user fields such as pay and answer state are
        // fetched with the new cachedValue.
        if (type == EventBusType.LGOIN) {
            if ("2".equals(bookType))
                sampleModel.loadSampleData(cachedValue, bookType, bookCode, userId);
            else if ("1".equals(bookType))
                sampleModel.loadSampleData(cachedValue, "1", "", userId);
        }
    }

    /**
     * An activation code may unlock content, so the whole load path runs again; on page 6 that
     * means resolving the scanned code once more.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventActivateCode(EventActivateCode event) {
        onLoadComplete();
    }

    /**
     * Page 1 shows an empty title, pages 5 and 6 show bookTitle; any other page, such as 0 when
     * the intent lacks "Page", leaves the title and back button as they were and only shows the
     * toolbar.
     */
    private void updateToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        setTranslucentStatusBar(true);
        if (page == 1) {
            titleView.setText("");
            backContainer.setVisibility(View.VISIBLE);
        } else if (page == 5) {
            titleView.setText(bookTitle);
            backContainer.setVisibility(View.VISIBLE);
        } else if (page == 6) {
            titleView.setText(bookTitle);
            backContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sticky so a download result posted while this screen was not registered still arrives; it is
     * removed at once so it is handled only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventActionDownload(RefreshSampleEventBus event) {
        EventBus.getDefault().removeStickyEvent(event);
        int type = event.getType();
        // Only type 1 acts: it posts two book-refresh events, type 2 then type 1, for other
        // subscribers, then reloads this list; other types are consumed and ignored.
        if (type == 1) {
            EventBus.getDefault().post(new RefreshBookEventBus(2));
            EventBus.getDefault().post(new RefreshBookEventBus(1));
            onLoadComplete();
        }
    }

    /**
     * Nothing is loaded here; loading starts from onLoadComplete.
     */
    @Override
    protected void onLoadData() {
    }

    /**
     * On page 6 only the book is resolved from qrResult; showBookTable then sets page to 5 and
     * calls back here, so the second pass loads the samples.
     */
    @Override
    protected void onLoadComplete() {
        if (page != 6) {
            if ("2".equals(bookType))
                sampleModel.loadSampleData(cachedValue, bookType, bookCode, userId);
            else if ("1".equals(bookType))
                sampleModel.loadSampleData(cachedValue, "1", "", userId);
        } else {
            sampleModel.fetchBookInfo(qrResult);
        }
    }

    @Override
    protected void initEvents() {
        // Reads the launch extras; getStringExtra gives null for an absent key, so a missing
        // "BookCode" replaces the "0" default with null, and a missing "Page" gives page 0.
        Intent intent = getIntent();
        if (intent != null) {
            book = intent.getParcelableExtra("BookInfo");
            bookTitle = intent.getStringExtra("BookTitle");
            bookCode = intent.getStringExtra("BookCode");
            page = intent.getIntExtra("Page", 0);
            position = intent.getIntExtra("Position", 0);
            qrResult = intent.getStringExtra("QRResult");
            // Page 1 always uses bookType "1"; other pages take the book's own type, or "2" when
            // no book was passed.
            if (page == 1) {
                bookType = "1";
            } else {
                if (book != null) {
                    bookType = book.getBookType();
                } else {
                    bookType = "2";
                }
            }
        }
        // The view model is scoped to this activity, so it survives configuration changes while
        // these values are set again on every initEvents.
        viewModel = new ViewModelProvider(this).get(SampleTestViewModel.class);
        viewModel.getBookTable().setValue(book);
        viewModel.getTitle().setValue(bookType);
        viewModel.getDescription().setValue(bookTitle);
        viewModel.getUrl().setValue(bookCode);
        viewModel.getPosition().setValue(position);
        viewModel.getCount().setValue(page);
        viewModel.getFilePath().setValue(qrResult);
        // Runs after page and bookTitle are read, since the title choice depends on them.
        updateToolbar();
        // NET_NULL opens the system wireless settings; NET_ERROR reloads directly with bookType
        // and bookCode as they are, without the "1"/"2" split used in onLoadComplete.
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View view, NetWorkLayout.NetState currentState) {
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    sampleModel.loadSampleData(cachedValue, bookType, bookCode, userId);
                }
            }
        });
        //配置刷新界面
        initRefreshAndList();
    }

    /**
     * Presenters are built in createPresenters instead.
     */
    @Override
    protected void initPresenters() {
    }

    @Override
    public void onClick(View view) {
        // Only the back container is handled; clicks on the right container fall through with no
        // action.
        if (view.getId() == R.id.cons_toolbar_Back) {
            onBackPressed();
        }
    }

    /**
     * Handles the adapter's header actions, which arrive with the sentinel positions -1 (pay) and
     * -2 (class code) rather than row indexes.
     */
    private class BookItemClickListener implements com.gardavio.eng100.base.ui.event.ItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            // A user whose cachedValue equals defaultValue is sent to login, with this class's
            // simple name so the login screen knows where the request came from.
            if (defaultValue.equals(cachedValue)) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("toPageName", context.getClass().getSimpleName());
                startActivity(intent);
            } else {
                if (position == -1) {
                    // Pay and class-code actions are ignored on page 1; payPending makes a double
                    // tap issue only one request.
                    if (page != 1) {
                        if (!payPending) {
                            payPending = true;
                            downloadPresenter.requestPay(cachedValue, bookCode, userId);
                        }
                    }
                } else if (position == -2) {
                    if (page != 1) {
                        // Implicit intent matched by action and two categories, so whichever
                        // activity declares that filter opens; from=1 and the book code go with
                        // it.
                        Intent intent = new Intent();
                        intent.addCategory("eng100");
                        intent.addCategory("gardavio");
                        intent.setAction("com.gardavio.eng100.intent.action.app.classcode");
                        intent.putExtra("from", 1);
                        intent.putExtra("BookCode", bookCode);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A current fragment that handles back consumes the press; otherwise back-stack entries
        // are popped one at a time before the activity itself closes.
        if (currentFragment != null && currentFragment.isBackHandled()) {
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Leaving a bookType other than "1" posts a sticky DOWNLOAD_REFRESH, so the screen
                // underneath gets it even if it registers only on resume.
                if (!"1".equals(bookType))
                    EventBus.getDefault().postSticky(EventBusType.DOWNLOAD_REFRESH);
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * All three presenters are tagged with this class's name and attached to this activity as
     * their view, so each one's callbacks land in the methods below.
     */
    @Override
    public void createPresenters() {
        //当前样例Presenter
        sampleModel = new PaperPresenter(context);
        //设置TAG
        sampleModel.setTitle(getClass().getName());
        //附加到当前View
        attachPresenter(sampleModel, this);
        //当前广告Presenter
        basePresenter = new BannerPresenter(context);
        //设置TAG
        basePresenter.setTitle(getClass().getName());
        //附加到当前View
        attachPresenter(basePresenter, this);
        //当前购买Presenter
        downloadPresenter = new PayPresenter(context);
        //设置TAG
        downloadPresenter.setTitle(getClass().getName());
        //附加到当前View
        attachPresenter(downloadPresenter, this);
    }

    /**
     * Sticky so a payment result posted while another screen was on top still arrives here;
     * removing it keeps it from being handled twice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusPay(EventBusPay event) {
        EventBus.getDefault().removeStickyEvent(event);
        int type = event.getType();
        // Any pay result ends the pending state; only type 0 marks the book paid and reloads.
        payPending = false;
        if (type == 0) {
            refreshAfterPay();
        }
    }

    /**
     * Presenter loading indicators map onto the base activity's loader.
     */
    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    /**
     * A retry request shows the empty-data state of the network layout.
     */
    @Override
    public void onRetry() {
        netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    /**
     * Releases the adapter before the base teardown; the pay dialog is removed with state loss
     * allowed because the state may already be saved at this point.
     */
    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (payDialog != null && payDialog.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.remove(payDialog);
            transaction.commitAllowingStateLoss();
        }
        super.onDestroy();
    }

    /**
     * Success path of the sample load: the network layout goes back to normal before the list is
     * rebuilt.
     */
    @Override
    public void showSample(SampleInfo sampleInfo) {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        // Copies fields into the shared sampleInfo; a null result still rebuilds the list with the
        // previous data.
        if (sampleInfo != null) {
            this.sampleInfo.setChargeDelay(sampleInfo.getChargeDelay());
            this.sampleInfo.setIsPay(sampleInfo.getIsPay());
            this.sampleInfo.setTable(sampleInfo.getTable());
            // The book's subject count follows the table size, for example a table of 12 rows sets
            // "12".
            if (book != null) {
                List<SampleInfo.TableBean> table = sampleInfo.getTable();
                if (table != null) {
                    book.setSubjectCount(String.valueOf(table.size()));
                }
            }
        }
        updateList();
    }

    /**
     * Load failure: shows the message and switches to the error state, whose click retries the
     * load.
     */
    @Override
    public void showTitle(String errorTitle) {
        showMessage(null, errorTitle);
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
    }

    /**
     * No-network state; a click on it opens the wireless settings.
     */
    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
    }

    @Override
    public void hideSample() {
    }

    /**
     * Result of resolving a scanned code: the book's code, type and title replace the intent
     * values, and page 5 makes the next onLoadComplete load samples rather than resolve again.
     */
    @Override
    public void showBookTable(BookInfo.TableBean table) {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        book = table;
        bookCode = table.getBookCode();
        bookType = table.getBookType();
        bookTitle = table.getBookName();
        page = 5;
        // Only a non-empty name replaces the title, so the toolbar keeps its previous text
        // otherwise.
        if (!TextUtils.isEmpty(bookTitle))
            titleView.setText(bookTitle);
        onLoadComplete();
    }

    /**
     * Shows the empty-data state together with the message.
     */
    @Override
    public void showError(String errorTitle) {
        if (netWorkLayout != null)
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        showMessage(null, errorTitle);
    }

    /**
     * Opens the screen for row position using the answer data passed in; the row's version picks
     * the route: versioned rows use the local answered/read check and the router, the rest use the
     * V1 or real-model activities.
     */
    @Override
    public void onPayParamsReady(int position, String isAnswered, String answerType, String answerCode, String answerDate, String answerInfo, String userMark) {
        SampleInfo.TableBean tableBean = sampleInfo.getTable().get(position);
        boolean isAnswered_ = false;
        // Boolean.valueOf is true only for "true" in any case; "1" or "yes" count as not answered.
        if (!TextUtils.isEmpty(isAnswered)) {
            isAnswered_ = Boolean.valueOf(isAnswered);
        }
        String version = tableBean.getVersion();
        // A version other than empty or "1", for example "2", takes the versioned route;
        // answerType "1" maps to 1 and anything else, such as "3", maps to 2.
        if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
            int answerType_ = "1".equals(answerType) ? 1 : 2;
            // Looks up a local record for this user, question, answer type and version; an
            // answered or locally recorded row opens QuestionFirstActivity instead of a fresh
            // attempt.
            boolean isRead = ListenDbHelper.exists(cachedValue, tableBean.getQCode(), "", "" + answerType_, version);
            if (isAnswered_ || isRead) {
                Intent intent = new Intent(context, QuestionFirstActivity.class);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", tableBean.getQCode());
                intent.putExtra("BookCode", tableBean.getBookCode());
                intent.putExtra("TitleText", tableBean.getTitleText());
                intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                intent.putExtra("AnswerType", answerType_ + "");
                intent.putExtra("CurrentAnswerType", answerType_ + "");
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnswered);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerInfo", answerInfo);
                intent.putExtra("UserMark", userMark);
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
            } else {
                //ARouter
                ARouter.getInstance()
                        .build("/question/answer")
                        .withString("bookCode", tableBean.getBookCode())
                        .withInt("bookType", Integer.valueOf(bookType))
                        .withInt("answerType", answerType_)
                        .withString("qPCode", tableBean.getQCode())
                        .withString("qPTitle", tableBean.getTitleText())
                        .withString("version", tableBean.getVersion())
                        .navigation();

            }
        } else {
            // Marks the shared row as version "1", so later taps on it take this branch; the local
            // version still holds the old value, which is what the lookup and extras below
            // receive.
            tableBean.setVersion("1");
            // Answer type "1" chooses between QuestionFirstActivity and QuestionV1Activity with
            // ModelType 1; any other type chooses between QuestionFirstActivity and
            // QuestionRealModelActivity with ModelType 5.
            if ("1".equals(answerType)) {
                // Unversioned lookups pass an empty answer type, unlike the versioned branch which
                // passes the mapped type.
                boolean isRead = ListenDbHelper.exists(cachedValue, tableBean.getQCode(), "", "", version);
                Class<?> clazz = isAnswered_ || isRead ? QuestionFirstActivity.class : QuestionV1Activity.class;
                Intent intent = new Intent(context, clazz);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", tableBean.getQCode());
                intent.putExtra("BookCode", tableBean.getBookCode());
                intent.putExtra("TitleText", tableBean.getTitleText());
                intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("CurrentAnswerType", answerType);
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnswered);
                intent.putExtra("AnswerCode", answerCode);
                intent.putExtra("AnswerDate", answerDate);
                intent.putExtra("AnswerInfo", answerInfo);
                intent.putExtra("UserMark", userMark);
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
            } else {
                boolean isRead = ListenDbHelper.exists(cachedValue, tableBean.getQCode(), "", "", version);
                Class<?> clazz = isAnswered_ || isRead ? QuestionFirstActivity.class : QuestionRealModelActivity.class;
                Intent intent = new Intent(context, clazz);
                // Both bookType branches put the same keys with the same values; only the order in
                // which they are added differs.
                if ("1".equals(bookType)) {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("AnswerType", answerType);
                    intent.putExtra("CurrentAnswerType", answerType);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("AnswerInfo", answerInfo);
                    intent.putExtra("UserMark", userMark);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                } else {
                    intent.putExtra("BookCode", tableBean.getBookCode());
                    intent.putExtra("QCode", tableBean.getQCode());
                    intent.putExtra("TitleText", tableBean.getTitleText());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", tableBean.getTitleAudio());
                    intent.putExtra("AnswerType", answerType);
                    intent.putExtra("CurrentAnswerType", answerType);
                    intent.putExtra("AnswerInfo", answerInfo);
                    intent.putExtra("AnswerDate", answerDate);
                    intent.putExtra("UserMark", userMark);
                    intent.putExtra("AnswerCode", answerCode);
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Same routing as onPayParamsReady, but the answer data comes from the stored row instead of
     * parameters.
     */
    @Override
    public void onOrderCreated(int position, String answerType, String array) {
        SampleInfo.TableBean bean = sampleInfo.getTable().get(position);
        String version = bean.getVersion();
        String isAnswered = bean.getIsAnswered();
        boolean isAnswered_ = false;
        if (!TextUtils.isEmpty(isAnswered)) {
            isAnswered_ = Boolean.valueOf(isAnswered);
        }
        if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
            int answerType_ = "1".equals(answerType) ? 1 : 2;
            boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "" + answerType_, version);
            if (isAnswered_ || isRead) {
                Intent intent = new Intent(context, QuestionFirstActivity.class);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", bean.getQCode());
                intent.putExtra("BookCode", bean.getBookCode());
                intent.putExtra("TitleText", bean.getTitleText());
                intent.putExtra("TitleAudio", bean.getTitleAudio());
                intent.putExtra("AnswerType", answerType_ + "");
                intent.putExtra("CurrentAnswerType", answerType_ + "");
                intent.putExtra("BookType", bookType);
                intent.putExtra("IsAnswered", isAnswered);
                intent.putExtra("AnswerCode", bean.getAnswerCode());
                intent.putExtra("AnswerDate", bean.getAnswerDate());
                intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                intent.putExtra("UserMark", bean.getUserMark());
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
            } else {
                //ARouter
                ARouter.getInstance()
                        .build("/question/answer")
                        .withString("bookCode", bean.getBookCode())
                        .withInt("bookType", Integer.valueOf(bookType))
                        .withInt("answerType", answerType_)
                        .withString("qPCode", bean.getQCode())
                        .withString("qPTitle", bean.getTitleText())
                        .withString("version", bean.getVersion())
                        .navigation();

            }
        } else {
            // Same marking of the shared row as version "1" as in onPayParamsReady.
            bean.setVersion("1");
            if ("1".equals(answerType)) {
                // Here the answer type is part of the lookup, and only a local record, not the
                // row's answered flag, decides between QuestionFirstActivity and
                // QuestionV1Activity.
                boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", answerType, version);
                Class<?> clazz = isRead ? QuestionFirstActivity.class : QuestionV1Activity.class;
                Intent intent = new Intent(context, clazz);
                intent.putExtra("BookTitle", bookTitle);
                intent.putExtra("QCode", bean.getQCode());
                intent.putExtra("BookCode", bean.getBookCode());
                intent.putExtra("TitleText", bean.getTitleText());
                intent.putExtra("TitleAudio", bean.getTitleAudio());
                intent.putExtra("AnswerType", answerType);
                intent.putExtra("CurrentAnswerType", answerType);
                intent.putExtra("BookType", bookType);
                // Sent as a boolean false, whereas every other route in this class sends
                // "IsAnswered" as the row's string.
                intent.putExtra("IsAnswered", false);
                intent.putExtra("AnswerCode", bean.getAnswerCode());
                intent.putExtra("AnswerDate", bean.getAnswerDate());
                intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                intent.putExtra("UserMark", bean.getUserMark());
                intent.putExtra("Version", version);
                intent.putExtra("ModelType", 1);
                startActivity(intent);
            } else {
                // The real-model route combines the row's answered flag with a lookup that passes
                // an empty answer type.
                boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "", version);
                Class<?> clazz = isAnswered_ || isRead ? QuestionFirstActivity.class : QuestionRealModelActivity.class;
                Intent intent = new Intent(context, clazz);
                if ("1".equals(bookType)) {
                    intent.putExtra("BookCode", bean.getBookCode());
                    intent.putExtra("QCode", bean.getQCode());
                    intent.putExtra("TitleText", bean.getTitleText());
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", bean.getTitleAudio());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("AnswerType", answerType);
                    intent.putExtra("CurrentAnswerType", answerType);
                    intent.putExtra("AnswerCode", bean.getAnswerCode());
                    intent.putExtra("AnswerDate", bean.getAnswerDate());
                    intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                    intent.putExtra("UserMark", bean.getUserMark());
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                } else {
                    intent.putExtra("BookCode", bean.getBookCode());
                    intent.putExtra("QCode", bean.getQCode());
                    intent.putExtra("TitleText", bean.getTitleText());
                    intent.putExtra("IsAnswered", isAnswered);
                    intent.putExtra("BookTitle", bookTitle);
                    intent.putExtra("BookType", bookType);
                    intent.putExtra("TitleAudio", bean.getTitleAudio());
                    intent.putExtra("AnswerType", answerType);
                    intent.putExtra("CurrentAnswerType", answerType);
                    intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                    intent.putExtra("AnswerDate", bean.getAnswerDate());
                    intent.putExtra("UserMark", bean.getUserMark());
                    intent.putExtra("AnswerCode", bean.getAnswerCode());
                    intent.putExtra("ModelType", 5);
                    intent.putExtra("Version", version);
                }
                startActivity(intent);
            }
        }
    }

    /**
     * Replaces the banners in place so the adapter's shared list sees them, then rebuilds the
     * list.
     */
    @Override
    public void showBanners(List<BannerInfo.TableBean> tableList) {
        bannerList.clear();
        bannerList.addAll(tableList);
        //广告请求完成
        bannersLoaded = true;
        updateList();
    }

    /**
     * Called after samples and after banners, so the list is drawn twice on a normal load; each
     * call ends any refresh and builds a fresh adapter over the shared data.
     */
    private void updateList() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        //配置监听事件
        String isTecher = new LocalDbDao(AndroidUtils
                .getAppContext()).getLoginIsTeacher();
        // The constructor gets userId, and setUserId then gets cachedValue; the item listener
        // handles the pay and class-code header actions.
        adapter = new SampleListAdapter(this, userId, bookType, bannerList,
                sampleInfo, book, new BookItemClickListener());
        adapter.setUserId(cachedValue);
        adapter.setTeacherFlag(isTecher);
        sampleListView.setAdapter(adapter);
        // Row actions: act 1 and 3 open a question with answer type "1" or "2", act 2 opens the
        // audio player, act 4 opens a question with fixed test settings.
        adapter.setOnClickActionListener(new PositionListener() {
            @Override
            public void onPositionChanged(int act, int position) {
                clickedIndex = act;
                // Here the login check compares cachedValue with "0", not with defaultValue as
                // BookItemClickListener does.
                if ("0".equals(cachedValue)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("toPageName", context.getClass().getSimpleName());
                    context.startActivity(intent);
                    return;
                }
                SampleInfo.TableBean bean = sampleInfo.getTable().get(position);
                // The whole-book task is keyed by book code; status 7 selects the branch that
                // checks file hashes before opening.
                DownloadTask task = OkDownload.getInstance().getTask(bean.getBookCode());
                if (task != null && task.progress.status == 7) {//全本下载
                    // The book's expected hash is compared with the value stored in the task's
                    // extra3; a mismatch sends the user to download again.
                    if (!AppUtils.isFileHash(book.getFileHash(), (String) task.progress.extra3)) {
                        //需重新下载
                        startDownload(act, position, bean);
                        return;
                    } else {//检查单独试题
                        // Per-question tasks are keyed by user code plus question code, for
                        // example "u1" and "Q9" give "u1Q9"; a missing task or a status other than
                        // 7 means it must be downloaded.
                        String key = cachedValue.concat(bean.getQCode());
                        task = OkDownload.getInstance().getTask(key);
                        if (task == null || task.progress.status != 7) {
                            //需重新下载
                            startDownload(act, position, bean);
                            return;
                        }
                        if (!AppUtils.isFileHash(bean.getFileHash(), (String) task.progress.extra3)) {
                            //需重新下载
                            startDownload(act, position, bean);
                            return;
                        }
                    }
                } else {
                    // Without a whole-book task, any bookType other than "1" always downloads
                    // first; bookType "1" needs only the per-question task, and its hash is not
                    // compared.
                    if (!"1".equals(bookType)) {
                        startDownload(act, position, bean);
                        return;
                    } else {//检查单独试题
                        String key = cachedValue.concat(bean.getQCode());
                        task = OkDownload.getInstance().getTask(key);
                        if (task == null || task.progress.status != 7) {
                            //需重新下载
                            startDownload(act, position, bean);
                            return;
                        }
                    }
                }
                // Reached only when all the needed files are present; the action code then chooses
                // the screen.
                String version = bean.getVersion();
                String qCode = bean.getQCode();
                if (act == 1) {
                    // With a network the answer is fetched first and the screen opens from the
                    // presenter's callback; offline, the local record decides.
                    if (NetworkUtils.isNetworkConnected()) {
                        sampleModel.fetchAnswer(cachedValue, position, "1", bean.getQCode(), userId);
                    } else {
                        // A local record opens QuestionFirstActivity; otherwise a versioned row
                        // goes to the router, and an unversioned row is marked version "1" and
                        // opens QuestionV1Activity.
                        boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "", version);
                        Class<?> clazz;
                        if (isRead) {
                            clazz = QuestionFirstActivity.class;
                        } else {
                            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                //ARouter
                                ARouter.getInstance()
                                        .build("/question/answer")
                                        .withString("bookCode", bean.getBookCode())
                                        .withInt("bookType", Integer.valueOf(bookType))
                                        .withInt("answerType", 1)
                                        .withString("qPCode", bean.getQCode())
                                        .withString("qPTitle", bean.getTitleText())
                                        .withString("version", bean.getVersion())
                                        .navigation();
                                return;
                            } else {
                                bean.setVersion("1");
                                clazz = QuestionV1Activity.class;
                            }
                        }
                        Intent intent = new Intent(context, clazz);
                        intent.putExtra("BookCode", bean.getBookCode());
                        intent.putExtra("QCode", bean.getQCode());
                        intent.putExtra("TitleText", bean.getTitleText());
                        intent.putExtra("IsAnswered", bean.getIsAnswered());
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("AnswerCode", bean.getAnswerCode());
                        intent.putExtra("TitleAudio", bean.getTitleAudio());
                        // AnswerType is fixed to "1" for this action, while CurrentAnswerType
                        // carries the row's own answer type.
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                        intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                        intent.putExtra("AnswerDate", bean.getAnswerDate());
                        intent.putExtra("UserMark", bean.getUserMark());
                        intent.putExtra("AnswerCode", bean.getAnswerCode());
                        intent.putExtra("Version", bean.getVersion());
                        intent.putExtra("ModelType", 1);
                        startActivity(intent);
                    }
                } else if (act == 2) {
                    // Versioned rows play audio through the router route; the rest open
                    // AudioPlayerActivity with ModelType 1.
                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                        //ARouter-Audio
                        ARouter.getInstance()
                                .build("/question/audioplayer")
                                .withString("bookCode", bean.getBookCode())
                                .withString("qPCode", bean.getQCode())
                                .withString("qPTitle", bean.getTitleText())
                                .navigation();
                    } else {
                        Intent intent = new Intent(context, AudioPlayerActivity.class);
                        intent.putExtra("BookTitle", bookTitle);
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("QCode", bean.getQCode());
                        intent.putExtra("BookCode", bean.getBookCode());
                        intent.putExtra("QTitle", bean.getTitleText());
                        intent.putExtra("TitleText", bean.getTitleText());
                        intent.putExtra("TitleAudio", bean.getTitleAudio());
                        intent.putExtra("AnswerType", "1");
                        intent.putExtra("ModelType", 1);
                        startActivity(intent);
                    }
                } else if (act == 3) {
                    // Same as act 1 with answer type "2"; offline, unversioned rows open
                    // QuestionRealModelActivity with ModelType 5, and the row is not marked
                    // version "1" here.
                    if (NetworkUtils.isNetworkConnected()) {
                        sampleModel.fetchAnswer(cachedValue, position, "2", bean.getQCode(), userId);
                    } else {
                        boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "", version);
                        Class<?> clazz;
                        if (isRead) {
                            clazz = QuestionFirstActivity.class;
                        } else {
                            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                //ARouter
                                ARouter.getInstance()
                                        .build("/question/answer")
                                        .withString("bookCode", bean.getBookCode())
                                        .withInt("bookType", Integer.valueOf(bookType))
                                        .withInt("answerType", 2)
                                        .withString("qPCode", bean.getQCode())
                                        .withString("qPTitle", bean.getTitleText())
                                        .withString("version", bean.getVersion())
                                        .navigation();
                                return;
                            } else {
                                clazz = QuestionRealModelActivity.class;
                            }
                        }
                        Intent intent = new Intent(context, clazz);
                        if ("1".equals(bookType)) {
                            intent.putExtra("BookCode", bean.getBookCode());
                            intent.putExtra("QCode", bean.getQCode());
                            intent.putExtra("TitleText", bean.getTitleText());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("TitleAudio", bean.getTitleAudio());
                            intent.putExtra("IsAnswered", bean.getIsAnswered());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                            intent.putExtra("AnswerCode", bean.getAnswerCode());
                            intent.putExtra("AnswerDate", bean.getAnswerDate());
                            intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                            intent.putExtra("UserMark", bean.getUserMark());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", bean.getVersion());
                        } else {
                            intent.putExtra("BookCode", bean.getBookCode());
                            intent.putExtra("QCode", bean.getQCode());
                            intent.putExtra("TitleText", bean.getTitleText());
                            intent.putExtra("IsAnswered", bean.getIsAnswered());
                            intent.putExtra("BookTitle", bookTitle);
                            intent.putExtra("BookType", bookType);
                            intent.putExtra("AnswerCode", bean.getAnswerCode());
                            intent.putExtra("TitleAudio", bean.getTitleAudio());
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                            intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                            intent.putExtra("AnswerDate", bean.getAnswerDate());
                            intent.putExtra("UserMark", bean.getUserMark());
                            intent.putExtra("AnswerCode", bean.getAnswerCode());
                            intent.putExtra("ModelType", 5);
                            intent.putExtra("Version", bean.getVersion());
                        }
                        startActivity(intent);
                    }
                } else if (act == 4) {
                    // Only version "2" opens the routed screen; any other version, such as "3",
                    // does nothing, and unversioned rows open QuestionV1Activity.
                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                        if ("2".equals(version)) {
                            // Opens the answer route at page 0 with answer and action type 1, an
                            // empty work id and the test boolean set to true; Integer.parseInt
                            // requires a numeric bookType.
                            ARouter.getInstance()
                                    .build("/question/answer")
                                    .withString("bookCode", bean.getBookCode())
                                    .withInt("bookType", Integer.parseInt(bookType))
                                    .withString("qPCode", bean.getQCode())
                                    .withString("qPTitle", bean.getTitleText())
                                    .withInt("answerType", 1)
                                    .withInt("actionType", 1)
                                    .withString("workID", "")
                                    .withString("version", version)
                                    .withInt("currentPager", 0)
                                    .withBoolean("isTestReview", true)
                                    .navigation();
                        }
                    } else {
                        // Unversioned rows open with ModelType 3 from the first page; AnswerType
                        // and ActionType go as int extras here, not strings as in the other
                        // routes.
                        Intent intent = new Intent(context, QuestionV1Activity.class);
                        intent.putExtra("PagerIndex", 0);
                        intent.putExtra("ModelType", 3);
                        intent.putExtra("TitleText", bean.getTitleText());
                        intent.putExtra("TitleAudio", bean.getTitleAudio());
                        intent.putExtra("BookType", bookType);
                        intent.putExtra("WorkID", "");
                        intent.putExtra("QCode", qCode);
                        intent.putExtra("AnswerType", 1);
                        intent.putExtra("ActionType", 1);
                        startActivity(intent);
                    }
                }
            }
        });
        // Opens the book page in a WeChat mini program; needs a network and an installed WeChat
        // client, and reads book, so it must not be null here.
        adapter.setOnSkipWXListener(new StringResultCallback() {
            @Override
            public void onResult(String which) {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast("");
                } else {
                    IWXAPI api = WXAPIFactory.createWXAPI(context, "");
                    if (!api.isWXAppInstalled()) {
                        ToastUtils.showShortToast("您没有安装微信客户端！");
                    } else {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = "";
                        // The path carries the book name and code as query values and marks the
                        // request as coming from Android.
                        req.path = "pages/book/info?appid=YOUR_WECHAT_APP_ID&bookname="
                                + book.getBookName() + "&bookcode="
                                + book.getBookCode() + "&from=android";
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        api.sendReq(req);
                        LevelLogger.info("Params", req.path);
                    }
                }
            }
        });
    }

    /**
     * Every download request from row actions enters here.
     */
    private void startDownload(int act, int position, SampleInfo.TableBean bean) {
        checkAndDownload(act, position, bean);
    }

    /**
     * Checks run in order: free space in the listening directory, then any network, then Wi-Fi;
     * the first failed check ends the request.
     */
    private void checkAndDownload(int act, int position, SampleInfo.TableBean bean) {
        if (!AppUtils.isBlockEnoughSizeCanDownload(AppDirs.listenDirPath)) {
            showMessage(null, "手机磁盘空间不足，无法下载！");
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            showMessage(null, "");
            return;

        }
        // On a non-Wi-Fi connection a prompt is shown first, and the download dialog opens only if
        // the user picks the primary action; the secondary action drops the request.
        if (!NetworkUtils.isWifiConnected()) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            DownloadPromptDialog fragment = new DownloadPromptDialog();
            transaction.add(fragment, "downloadpromptdialog");
            transaction.commitAllowingStateLoss();
            // The transaction is committed asynchronously on the main thread, so this listener is
            // in place before the prompt can be shown or tapped.
            fragment.setOnActionEventListener(new ActionListener() {
                @Override
                public void onPrimary() {
                    showDownloadDialog(act, position, bean);
                }

                @Override
                public void onSecondary() {
                }
            });
            return;
        }
        showDownloadDialog(act, position, bean);
    }

    /**
     * Opens the download dialog for one row and, when it reports success, continues with the same
     * action the user tapped.
     */
    private void showDownloadDialog(int act, int position, SampleInfo.TableBean bean) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        DownloadSampleDialog downloadSampleDialog = new DownloadSampleDialog();
        Bundle bundle = new Bundle();
        String fileUrl = "";
        String fileHash = "";
        String bookName = "";
        // Book file data is sent only for a book whose type is not "1"; otherwise the three book
        // fields go as empty strings and only the row's own file data is used.
        if (!"1".equals(bookType) && book != null) {
            fileUrl = book.getFileUrl();
            fileHash = book.getFileHash();
            bookName = book.getBookName();
        }
        bundle.putString("BookCode", bean.getBookCode());
        bundle.putString("SampleCode", bean.getQCode());
        bundle.putString("Version", bean.getVersion());
        bundle.putString("BookFileUrl", fileUrl);
        bundle.putString("BookFileHash", fileHash);
        bundle.putString("BookTitle", bookName);
        bundle.putString("SampleFileHash", bean.getFileHash());
        bundle.putString("TitleAudio", bean.getTitleAudio());
        bundle.putString("TitleText", bean.getTitleText());
        bundle.putString("BookType", bookType);
        bundle.putInt("Position", position);
        // The dialog gets both identifiers: userId as the device token and cachedValue as the user
        // code.
        bundle.putString("DeviceToken", userId);
        bundle.putString("UCode", cachedValue);
        bundle.putInt("ActionType", act);
        downloadSampleDialog.setArguments(bundle);
        transaction.add(downloadSampleDialog, "downloadSampleDialog");
        transaction.commitAllowingStateLoss();
        downloadSampleDialog.setOnDownloadActionListener(new DownloadSampleDialog.DownloadActionListener() {
            @Override
            public void onActionResult(boolean result, int type, int position) {
                // A failed or cancelled download does nothing; success first redraws the rows so
                // their download state updates.
                if (result) {
                    adapter.notifyDataSetChanged();
                    String answerType = bean.getAnswerType();
                    String version = bean.getVersion();
                    // Parsed the same way as elsewhere: only "true" in any case counts as
                    // answered.
                    boolean isAnswered = Boolean.valueOf(bean.getIsAnswered());
                    String qCode = bean.getQCode();
                    // The follow-up runs only with a network; otherwise a short toast is shown,
                    // and the type values mirror the act codes of the row listener.
                    if (NetworkUtils.isNetworkConnected()) {
                        // Same handling as act 1 of the row listener.
                        if (type == 1) {
                            if (NetworkUtils.isNetworkConnected()) {
                                sampleModel.fetchAnswer(cachedValue, position, "1", bean.getQCode(), userId);
                            } else {
                                boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "", version);
                                Class<?> clazz;
                                if (isRead) {
                                    clazz = QuestionFirstActivity.class;
                                } else {
                                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                        //ARouter
                                        ARouter.getInstance()
                                                .build("/question/answer")
                                                .withString("bookCode", bean.getBookCode())
                                                .withInt("bookType", Integer.valueOf(bookType))
                                                .withInt("answerType", 1)
                                                .withString("qPCode", bean.getQCode())
                                                .withString("qPTitle", bean.getTitleText())
                                                .withString("version", bean.getVersion())
                                                .navigation();
                                        return;
                                    } else {
                                        bean.setVersion("1");
                                        clazz = QuestionV1Activity.class;
                                    }
                                }
                                Intent intent = new Intent(context, clazz);
                                intent.putExtra("BookCode", bean.getBookCode());
                                intent.putExtra("QCode", bean.getQCode());
                                intent.putExtra("TitleText", bean.getTitleText());
                                intent.putExtra("IsAnswered", bean.getIsAnswered());
                                intent.putExtra("BookTitle", bookTitle);
                                intent.putExtra("BookType", bookType);
                                intent.putExtra("AnswerCode", bean.getAnswerCode());
                                intent.putExtra("TitleAudio", bean.getTitleAudio());
                                intent.putExtra("AnswerType", "1");
                                intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                                intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                                intent.putExtra("AnswerDate", bean.getAnswerDate());
                                intent.putExtra("UserMark", bean.getUserMark());
                                intent.putExtra("AnswerCode", bean.getAnswerCode());
                                intent.putExtra("Version", bean.getVersion());
                                intent.putExtra("ModelType", 1);
                                startActivity(intent);
                            }
                        } else if (type == 2) {
                            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                //ARouter-Audio
                                ARouter.getInstance()
                                        .build("/question/audioplayer")
                                        .withString("bookCode", bean.getBookCode())
                                        .withString("qPCode", bean.getQCode())
                                        .withString("qPTitle", bean.getTitleText())
                                        .navigation();
                            } else {
                                Intent intent = new Intent(context, AudioPlayerActivity.class);
                                intent.putExtra("BookTitle", bookTitle);
                                intent.putExtra("BookType", bookType);
                                intent.putExtra("QCode", bean.getQCode());
                                intent.putExtra("BookCode", bean.getBookCode());
                                intent.putExtra("QTitle", bean.getTitleText());
                                intent.putExtra("TitleText", bean.getTitleText());
                                intent.putExtra("TitleAudio", bean.getTitleAudio());
                                intent.putExtra("AnswerType", "1");
                                intent.putExtra("ModelType", 1);
                                startActivity(intent);
                            }
                        } else if (type == 3) {
                            if (NetworkUtils.isNetworkConnected()) {
                                sampleModel.fetchAnswer(cachedValue, position, "2", bean.getQCode(), userId);
                            } else {
                                boolean isRead = ListenDbHelper.exists(cachedValue, bean.getQCode(), "", "", version);
                                Class<?> clazz;
                                if (isRead) {
                                    clazz = QuestionFirstActivity.class;
                                } else {
                                    if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                        //ARouter
                                        ARouter.getInstance()
                                                .build("/question/answer")
                                                .withString("bookCode", bean.getBookCode())
                                                .withInt("bookType", Integer.valueOf(bookType))
                                                .withInt("answerType", 2)
                                                .withString("qPCode", bean.getQCode())
                                                .withString("qPTitle", bean.getTitleText())
                                                .withString("version", bean.getVersion())
                                                .navigation();
                                        return;
                                    } else {
                                        clazz = "1".equals(bookType) ? QuestionRealModelActivity.class :
                                                QuestionRealModelActivity.class;
                                    }
                                }
                                Intent intent = new Intent(context, clazz);
                                if ("1".equals(bookType)) {
                                    intent.putExtra("BookCode", bean.getBookCode());
                                    intent.putExtra("QCode", bean.getQCode());
                                    intent.putExtra("TitleText", bean.getTitleText());
                                    intent.putExtra("BookTitle", bookTitle);
                                    intent.putExtra("BookType", bookType);
                                    intent.putExtra("TitleAudio", bean.getTitleAudio());
                                    intent.putExtra("IsAnswered", bean.getIsAnswered());
                                    intent.putExtra("AnswerType", "2");
                                    intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                                    intent.putExtra("AnswerCode", bean.getAnswerCode());
                                    intent.putExtra("AnswerDate", bean.getAnswerDate());
                                    intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                                    intent.putExtra("UserMark", bean.getUserMark());
                                    intent.putExtra("ModelType", 5);
                                    intent.putExtra("Version", bean.getVersion());
                                    intent.putExtra("Version", version);
                                } else {
                                    intent.putExtra("BookCode", bean.getBookCode());
                                    intent.putExtra("QCode", bean.getQCode());
                                    intent.putExtra("TitleText", bean.getTitleText());
                                    intent.putExtra("IsAnswered", bean.getIsAnswered());
                                    intent.putExtra("BookTitle", bookTitle);
                                    intent.putExtra("BookType", bookType);
                                    intent.putExtra("AnswerCode", bean.getAnswerCode());
                                    intent.putExtra("TitleAudio", bean.getTitleAudio());
                                    intent.putExtra("AnswerType", "2");
                                    intent.putExtra("CurrentAnswerType", bean.getAnswerType());
                                    intent.putExtra("AnswerInfo", bean.getAnswerInfo());
                                    intent.putExtra("AnswerDate", bean.getAnswerDate());
                                    intent.putExtra("UserMark", bean.getUserMark());
                                    intent.putExtra("AnswerCode", bean.getAnswerCode());
                                    intent.putExtra("ModelType", 5);
                                    intent.putExtra("Version", bean.getVersion());
                                    intent.putExtra("Version", version);
                                }
                                startActivity(intent);
                            }
                        } else if (type == 4) {
                            if (!TextUtils.isEmpty(version) && !"1".equals(version)) {
                                if ("2".equals(version)) {
                                    ARouter.getInstance()
                                            .build("/question/answer")
                                            .withString("bookCode", bean.getBookCode())
                                            .withInt("bookType", Integer.parseInt(bookType))
                                            .withString("qPCode", bean.getQCode())
                                            .withString("qPTitle", bean.getTitleText())
                                            .withInt("answerType", 1)
                                            .withInt("actionType", 1)
                                            .withString("workID", "")
                                            .withString("version", version)
                                            .withInt("currentPager", 0)
                                            .withBoolean("isTestReview", true)
                                            .navigation();
                                }
                            } else {
                                Intent intent = new Intent(context, QuestionV1Activity.class);
                                intent.putExtra("PagerIndex", 0);
                                intent.putExtra("ModelType", 3);
                                intent.putExtra("TitleText", bean.getTitleText());
                                intent.putExtra("TitleAudio", bean.getTitleAudio());
                                intent.putExtra("BookType", bookType);
                                intent.putExtra("WorkID", "");
                                intent.putExtra("QCode", qCode);
                                intent.putExtra("AnswerType", 1);
                                intent.putExtra("ActionType", 1);
                                startActivity(intent);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast("");
                    }
                }
            }
        });
    }

    /**
     * Small banners are not shown on this screen.
     */
    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> tables) {
    }

    /**
     * A banner failure is ignored; the list keeps whatever bannerList already holds.
     */
    @Override
    public void showBannerError(String errorTitle) {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void hideContent() {
    }

    /**
     * Opens the order screen with the price and coupon details from the pay request; book must be
     * non-null for the picture.
     */
    @Override
    public void showPayInfo(PayInfo payInfo) {
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("BookCode", bookCode);
        intent.putExtra("BookTitle", bookTitle);
        intent.putExtra("BookImage", book.getPicture());
        intent.putExtra("PayPrice", payInfo.getPayPrice());
        intent.putExtra("Price", payInfo.getPrice());
        intent.putExtra("UserCouponID", payInfo.getUserCouponID());
        intent.putExtra("DiscountPrice", payInfo.getDiscountPrice());
        intent.putExtra("CouponValue", payInfo.getCouponValue());
        intent.putExtra("CouponID", payInfo.getCouponID());
        intent.putExtra("UserBalance", payInfo.getUserBalance());
        startActivity(intent);
    }

    /**
     * Marks the book paid locally and redraws at once, so the rows unlock before any reload; only
     * bookType "2" then reloads from the server, while bookType "1" keeps the local flag.
     */
    private void refreshAfterPay() {
        if (sampleInfo != null)
            sampleInfo.setIsPay("1");
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if ("2".equals(bookType))
            sampleModel.loadSampleData(cachedValue, bookType, bookCode, userId);
    }

    /**
     * A warning from the pay flow ends the pending state, so the next pay tap can request again.
     */
    @Override
    public void showWarning(String errorTitle) {
        payPending = false;
        showMessage(null, errorTitle);
    }

    /**
     * Clears the pending state so a later pay tap can send a new request.
     */
    @Override
    public void showPayResult(String payAnswerCode, String payAnswerInfo) {
        payPending = false;
    }

    /**
     * A pay failure shows its message and allows a new request.
     */
    @Override
    public void showPayError(String errorTitle) {
        payPending = false;
        showMessage(null, errorTitle);
    }
}
