/*
 * Shows a listening-practice screen with a grade picker and three tabs, each backed by a
 * ListenSpecialFragment inside a pager that cannot be swiped. When the base activity reports load
 * completion and the network is up, the presenter fetches the category list and calls back
 * showData. showData stores the full list, takes the grade rows from presenter.getGrades, and
 * builds or retargets the three fragments for the first grade. Picking a grade in the bottom
 * dialog filters the full list to that grade's types, writes each type's ID into the matching
 * fragment's "ID" argument and asks each fragment to reload. NetWorkLayout shows the connection or
 * error state, and its clicks either open the wireless settings or retry the load.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.view.LazyMixedViewPager;
import com.gardavio.eng100.base.view.LazyViewPager;
import com.gardavio.eng100.base.view.MixedScrollView;
import com.gardavio.eng100.base.view.NetWorkLayout;
import com.wh.listen.special.adapter.ViewPagerAdapter;
import com.wh.listen.special.bean.EventBusRefresh;
import com.wh.listen.special.bean.ListenSpecialType;
import com.wh.listen.special.presenter.ListenSpecialPresenter;
import com.wh.listen.special.view.SpecialTypeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听力专项
 */
public class ListenSpecialActivity extends BaseActivity implements SpecialTypeView {

    private ConstraintLayout toolbar;
    private LinearLayout topContainer;
    private ImageView iconImage;
    private TextView titleText;
    private ImageView rightBackImage;
    private ConstraintLayout backLayout;
    private LinearLayout tabOneLayout;
    private TextView tabOneTitle;
    private LinearLayout tabTwoLayout;
    private TextView tabTwoTitle;
    private LinearLayout tabThreeLayout;
    private TextView tabThreeTitle;
    /**
     * Holds the three fragments in tab order; setupViewPager turns swiping off, so the page
     * changes only through selectTab and applyGradeSelection.
     */
    private LazyMixedViewPager viewPager;
    private MixedScrollView scrollView;
    private RelativeLayout specialTypeLayout;
    private TextView gradeTitle;
    /**
     * Created in initPresenter; onLoadComplete, showData and the grade dialog all call it, so
     * initPresenter has to run before any of them.
     */
    private ListenSpecialPresenter presenter;
    /**
     * The three tab fragments are created on the first setupViewPager call and reused by every
     * later load and grade change.
     */
    private ListenSpecialFragment fragmentOne;
    private ListenSpecialFragment fragmentTwo;
    private ListenSpecialFragment fragmentThree;
    /**
     * Filled once, in the order one, two, three, so a list index equals a tab index; the pager
     * adapter is built on this same list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPagerAdapter pagerAdapter;
    private NetWorkLayout netWorkLayout;

    /**
     * Indexes grades, not allGrades; the dialog receives it as its starting position, and
     * setupViewPager resets it to 0.
     */
    private int gradeIndex = 0;//选中的年级类型
    /**
     * Kept within 0 to 2 by the callers of selectTab; the refresh event replays it.
     */
    private int tabIndex = 0;//选中的试题tab

    /**
     * Every entry from the last non-empty showData, covering all grades; getTypesByGrade filters
     * it down to a single grade.
     */
    private List<ListenSpecialType.TableBean> allGrades = new ArrayList<>();
    /**
     * The rows shown by the grade dialog, taken from presenter.getGrades; left unchanged when that
     * call returns null.
     */
    private List<ListenSpecialType.TableBean> grades = new ArrayList<>();
    /**
     * The entries for the selected grade; indexes 0, 1 and 2 supply the tab titles and fragment
     * IDs, so it must hold at least three entries.
     */
    private List<ListenSpecialType.TableBean> currentTypes = new ArrayList<>();

    /**
     * The most recently opened grade dialog, kept so the listener can dismiss it and onDestroy can
     * remove it.
     */
    private BottomChangeDialog<ListenSpecialType.TableBean> gradeDialog = null;

    /**
     * showData calls this for a null or empty list; it only switches the layout to its empty-data
     * state and leaves the existing tabs and fragments as they were.
     */
    @Override
    public void onRetry() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_DATA_EMPTY);
        }
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.toolbarTitle);
        backLayout = findViewById(R.id.cons_toolbar_Back);
        toolbar = findViewById(R.id.toolbar);
        topContainer = findViewById(R.id.llTopContainer);
        iconImage = findViewById(R.id.imageIcon);
        rightBackImage = findViewById(R.id.imageRightBack);
        tabOneLayout = findViewById(R.id.llListenTalkOne);
        tabOneTitle = findViewById(R.id.tvListenTalkTitleOne);
        tabTwoLayout = findViewById(R.id.llListenTalkTwo);
        tabTwoTitle = findViewById(R.id.tvListenTalkTitleTwo);
        tabThreeLayout = findViewById(R.id.llListenTalkThree);
        tabThreeTitle = findViewById(R.id.tvListenTalkTitleThree);
        viewPager = findViewById(R.id.viewPagerContainer);
        scrollView = findViewById(R.id.scrollView);
        netWorkLayout = findViewById(R.id.netWorkLayout);
        specialTypeLayout = findViewById(R.id.rlListenSpecialType);
        gradeTitle = findViewById(R.id.tvListenSpecialTitle);
        backLayout.setOnClickListener(this);
        tabOneLayout.setOnClickListener(this);
        tabTwoLayout.setOnClickListener(this);
        tabThreeLayout.setOnClickListener(this);
        // All five listeners point at this activity, so the clicks go through onClick below.
        specialTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * The network layout also calls this as its retry action; with no connection it does nothing,
     * so the layout keeps whatever state it already shows.
     */
    @Override
    protected void onLoadComplete() {
        if (NetworkUtils.isNetworkConnected()) {
            presenter.loadSpecialTypes(cachedValue, userId);
        }
    }

    @Override
    protected boolean useStatusBar() {
        return true;
    }

    @Override
    protected void initStatusBar() {
        super.initStatusBar();
        // Registers the toolbar with the immersion bar so that the toolbar is laid out below the
        // status bar.
        immersionBar.titleBar(R.id.toolbar)
                .init();
    }

    @Override
    protected void initEvents() {
        titleText.setText("\u542c\u529b\u4e13\u9879");
        initNetState();
    }

    /**
     * Reads connectivity once to choose the first visible state, then installs the click handling
     * used for retries.
     */
    private void initNetState() {
        if (!NetworkUtils.isNetworkConnected()) {
            scrollView.setVisibility(View.GONE);
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        netWorkLayout.setOnNetWorkClickListener(new NetWorkLayout.OnNetWorkClickListener() {
            @Override
            public void onNetWorkClick(View v, NetWorkLayout.NetState currentState) {
                // Only the no-network and error states react to a click; other states such as
                // NET_DATA_EMPTY ignore it.
                if (currentState == NetWorkLayout.NetState.NET_NULL) {
                    if (!NetworkUtils.isNetworkConnected()) {
                        // Still offline, so the system wireless settings screen opens instead of a
                        // load that would not run.
                        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    } else {
                        onLoadComplete();
                        // Shows the content again, since it was hidden while the no-network state
                        // was set.
                        scrollView.setVisibility(View.VISIBLE);
                    }
                } else if (currentState == NetWorkLayout.NetState.NET_ERROR) {
                    onLoadComplete();
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listen_special;
    }

    @Override
    protected void initPresenter() {
        // Binds the presenter to this activity as its view, so presenter results come back through
        // showData, showMessage and the other SpecialTypeView callbacks.
        presenter = new ListenSpecialPresenter(this);
        bindPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.llListenTalkOne) {
            selectTab(0);
        } else if (id == R.id.llListenTalkTwo) {
            selectTab(1);
        } else if (id == R.id.llListenTalkThree) {
            selectTab(2);
        } else if (id == R.id.rlListenSpecialType) {
            // Builds a new dialog on every click; gradeDialog then refers only to the latest one.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            gradeDialog = new BottomChangeDialog<>();
            Bundle bundle = new Bundle();
            // The dialog reads the rows back from "DataList"; the cast relies on TableBean being
            // Parcelable, and grades is an ArrayList, so the list cast holds.
            bundle.putParcelableArrayList("DataList", (ArrayList<? extends Parcelable>) grades);
            bundle.putInt("Position", gradeIndex);
            gradeDialog.setArguments(bundle);

            gradeDialog.setOnChangeListener(new BottomChangeDialog.OnChangeListener() {
                @Override
                public void onItemSelected(int position) {
                    // Choosing the grade that is already selected only closes the dialog; for
                    // example, with gradeIndex 1 and position 1 nothing reloads.
                    if (gradeIndex != position) {
                        gradeIndex = position;
                        ListenSpecialType.TableBean tableBean = grades.get(position);
                        gradeTitle.setText(tableBean.getGradeStr());
                        // Filters allGrades by the grade value of the chosen row, replacing the
                        // types for all three tabs at once.
                        List<ListenSpecialType.TableBean> newTypes = presenter.getTypesByGrade(allGrades, tableBean.getGrade());
                        currentTypes.clear();
                        currentTypes.addAll(newTypes);
                        applyGradeSelection();
                    }
                    gradeDialog.dismiss();
                }

                @Override
                public void onItemBound(BottomChangeDialog.BottomChangeAdapter.ItemViewHolder holder) {
                    // Each dialog row shows the grade label of its own entry.
                    ListenSpecialType.TableBean tableBean = (ListenSpecialType.TableBean) holder.getItem();
                    String grade = tableBean.getGradeStr();
                    holder.title.setText(grade);
                }
            });
            transaction.add(gradeDialog, gradeDialog.getClass().getName());
            // Unlike commit, this does not throw when called after the state has been saved, but
            // the dialog may then be missing after a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Forces the normal state first, so an empty result then moves to the empty state through
     * onRetry, while a non-empty one replaces allGrades and grades and rebuilds the tabs.
     */
    @Override
    public void showData(List<ListenSpecialType.TableBean> data) {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NORMAL);
        }
        if (data == null || data.size() == 0) {
            onRetry();
        } else {
            allGrades.clear();
            allGrades.addAll(data);
            List<ListenSpecialType.TableBean> grades = presenter.getGrades(data);
            // A null grade list keeps the previous rows in the dialog rather than clearing them.
            if (grades != null) {
                this.grades.clear();
                this.grades.addAll(grades);
            }

            setupViewPager();
        }
    }

    /**
     * 应用当前选中的年级类型
     */
    private void applyGradeSelection() {
        // Requires currentTypes to hold at least three entries, one per tab, or get throws
        // IndexOutOfBoundsException; the grade title is taken from the first type.
        ListenSpecialType.TableBean tableBean = currentTypes.get(0);
        gradeTitle.setText(tableBean.getGradeStr());
        tableBean = currentTypes.get(0);
        tabOneTitle.setText(tableBean.getTypeStr());
        tableBean = currentTypes.get(1);
        tabTwoTitle.setText(tableBean.getTypeStr());
        tableBean = currentTypes.get(2);
        tabThreeTitle.setText(tableBean.getTypeStr());
        // Resets the highlight to the first tab, because the old tab index now points at another
        // type.
        selectTab(0);

        // 更新Fragment的参数
        if (fragmentOne != null) {
            // The bundle is changed in place; a fragment without an arguments bundle keeps its old
            // ID but is still asked to reload below.
            Bundle arguments = fragmentOne.getArguments();
            if (arguments != null) {
                arguments.putString("ID", currentTypes.get(0).getID());
                fragmentOne.setArguments(arguments);
            }
        }
        if (fragmentTwo != null) {
            Bundle arguments = fragmentTwo.getArguments();
            if (arguments != null) {
                arguments.putString("ID", currentTypes.get(1).getID());
                fragmentTwo.setArguments(arguments);
            }
        }
        if (fragmentThree != null) {
            Bundle arguments = fragmentThree.getArguments();
            if (arguments != null) {
                arguments.putString("ID", currentTypes.get(2).getID());
                fragmentThree.setArguments(arguments);
            }
        }
        // The pager is sent back to page 0, and every page reloads from its new "ID" argument.
        viewPager.setCurrentItem(0, true);
        if (fragmentOne != null) {
            fragmentOne.reloadFromArguments();
        }
        if (fragmentTwo != null) {
            fragmentTwo.reloadFromArguments();
        }
        if (fragmentThree != null) {
            fragmentThree.reloadFromArguments();
        }
    }

    /**
     * Always starts from the grade of allGrades' first entry. On the first call it creates the
     * three fragments with an "ID" argument; on later calls it rewrites that argument and calls
     * setCategoryId on the existing fragments.
     */
    private void setupViewPager() {
        gradeIndex = 0;
        ListenSpecialType.TableBean tableBean = allGrades.get(0);
        List<ListenSpecialType.TableBean> newTypes = presenter.getTypesByGrade(allGrades, tableBean.getGrade());
        currentTypes.clear();
        currentTypes.addAll(newTypes);
        tableBean = currentTypes.get(0);
        gradeTitle.setText(tableBean.getGradeStr());
        tableBean = currentTypes.get(0);
        tabOneTitle.setText(tableBean.getTypeStr());
        tableBean = currentTypes.get(1);
        tabTwoTitle.setText(tableBean.getTypeStr());
        tableBean = currentTypes.get(2);
        tabThreeTitle.setText(tableBean.getTypeStr());
        selectTab(0);
        if (fragmentOne != null) {
            String categoryId = currentTypes.get(0).getID();
            // The fragments created below always get a bundle, so this getArguments call depends
            // on that bundle still being set.
            fragmentOne.getArguments().putString("ID", categoryId);
            fragmentOne.setCategoryId(categoryId);
        } else {
            fragmentOne = new ListenSpecialFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", currentTypes.get(0).getID());
            fragmentOne.setArguments(bundle);
        }
        if (fragmentTwo != null) {
            String categoryId = currentTypes.get(1).getID();
            fragmentTwo.getArguments().putString("ID", categoryId);
            fragmentTwo.setCategoryId(categoryId);
        } else {
            fragmentTwo = new ListenSpecialFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", currentTypes.get(1).getID());
            fragmentTwo.setArguments(bundle);
        }
        if (fragmentThree != null) {
            String categoryId = currentTypes.get(2).getID();
            fragmentThree.getArguments().putString("ID", categoryId);
            fragmentThree.setCategoryId(categoryId);
        } else {
            fragmentThree = new ListenSpecialFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ID", currentTypes.get(2).getID());
            fragmentThree.setArguments(bundle);
        }
        // Filled only once, so repeated loads do not append a second set of three pages.
        if (fragments.size() == 0) {
            fragments.add(fragmentOne);
            fragments.add(fragmentTwo);
            fragments.add(fragmentThree);
        }
        // Vertical scrolling is left to the scroll view, and the pager does not respond to swipes.
        scrollView.setNeedScroll(true);
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(0);
        // The adapter and listener are set once; later loads reuse them with the retargeted
        // fragments.
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(fragments, getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });
        }
    }

    /**
     * Shows the message through the base overload, then puts the layout in its error state so that
     * a click retries the load.
     */
    @Override
    public void showMessage(String message) {
        showMessage(null, message);
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_ERROR);
        }
    }

    /**
     * Sets the no-network state, so the next click either opens the settings or retries, depending
     * on connectivity at that moment.
     */
    @Override
    public void loadUserInfo() {
        if (netWorkLayout != null) {
            netWorkLayout.setCurrentState(NetWorkLayout.NetState.NET_NULL);
        }
    }

    /**
     * Runs on the main thread; only type 1 reapplies the current tab, moving the pager to the same
     * page and redrawing the highlights, and every other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusRmoveQuestionCard(EventBusRefresh event) {
        if (event.getType() == 1) {
            selectTab(tabIndex);
        }
    }

    @Override
    public void hideListLoading() {

    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }

    /**
     * Moves the pager and marks the chosen tab with the focus drawable and white text, and the
     * other two with the unfocus drawable and the main color. An index outside 0 to 2 is still
     * stored and passed to the pager, but no styling changes.
     */
    private void selectTab(int tabIndex) {
        this.tabIndex = tabIndex;
        viewPager.setCurrentItem(tabIndex, true);
        if (tabIndex == 0) {
            tabOneLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            tabTwoLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabThreeLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabOneTitle.setTextColor(AndroidUtils.getColor(R.color.white));
            tabTwoTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
            tabThreeTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
        } else if (tabIndex == 1) {
            tabOneLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabTwoLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            tabThreeLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabOneTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
            tabTwoTitle.setTextColor(AndroidUtils.getColor(R.color.white));
            tabThreeTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
        } else if (tabIndex == 2) {
            tabOneLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabTwoLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_unfocus_btn));
            tabThreeLayout.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_radius_focus_btn));
            tabOneTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
            tabTwoTitle.setTextColor(AndroidUtils.getColor(R.color.app_main_color));
            tabThreeTitle.setTextColor(AndroidUtils.getColor(R.color.white));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the last dialog before the fragment manager is torn down; the commit does not
        // throw if the state was already saved.
        if (gradeDialog != null) {
            getSupportFragmentManager().beginTransaction().remove(gradeDialog).commitAllowingStateLoss();
        }
        super.onDestroy();
    }

}
