/*
 * Loads the forum list through ForumPresenter and shows one ViewPager page per forum, with a
 * TabLayout bound to the pager. Tabs and pager stay hidden until showData delivers a list; until
 * then, and after a failure, the NetWorkLayout shows an error, no-network or empty state. Clicking
 * that layout opens system settings in the no-network state and reloads in the error state, and a
 * connected NetEvent reloads only while forumList is still empty. createPresenter attaches the
 * presenter with this activity as its view, and initEvents starts the first load.
 */
package com.gardavio.eng100.listening.pro.resource;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.gardavio.eng100.base.bean.eventbus.NetEvent;
import com.gardavio.eng100.base.mvp.view.DataListView;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.bean.ForumInfo;
import com.gardavio.eng100.listening.pro.resource.adapter.TabAdapter;
import com.gardavio.eng100.listening.pro.resource.presenter.ForumPresenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听力资源
 */
public class ResourceActivity extends BaseActivity implements DataListView<ForumInfo.TableBean> {
    TextView titleView;
    AppCompatImageView rightImage;
    ConstraintLayout rightContainer;
    ConstraintLayout toolbar;
    ConstraintLayout backContainer;
    TabLayout tabLayout;
    ViewPager viewPager;
    NetWorkLayout networkLayout;
    // 数据处理
    private ForumPresenter presenter;
    // 弹出窗
    private PopupWindow popupWindow;
    // 论坛列表
    private List<ForumInfo.TableBean> forumList = new ArrayList<ForumInfo.TableBean>();

    @Override
    protected void initViews() {
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        rightImage = (AppCompatImageView) findViewById(R.id.toolbarImageRight);
        rightContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Right);
        backContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        networkLayout = (NetWorkLayout) findViewById(R.id.netWorkLayout);

        // Only the back container gets a click listener, and onClick handles that id alone.
        backContainer.setOnClickListener(this);
    }

    @Override
    public void createPresenter() {
        // createPresenter has to run before initEvents, since initEvents calls load on this
        // presenter; setTitle receives the activity's class name.
        presenter = new ForumPresenter(activity);
        presenter.setTitle(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        initToolbar();

        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // The width becomes the x320 dimension minus 40dp converted to pixels, and requestLayout
        // applies it.
        layoutParams.width = AndroidUtils.getDimensionPixelSize(R.dimen.x320) - AndroidUtils.dpToPx(40);
        tabLayout.requestLayout();

        // Hidden until showData arrives, so only the network layout is visible while the first
        // load is pending.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        networkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                // NET_NULL, set by loadUserInfo, sends the user to system settings; NET_ERROR, set
                // by showMessage, retries the load; other states, such as NET_DATA_EMPTY from
                // onRetry, do nothing.
                if (currentState == NetWorkLayout.NetState.NET_NULL){// 网络异常
                    AppUtils.goToSystemSettings(activity);
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR){
                    presenter.load(userId);
                }
            }
        });
        // The presenter reports back through the DataListView methods below.
        presenter.load(userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEventBus(NetEvent netEvent){
        if (netEvent.isNetConnected()){
            networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
            // forumList starts as an empty list and is never set to null, so this reloads only
            // when no data has arrived yet, for example after a failed first load; a screen
            // already showing tabs is left alone.
            if (forumList!=null&&forumList.size()==0)
                presenter.load(userId);
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_resource;
    }

    private void setupTabs() {
        for (int i = 0; i < forumList.size(); i++) {
            // One tab per forum, labelled with getFText, in list order.
            tabLayout.addTab(tabLayout.newTab().setText(forumList.get(i).getFText()), i);
        }
        // Keeps two pages on each side of the current one alive in the ViewPager.
        viewPager.setOffscreenPageLimit(2);
        // The adapter receives forumList itself, the same list object that showData refills.
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), forumList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 刷新布局
     */
    private void initToolbar(){
        setTranslucentStatusBar(true);
        titleView.setText("");
        rightImage.setVisibility(View.VISIBLE);
        backContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void showLoading() {
        // Loading display is delegated to the inherited startLoading, and hideLoading below to
        // stopLoading.
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    @Override
    public void onRetry() {
        // Maps onRetry to the empty-data state, which the network layout's click listener ignores.
        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
    }

    /**
     * 显示论坛列表
     */
    @Override
    public void showData(List<ForumInfo.TableBean> list) {
        // Clearing and then adding keeps the same list object, which setupTabs passes to
        // TabAdapter.
        forumList.clear();
        forumList.addAll(list);
        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = tabLayout.getLayoutParams();
        // The height becomes the measured tab height plus the ImmersionBar action-bar height, for
        // example 48 plus 56 gives 104 pixels.
        layoutParams.height = tabLayout.getMeasuredHeight()+ ImmersionBar.getActionBarHeight(this);
        tabLayout.requestFocus();
        setupTabs();
        // registerNetReceiver is called after every outcome, success included: data here, an error
        // in showMessage, no network in loadUserInfo.
        registerNetReceiver();
    }

    /**
     * 加载失败
     */
    @Override
    public void showMessage(String error) {
        // On a load failure the tabs and pager are hidden and NET_ERROR is shown, so a click on
        // the network layout retries presenter.load.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        registerNetReceiver();
    }

    @Override
    public void loadUserInfo() {
        // Hides the same views as showMessage but shows NET_NULL, so a click on the network layout
        // opens system settings instead of retrying.
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        networkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        registerNetReceiver();
    }

    @Override
    public void hideListLoading() {
    }

    /**
     * 设置tab padding值
     */
    private void setTabIndicatorPadding(TabLayout tabLayout, int leftDip, int rightDip, int bottomDip) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }
        tabStrip.setAccessible(true);
        LinearLayout tabStripLayout = null;
        try {
            tabStripLayout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        int dpleft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int dpright = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        int dpbottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomDip, Resources.getSystem().getDisplayMetrics());
        for (int j = 0; j < tabStripLayout.getChildCount(); ++j) {
            View tabView = tabStripLayout.getChildAt(j);
            tabView.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.leftMargin = dpleft;
            layoutParams.rightMargin = dpright;
            layoutParams.bottomMargin = dpbottom;
            tabView.setLayoutParams(layoutParams);
            tabView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy tears down the activity.
        unregisterNetReceiver();
        super.onDestroy();
    }
}
