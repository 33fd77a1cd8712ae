/*
 * Builds the home screen: a single RecyclerView whose HomeListAdapter shows banners, small
 * banners, courses and books, each loaded by a presenter, plus routing for item taps, QR scan
 * results and the network-state layout. initPresenter attaches three presenters with this fragment
 * as their view, and refreshData fires four independent loads, so it needs those presenters to
 * exist first. Each result callback refills its own list in place and calls updateAdapter, which
 * builds the adapter on the first result and only notifies it after that. EventBus events refresh
 * rows after downloads or login and reload the book list. Most navigation first checks cachedValue
 * and sends the user to LoginActivity when it is "0".
 */
package com.gardavio.eng100.listening.pro.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardavio.eng100.base.bean.BannerInfo;
import com.gardavio.eng100.base.bean.SmallBannerInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.base.view.NoLinearLayoutManager;
import com.gardavio.eng100.game.GameGradeActivity;
import com.gardavio.eng100.game.GameRankActivity;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.common.presenter.HomeBannerPresenter;
import com.gardavio.eng100.listening.pro.home.presenter.BookInfoPresenter;
import com.gardavio.eng100.listening.pro.home.view.BookInfoView;
import com.gardavio.eng100.listening.pro.home.view.HomeView;
import com.gardavio.eng100.listening.pro.mine.NewsActivity;
import com.gardavio.eng100.listening.pro.resource.ResourceActivity;
import com.gardavio.eng100.listentest.bean.BookInfo;
import com.gardavio.eng100.listentest.bean.RefreshBookEventBus;
import com.gardavio.eng100.listentest.pro.book.BookListActivity;
import com.gardavio.eng100.listentest.pro.book.presenter.BookListPresenter;
import com.gardavio.eng100.listentest.pro.sample.SampleTestActivity;
import com.gardavio.eng100.word.pro.WordMainActivity;
import com.gardavio.eng100.word.pro.WordSplashActivity;
import com.gardavio.eng100.zxing.activity.CaptureActivity;
import com.gardavio.eng100.zxing.bean.CaptureEvent;
import com.wh.listen.fullmarks.data2.CourseInfo;
import com.wh.listen.special.ListenSpecialActivity;
import com.wh.listen.talk.pro.ListenTalkActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeNewFragment extends BaseFragment implements DataListView<BookInfo.TableBean>, HomeView, BookInfoView {
    /**
     * Request code used when CaptureActivity is started from onClick; the scan outcome this class
     * handles arrives as a CaptureEvent in onEventZing.
     */
    private static int scanRequestCode = 101;
    RelativeLayout toolbar;
    TextView titleView;
    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    NetWorkLayout netWorkLayout;

    private HomeListAdapter adapter;
    private BookListPresenter bookPresenter;
    private HomeBannerPresenter commonPresenter;
    private LinearLayout qrContainer;
    private LinearLayout messageContainer;

    /**
     * These lists are handed to HomeListAdapter as they are. They are always refilled with clear
     * and addAll, so the instances the adapter received stay the ones that hold current data. Only
     * refreshData makes new ones, after onDestroyView has dropped them and before the next adapter
     * is built.
     */
    private List<BookInfo.TableBean> bookList = new ArrayList<>();
    private List<BannerInfo.TableBean> bannerList = new ArrayList<>();

    private Handler handler = new Handler();

    private BookInfoPresenter homePresenter;
    /**
     * Unlike bannerList and bookList, onDestroyView neither clears nor nulls smallBannerList or
     * courseList, so they keep their old contents across a view rebuild until the next
     * showSmallBanners or showCourses refill, and their null checks always pass.
     */
    private List<SmallBannerInfo.TableBean> smallBannerList = new ArrayList<>();
    /**
     * HomeItemClickListener reads entries 0, 1 and 2 of this list for positions -9, -10 and -11.
     */
    private List<CourseInfo> courseList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_home;
    }

    @Override
    protected void initView(View view) {
        // Every view lookup here must finish before initOnce and updateAdapter, which use toolbar,
        // titleView, refreshLayout, recyclerView and netWorkLayout without null checks.
        titleView = (TextView) view.findViewById(R.id.toolbarTitle);
        recyclerView = (RecyclerView) view.findViewById(R.id.refreshListView);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refreshLayout);
        toolbar = (RelativeLayout) view.findViewById(R.id.toolbar);
        netWorkLayout = (NetWorkLayout) view.findViewById(R.id.netWorkLayout);

        qrContainer = (LinearLayout) view.findViewById(R.id.llQRContainer);
        messageContainer = (LinearLayout) view.findViewById(R.id.llMessageContainer);
        qrContainer.setOnClickListener(this);
        messageContainer.setOnClickListener(this);

        // The containers are hidden right after being wired; their listeners stay attached, so
        // making a container visible again is enough to re-enable its branch in onClick.
        qrContainer.setVisibility(View.GONE);
        messageContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadComplete() {
        // Pull-to-refresh is switched off in initRefreshAndList, so this hook is where the full
        // set of four loads normally starts.
        refreshData();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void initOnce() {
        // The immersion bar goes first because it sizes the toolbar; the network listener and list
        // setup only attach listeners and a layout manager and do not load data.
        initImmersionBar();

        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState curState) {
                // The NET_NULL state is set by loadUserInfo and NET_ERROR by showMessage(String),
                // so which branch runs depends on the last presenter callback.
                if (curState == NetWorkLayout.NetState.NET_NULL) {//跳转到设置页面
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                } else if (curState == NetWorkLayout.NetState.NET_ERROR) {//重新刷新页面
                    // Retry reloads banners, small banners and books with the same arguments
                    // refreshData uses, but does not reload the course list.
                    commonPresenter.loadBanner(userId, "1");
                    commonPresenter.loadSmallBanner(userId);
                    bookPresenter.loadBookList(cachedValue, userId, "2");
                }
            }
        });

        initRefreshAndList();
    }

    @Override
    public void onEventAllMain(EventBusType eventBusType) {
        super.onEventAllMain(eventBusType);

        // DOWNLOAD_REFRESH only redraws rows; removing the sticky event stops EventBus from
        // delivering it again to subscribers that register later.
        if (eventBusType.equals(EventBusType.DOWNLOAD_REFRESH)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            EventBus.getDefault().removeStickyEvent(eventBusType);
        } else if (eventBusType.equals(EventBusType.LGOIN)) {
            if (adapter != null) {
                // After login the adapter gets the new cachedValue before redrawing, and the book
                // list is fetched again for the current userId.
                adapter.setLoginStatus(cachedValue);
                adapter.notifyDataSetChanged();
            }

            if (bookPresenter != null) {
                bookPresenter.loadBookList(cachedValue, userId, "2");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefresh(EventBusType eventBusType) {
        if (eventBusType == EventBusType.DOWNLOAD_HOME) {
            // Every record stored by DownloadManager is handed back to OkDownload before the
            // redraw, so rows that show download state can find their tasks.
            OkDownload.restore(DownloadManager.getInstance().getAll());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshBookEventBus(RefreshBookEventBus eventBusType) {
        // Only type 1 triggers a reload; any other type is ignored.
        if (eventBusType.getType() == 1) {
            bookPresenter.loadBookList(cachedValue, userId, "2");
        }
    }

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        // titleBar pads the toolbar under the status bar, and dark status bar text is chosen to
        // suit a light toolbar.
        immersionBar.titleBar(toolbar).statusBarDarkFont(true).flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // Navigation bar colour is only applied from Android O (API 26) upward; init then applies
        // everything configured on immersionBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }
        immersionBar.init();

        titleView.setText("听力百分百");
    }

    private void initRefreshAndList() {
        // Refresh, overscroll and load-more are all off, so the listener below only fires if these
        // flags are turned back on; updateAdapter still calls finishRefreshing after each result.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setAutoLoadMore(false);

        NoLinearLayoutManager layoutManager = new NoLinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        androidx.recyclerview.widget.DefaultItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
        // No change animations and zero durations mean the notifyDataSetChanged calls fired by
        // each of the four results redraw at once, without cross-fades between partial states.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        recyclerView.setItemAnimator(itemAnimator);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                refreshData();
            }

            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshView) {
                super.onLoadMore(refreshView);

                // Load-more fetches nothing and just closes the footer after 2 * 1000 = 2000 ms;
                // it posts on a new Handler, so onDestroyView's removeCallbacks on the field
                // handler does not reach it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.finishLoadmore();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onLoadmoreCanceled() {
                super.onLoadmoreCanceled();
            }
        });
    }

    @Override
    public void showBookInfo(BookInfo.TableBean result) {

    }

    @Override
    public void showError(String error) {
        // Book-list errors go through the host activity's message display, while banner errors at
        // showBannerError only raise a short toast.
        hostActivity.showMessage(null, error);
    }

    @Override
    public void showBannerError(String error) {
        ToastUtils.showShortToast(error);
    }

    @Override
    public void showCourseError(String error) {

    }

    private void launchMiniProgram() {
        // No network stops the launch with the app's standard prompt before the WeChat API object
        // is created.
        boolean hasNetwork = NetworkUtils.isNetworkConnected();
        if (!hasNetwork) {
            ToastUtils.showShortToast(AppUtils.getNoNetworkPrompt());
            return;
        }

        IWXAPI api = WXAPIFactory.createWXAPI(hostActivity, "YOUR_WX_APP_ID");
        boolean isInstalled = api.isWXAppInstalled();
        // Without an installed WeChat client only a toast is shown and no request is sent.
        if (!isInstalled) {
            ToastUtils.showShortToast("您没有安装微信客户端！");
        } else {
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
            req.path = "pages/words/list?appid=YOUR_MINI_APP_ID";                  //拉起小程序页面的可带参路径
            // In the WeChat SDK a miniprogramType of 0 selects the released mini program.
            req.miniprogramType = 0;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
            LevelLogger.info("Params", req.path);
        }
    }

    private void openGameGrade() {
        Intent intent = new Intent(hostActivity, GameGradeActivity.class);
        startActivity(intent);
    }

    private void openGameRank() {
        // 排行榜
        Intent intent = new Intent(hostActivity, GameRankActivity.class);
        startActivity(intent);
    }

    private void refreshData() {
        // Rebuilding the lists here keeps the later null checks in showBanners and showData from
        // dropping results after onDestroyView cleared the fields.
        if (bannerList == null) {
            bannerList = new ArrayList<>();
        }
        if (bookList == null) {
            bookList = new ArrayList<>();
        }
        // The four loads are independent, so their callbacks can arrive in any order; whichever
        // arrives first makes updateAdapter build the adapter, and the rest only notify it.
        commonPresenter.loadBanner(userId, "1");
        commonPresenter.loadSmallBanner(userId);
        commonPresenter.loadCourseList(userId, "4");
        bookPresenter.loadBookList(cachedValue, userId, "2");
    }

    @Override
    protected void initPresenter() {
        // Each presenter gets this class name as its tag and this fragment as its view, which
        // works because the fragment implements DataListView, HomeView and BookInfoView.
        bookPresenter = new BookListPresenter(hostActivity);
        bookPresenter.setTag(getClass().getName());
        attachPresenter(bookPresenter, this);

        commonPresenter = new HomeBannerPresenter(hostActivity);
        commonPresenter.setTag(getClass().getName());
        attachPresenter(commonPresenter, this);

        homePresenter = new BookInfoPresenter(hostActivity);
        homePresenter.setTag(getClass().getName());
        attachPresenter(homePresenter, this);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(null);
        }

        // Nulling the adapter makes the next updateAdapter build a fresh one bound to the new
        // recyclerView instead of notifying one tied to the destroyed view.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        // With bannerList and bookList null, any banner or book result that arrives before
        // refreshData runs again is ignored by the null checks in showBanners and showData.
        if (bannerList != null) {
            bannerList.clear();
            bannerList = null;
        }

        if (bookList != null) {
            bookList.clear();
            bookList = null;
        }
        // The base teardown runs last, after this fragment has released its own adapter and lists.
        super.onDestroyView();
    }

    @Override
    public void showData(List<BookInfo.TableBean> list) {
        // Any successful book result resets the network layout to normal, even a null list; an
        // empty list still clears bookList and redraws.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        if (bookList != null && list != null) {
            bookList.clear();
            bookList.addAll(list);

            updateAdapter();
        }
    }

    @Override
    public void showMessage(String msg) {
        // Setting NET_ERROR is what makes a tap on the network layout take the retry branch in
        // initOnce; the text itself goes to the two-argument showMessage.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }

        showMessage(null, msg);
    }

    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null) {
            // NET_NULL makes a tap on the network layout open the wireless settings screen.
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    @Override
    public void showLoading() {
        hostActivity.startLoading();
    }

    @Override
    public void hideLoading() {
        hostActivity.stopLoading();
    }

    @Override
    public void showHomeLoading() {

    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void hideHomeLoading() {

    }

    @Override
    public void onRetry() {
        // The network click listener has no branch for NET_DATA_EMPTY, so tapping the layout in
        // this state does nothing.
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        int vid = view.getId();
        switch (vid) {
            case R.id.llQRContainer:
                // Both containers check the login value the same way; toPageName carries the host
                // activity's simple class name to LoginActivity.
                if ("0".equals(cachedValue)) {
                    // 跳转到登录页面
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    intent.putExtra("toPageName",
                            hostActivity.getClass().getSimpleName());
                    hostActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(hostActivity, CaptureActivity.class);
                    // Scanning starts only for logged-in users, with scanRequestCode as the
                    // request code.
                    startActivityForResult(intent, scanRequestCode);
                }
                break;

            case R.id.llMessageContainer:
                if ("0".equals(cachedValue)) {
                    // 跳转到登录页面
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    intent.putExtra("toPageName",
                            hostActivity.getClass().getSimpleName());
                    hostActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent(hostActivity, NewsActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    // 二维码扫描结果
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEventZing(CaptureEvent event) {
        // Type 1 carries a scan result and type 2 a failure; any other type is ignored.
        if (event.type == 1) {
            String result = event.result;
            // An empty or null result does nothing at all, not even a message.
            if (!TextUtils.isEmpty(result)) {
                // The download-parameter check comes before the HTTP check, so a URL that carries
                // the download parameter opens SampleTestActivity with the raw text as QRResult
                // rather than a web page.
                if (ApiUrls.containsDownloadParam(result)) {
                    Intent intent = new Intent(hostActivity, SampleTestActivity.class);
                    intent.putExtra("Page", 6);
                    intent.putExtra("Position", 0);
                    intent.putExtra("QRResult", result);
                    startActivity(intent);
                } else if (ApiUrls.isHttpUrl(result)) {
                    // URLs that pass isBaseUrl open in the in-app LoadWebActivity; any other HTTP
                    // URL is offered to an external browser.
                    if (ApiUrls.isBaseUrl(result)) {
                        Intent intent = new Intent(hostActivity, LoadWebActivity.class);
                        intent.putExtra("url", result);
                        intent.putExtra("title", "网页信息");
                        startActivity(intent);
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");    //动作及打开方式
                            intent.setDataAndType(Uri.parse(result), "text/html");
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);

                            // Starting only when some activity resolves avoids
                            // ActivityNotFoundException; the catch also covers failures such as
                            // getActivity() returning null once the fragment is detached.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Text that is neither a download link nor an HTTP URL is simply shown to the
                    // user.
                    showMessage(null, "扫码结果：" + result);
                }
            }

        } else if (event.type == 2) {
            showMessage(null, "扫码失败");
        }
    }

    @Override
    public void showBanners(List<BannerInfo.TableBean> list) {
        // Same refill-in-place pattern as showData, so the adapter keeps the list instance it was
        // built with.
        if (bannerList != null && list != null) {
            bannerList.clear();
            bannerList.addAll(list);

            updateAdapter();
        }
    }

    @Override
    public void showSmallBanners(List<SmallBannerInfo.TableBean> list) {
        // smallBannerList is never nulled in this class, so this branch runs whenever list is
        // non-null.
        if (smallBannerList != null && list != null) {
            smallBannerList.clear();
            smallBannerList.addAll(list);

            updateAdapter();
        }
    }

    @Override
    public void showCourses(List<CourseInfo> list) {
        if (courseList != null && list != null) {
            courseList.clear();
            courseList.addAll(list);

            updateAdapter();
        }
    }

    private void updateAdapter() {
        // Once the adapter exists, the lists it holds were refilled in place, so a notify is
        // enough; e.g. if banners arrive first the adapter is built with empty book, course and
        // small-banner lists, and a later showData fills bookList and only notifies.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new HomeListAdapter(hostActivity,
                    bannerList,
                    smallBannerList,
                    courseList,
                    bookList,
                    new HomeItemClickListener());
            // The login value has to be set before the adapter is attached; the LOGIN event
            // updates it again later.
            adapter.setLoginStatus(cachedValue);
            recyclerView.setAdapter(adapter);
        }

        // This runs after every result, built or notified, so a refresh in progress is closed
        // whichever load finishes.
        refreshLayout.finishRefreshing();
    }

    /**
     * Taps report negative positions for fixed entries (-1 to -11) and non-negative positions for
     * books, whose index in bookList is offset by one.
     */
    class HomeItemClickListener implements com.gardavio.eng100.base.ui.event.ItemClickListener {

        @Override
        public void onItemClick(View view, int pos) {
            // This login check covers every position, so no entry opens while cachedValue is "0".
            if ("0".equals(cachedValue)) {
                // 跳转到登录页面
                Intent intent = new Intent(hostActivity, LoginActivity.class);
                intent.putExtra("toPageName", hostActivity.getClass().getSimpleName());
                hostActivity.startActivity(intent);
            } else {
                switch (pos) {
                    // 点击题库训练
                    case -1:
                        hostActivity.startActivityAndFinish(BookListActivity.class, true);
                        break;

                    case -2:
                        Intent sampleTestIntent = new Intent(hostActivity, SampleTestActivity.class);
                        sampleTestIntent.putExtra("Page", 1);
                        startActivity(sampleTestIntent);
                        break;

                    // 点击原生词库
                    case -6:
                        if ("0".equals(cachedValue)) {
                            // 跳转到登录页面
                            Intent loginIntent = new Intent(hostActivity, LoginActivity.class);
                            loginIntent.putExtra("toPageName", hostActivity.getClass().getSimpleName());
                            hostActivity.startActivity(loginIntent);
                            break;
                        }
                        // The word entry opens WordSplashActivity with a fade only when the
                        // isWordDataSync preference is true (default false); otherwise
                        // WordMainActivity is started through startActivityAndFinish.
                        if (SpUtils.getBoolean(
                                PrefKeys.cacheName, PrefKeys.isWordDataSync, false)) {
                            startActivity(new Intent(hostActivity, WordSplashActivity.class));
                            hostActivity.overridePendingTransition(
                                    android.R.anim.fade_in, android.R.anim.fade_out);
                        } else {
                            hostActivity.startActivityAndFinish(WordMainActivity.class, true);
                        }
                        break;

                    case -3:
                        hostActivity.startActivityAndFinish(ListenSpecialActivity.class, true);
                        break;

                    case -4:
                        hostActivity.startActivityAndFinish(ListenTalkActivity.class, true);
                        break;

                    case -5:
                        hostActivity.startActivityAndFinish(ResourceActivity.class, true);
                        break;

                    case -7:
                        // 听力测评室
                        ARouter.getInstance().build("/listen/listenexamroombook").navigation();
                        break;

                    case -8:
                        // 启动微信小程序
                        launchMiniProgram();
                        break;

                    case -9:
                        // Positions -9, -10 and -11 read courseList entries 0, 1 and 2, so they
                        // require that many courses to have loaded; a shorter list makes get throw
                        // IndexOutOfBoundsException.
                        CourseInfo courseInfo = courseList.get(0);
                        ARouter.getInstance().build("/fullmarks/into")
                                .withString("bookCode", courseInfo.getBookCode())
                                .withString("bookName", courseInfo.getBookName().replace(" ", ""))
                                .withString("bookUrl", courseInfo.getBookUrl())
                                .withString("isPay", courseInfo.isPay()).navigation();
                        break;

                    case -10:
                        CourseInfo secondCourse = courseList.get(1);
                        ARouter.getInstance().build("/fullmarks/into")
                                .withString("bookCode", secondCourse.getBookCode())
                                .withString("bookName", secondCourse.getBookName().replace(" ", ""))
                                .withString("bookUrl", secondCourse.getBookUrl())
                                .withString("isPay", secondCourse.isPay()).navigation();
                        break;

                    case -11:
                        CourseInfo thirdCourse = courseList.get(2);
                        ARouter.getInstance().build("/fullmarks/into")
                                .withString("bookCode", thirdCourse.getBookCode())
                                .withString("bookName", thirdCourse.getBookName().replace(" ", ""))
                                .withString("bookUrl", thirdCourse.getBookUrl())
                                .withString("isPay", thirdCourse.isPay()).navigation();
                        break;

                    default:
                        // 点击听力训练书籍
                        BookInfo.TableBean bookInfo = bookList.get(pos - 1);
                        Intent intent = new Intent(hostActivity, SampleTestActivity.class);
                        intent.putExtra("BookInfo", bookInfo);
                        intent.putExtra("BookCode", bookInfo.getBookCode());
                        intent.putExtra("BookTitle", bookInfo.getBookName());
                        intent.putExtra("Page", 5);
                        intent.putExtra("Position", pos);
                        startActivity(intent);
                        break;
                }
            }
        }
    }
}
