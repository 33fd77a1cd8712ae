/*
 * Shows the user's profile tab: a header card with avatar, name, school and class, plus entries
 * that open other screens or a share board. Profile data comes from three sources:
 * UserInfoPresenter delivers a UserInfo through showUser, EventBus events either reload it from
 * the local database or patch single fields, and a header image saved on disk is shown before the
 * network copy arrives. Which entries are visible depends on login state, where cachedValue equal
 * to defaultValue means logged out, and on whether isTeacher is "1". Every click passes a login
 * gate before it is routed to its target.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.immersionbar.ImmersionBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.login.view.impl.LoginActivity;
import com.gardavio.eng100.base.ui.web.LoadNoToolbarWebActivity;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.DragBubbleView;
import com.gardavio.eng100.base.view.ImageDotView;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.homework.ClassManagerActivity;
import com.gardavio.eng100.listening.pro.homework.EditClassCodeActivity;
import com.gardavio.eng100.listening.pro.mine.presenter.UserInfoPresenter;
import com.gardavio.eng100.listening.pro.mine.view.UserView;
import com.gardavio.eng100.listening.pro.settings.SettingsActivity;

import java.io.File;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the UserView for UserInfoPresenter and as the one click listener for every entry
 * registered in initView; onClick tells the entries apart by view id alone.
 */
public class MineFragment extends BaseFragment implements UserView {

    TwinklingRefreshLayout refreshLayout;

    NestedScrollView scrollView;

    TextView toolbarTitle;
    DragBubbleView dragBubbleView;
    ConstraintLayout toolbarRightLayout;// 右侧布局
    private ConstraintLayout toolbarBackLayout;// 左侧布局
    ConstraintLayout toolbarLayout;
    View toolbarLine;

    ImageView topImage;

    ConstraintLayout userLayout;
    RoundImageView headImage;
    TextView nameText;
    TextView schoolText;
    TextView classText;

    TextView quotationText;// 文字激励语
    TextView loginText;// 登录

    ConstraintLayout myStudentLayout; // 我的学生
    ConstraintLayout problemLayout;// 常见问题
    ConstraintLayout studyAnalyseLayout;// 学习分析
    ConstraintLayout classCodeLayout;
    TextView classCodeText; // 代表“班级码”和“我的班级”
    TextView shareAppText;
    ConstraintLayout orderLayout;// 我的订单
    ConstraintLayout couponLayout;// 我的优惠券
    ImageDotView couponImage;// 我的优惠券
    ConstraintLayout rankingLayout;// 排行榜
    ConstraintLayout inviteLayout;// 邀请好友
    private ConstraintLayout suggestionLayout;// 帮助与建议
    ConstraintLayout settingsLayout;// 设置
    ConstraintLayout shareAppLayout;// 分享App
    ConstraintLayout publishLayout;// 微信公众号
    /**
     * Created in initPresenter and used by refreshLoginState to fetch the profile, so it must
     * exist before the login state is refreshed.
     */
    private UserInfoPresenter presenter;
    /**
     * Latest profile. showUser and the UPDATE_CLASS_CODE reload replace it, onEventAllEdit patches
     * it field by field, and the renderers and the class-code click read it.
     */
    private UserInfo userInfo;
    /**
     * Role flag copied from userInfo in fillUserInfo; the string "1" selects the teacher layout,
     * and any other value, including null, selects the student layout.
     */
    private String isTeacher;
    /**
     * Filled from AppUtils.getDeviceToken() in initOnce and passed as the third argument to
     * fetchUserInfo.
     */
    private String cachePath;


    /**
     * Binds every view by id and registers this fragment as their click listener; most renderers
     * then use these fields without null checks, so binding has to happen first.
     */
    @Override
    protected void initView(View mView) {
        toolbarBackLayout = mView.findViewById(R.id.cons_toolbar_Back);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        scrollView = mView.findViewById(R.id.nestedScrollView);
        topImage = (AppCompatImageView) mView.findViewById(R.id.image_mine_top);
        userLayout = mView.findViewById(R.id.consUserLayout);
        headImage = mView.findViewById(R.id.image_stu_header);
        nameText = mView.findViewById(R.id.tv_stu_name);
        schoolText = mView.findViewById(R.id.tv_stu_school);
        classText = mView.findViewById(R.id.tv_stu_class);
        quotationText = mView.findViewById(R.id.tv_stu_quotation);
        loginText = mView.findViewById(R.id.tvRequestLogin);
        myStudentLayout = mView.findViewById(R.id.consMyStudent);
        problemLayout = mView.findViewById(R.id.cons_common_problem);
        studyAnalyseLayout = mView.findViewById(R.id.consStudyAnalyse);
        classCodeLayout = mView.findViewById(R.id.consClassCode);
        classCodeText = mView.findViewById(R.id.tv_classCode_list);
        shareAppText = mView.findViewById(R.id.tv_shareApp);
        orderLayout = mView.findViewById(R.id.consOrder);
        couponLayout = mView.findViewById(R.id.cons_coupon);
        couponImage = mView.findViewById(R.id.image_coupon);
        rankingLayout = mView.findViewById(R.id.cons_ranking_list);
        inviteLayout = mView.findViewById(R.id.cons_inviteFriends);
        suggestionLayout = mView.findViewById(R.id.cons_suggestion);
        settingsLayout = mView.findViewById(R.id.cons_settings);
        toolbarLine = mView.findViewById(R.id.view_toolbar_line);
        toolbarLayout = mView.findViewById(R.id.toolbar);
        toolbarRightLayout = mView.findViewById(R.id.cons_toolbar_Right);
        toolbarTitle = mView.findViewById(R.id.toolbarTitle);
        dragBubbleView = mView.findViewById(R.id.drag_toolbar_view);
        shareAppLayout = mView.findViewById(R.id.cons_shareApp);
        publishLayout = mView.findViewById(R.id.cons_WXPublish);
        suggestionLayout.setOnClickListener(this);
        shareAppLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        toolbarRightLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        userLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        myStudentLayout.setOnClickListener(this);
        classCodeLayout.setOnClickListener(this);
        studyAnalyseLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        problemLayout.setOnClickListener(this);
        rankingLayout.setOnClickListener(this);
        // The download record entry is only registered, not stored, because onClick needs nothing
        // but its id.
        mView.findViewById(R.id.consDownloadRecord).setOnClickListener(this);
    }

    @Override
    public void initPresenter() {
        // attachPresenter connects the presenter to this UserView, so its results come back
        // through showUser and showSubmitError.
        presenter = new UserInfoPresenter(hostActivity);
        presenter.setTag(getClass().getName());
        attachPresenter(presenter, this);
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * One-time setup: styles the toolbar, turns the refresh layout into a plain container, reads
     * the device token, and decides whether the coupon entry gets a new-feature dot.
     */
    @Override
    protected void initOnce() {
        loadUserInfo();
        // Refresh, load-more and overscroll are all switched off, so the layout only wraps the
        // scroll view and does not react to pull gestures.
        refreshLayout.setEnableKeepIView(true);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setNestedScrollingEnabled(false);
        settingsLayout.setVisibility(View.VISIBLE);
        dragBubbleView.setVisibility(View.GONE);
        cachePath = AppUtils.getDeviceToken();
        // The flag defaults to true, so the red dot shows until the coupon entry is clicked once;
        // onClick then stores false, and later calls skip the dot.
        boolean couponFlag = SpUtils.getBoolean(PrefKeys.cacheName, PrefKeys.myCouponNewFunction, true);
        if (couponFlag) {
            couponImage.setShowDot(true);
            couponImage.setDotColor(AndroidUtils.getColor(R.color.line_border_red_color));
            couponImage.setDotRadius(AndroidUtils.getDimensionPixelSize(R.dimen.x4));
        }
    }

    /**
     * Sets up only the toolbar and status bar: a transparent toolbar used as ImmersionBar's title
     * bar, dark status-bar icons, and an empty title with the side buttons and divider hidden.
     */
    private void loadUserInfo() {
        toolbarLayout.setBackgroundColor(AndroidUtils.getColor(
                R.color.translate));
        immersionBar = ImmersionBar.with(this);
        immersionBar.titleBar(toolbarLayout)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.statusBarFontColor);
        // The navigation bar color is applied only on API 26 and above; older versions keep their
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            immersionBar.navigationBarColor(R.color.navigationBarColor);
        }

        // init() applies the chained settings, so it comes after all of them.
        immersionBar.init();
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarRightLayout.setVisibility(View.GONE);
        toolbarBackLayout.setVisibility(View.GONE);
        toolbarLine.setVisibility(View.GONE);
        toolbarTitle.setText("");
    }

    @Override
    public void onEventAllMain(EventBusType eventType) {
        super.onEventAllMain(eventType);
        // Login and main-user events may arrive as sticky events; removing the event stops it
        // being delivered again to a later subscriber, and the card is then rebuilt for the
        // current login state.
        if (eventType == EventBusType.LGOIN || eventType == EventBusType.MAIN_USER) {
            EventBus.getDefault().removeStickyEvent(eventType);
            refreshLoginState();
        } else if (eventType == EventBusType.UPDATE_CLASS_CODE) {
            // Reloads the profile from the local database by cachedValue instead of the network,
            // so class data changed on another screen shows up without a request.
            LocalDbDao dbDao = new LocalDbDao(hostActivity);
            userInfo = dbDao.getStudentByUserCode(cachedValue);
            fillUserInfo();
        }
    }

    /**
     * Applies profile edits made elsewhere; only events of type 5 are handled. Each field is
     * copied only when non-empty, so an empty value keeps the previous one. Class code and grade
     * go only into userInfo, while school and class name also update their text views at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAllEdit(EventBusDateSource eventType) {
        int type = eventType.getType();
        if (type == 5) {
            String classCode = eventType.getSourceStr();
            String schoolName = eventType.getParam();
            String grade = eventType.getParam1();
            String className = eventType.getParam2();

            if (!TextUtils.isEmpty(classCode)) {
                userInfo.setClassCode(classCode);
            }

            if (!TextUtils.isEmpty(schoolName)) {
                schoolText.setText(schoolName);
                userInfo.setSchoolName(schoolName);
            }

            if (!TextUtils.isEmpty(grade)) {
                userInfo.setGrade(grade);
            }

            if (!TextUtils.isEmpty(className)) {
                classText.setText(className);
                userInfo.setClassStr(className);
            }
        }
    }

    /**
     * Builds a share action for four platforms, carrying a web card with a title, a description
     * and a thumbnail, then opens the share board. Success and cancel show a message through
     * showMessage; start and error are only logged.
     */
    private void shareApp() {

        final SHARE_MEDIA[] list = new SHARE_MEDIA[]{
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE
        };

        final ShareAction action = new ShareAction(hostActivity).setDisplayList(list)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        showMessage(null, "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        LevelLogger.info(share_media.toString());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        showMessage(null, "取消分享");
                    }
                });

        // The thumbnail is drawn from a shape drawable converted to a Bitmap; the SCALE style lets
        // the share SDK shrink it by scaling.
        Bitmap iconBitmap = BitmapUtils.drawableToBitmap(
                AndroidUtils.getDrawable(R.drawable.shape_layer_app_share));
        UMImage image = new UMImage(hostActivity, iconBitmap);
        image.compressStyle = UMImage.CompressStyle.SCALE;

        // 加入链接
        String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.gardavio.eng100.listening";
        // The link is wrapped as UMWeb so receivers get a card with title, description and
        // thumbnail instead of a bare link.
        UMWeb umWeb = new UMWeb(url);
        umWeb.setTitle("听力百分百");
        umWeb.setDescription("为你的英语听力打call！");
        umWeb.setThumb(image);
        action.withMedia(umWeb);
        // 调用打开分享面板
        ShareBoardConfig config = new ShareBoardConfig();
        config.setMenuItemBackgroundShape(ShareBoardConfig.SHAREBOARD_POSITION_CENTER);
        // open(config) shows the share board with the display list and callback set above.
        action.open(config);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI, so the share SDK can complete share flows
        // that return through an activity result.
        UMShareAPI.get(hostActivity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LevelLogger.info(className, "hidden:" + hidden);
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected void onLoadComplete() {
        // Rebuilds the login-dependent layout once the base fragment reports that loading is
        // complete.
        refreshLoginState();
    }

    /**
     * Renders userInfo into the card: avatar, role layout, name, school and a random motivational
     * line. It expects userInfo to be set; showUser and the UPDATE_CLASS_CODE handler assign it
     * before calling.
     */
    private void fillUserInfo() {
        String realName = userInfo.getRealName();
        String schoolName = userInfo.getSchoolName();
        String headPicUrl = userInfo.getHeadPic();

        isTeacher = userInfo.getIsTeacher();

        loadHeadImage(headPicUrl);

        updateRoleLayout(isTeacher);

        // An empty or null name clears the text instead of leaving the previous user's value; the
        // school below follows the same rule.
        if (nameText != null) {
            if (!TextUtils.isEmpty(realName)) {
                nameText.setText(realName);
            } else {
                nameText.setText("");
            }
        }

        if (schoolText != null) {
            if (!TextUtils.isEmpty(schoolName)) {
                schoolText.setText(schoolName);
            } else {
                schoolText.setText("");
            }
        }

        // nextInt(length) returns 0 to length-1, so with five entries the index is 0 to 4; an
        // empty array would make nextInt throw IllegalArgumentException. A new line is picked on
        // every fill.
        String[] motivations = AndroidUtils.getStringArray(R.array.sample_incentive);
        Random random = new Random();
        int index = random.nextInt(motivations.length);
        String motivation = motivations[index];
        quotationText.setText(motivation);
    }

    /**
     * Chooses where the avatar comes from, loads it with Glide, shows it, and saves a copy on
     * disk. An empty or null url leaves the current avatar untouched.
     */
    private void loadHeadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            String picUrl;
            boolean mobileNetwork = NetworkUtils.isNetworkConnected();
            if (mobileNetwork) {
                if (url.contains(AppDirs.appRootDir)) {
                    picUrl = "file://".concat(url);
                } else {
                    picUrl = ApiUrls.prependBaseUrl(url)
                            .concat("?key=")
                            .concat(System.currentTimeMillis() + "");
                }
            } else {
                picUrl = "file://".concat(AppUtils.getUserHeaderPath(cachedValue));
            }

            // Gender picks the default header shown on error. Memory and disk caches are both
            // skipped, so together with the changing key every call fetches the image again, sized
            // by the x68 dimension in both directions.
            int gender = userInfo.getGender();
            GlideApp.with(AndroidUtils.getAppContext())
                    .asBitmap()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .override(AndroidUtils.getDimensionPixelSize(R.dimen.x68),
                            AndroidUtils.getDimensionPixelSize(R.dimen.x68))
                    .error(AppUtils.getDefaultHeader(gender))
                    .load(picUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource,
                                      @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                            // A delivered bitmap replaces the avatar and is then saved to the
                            // per-user header path, which the offline branch and refreshLoginState
                            // read later.
                            if (headImage != null) {
                                headImage.setImageBitmap(resource);
                                AndroidUtils.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 本地保存一份
                                        String headerPath = AppUtils.getUserHeaderPath(cachedValue);
                                        FileHelper.deleteFile(headerPath);
                                        BitmapUtils.saveBitmap(resource, headerPath);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure the error drawable, here the default header for the
                            // gender, replaces the avatar.
                            super.onLoadFailed(errorDrawable);
                            if (headImage != null) {
                                headImage.setImageDrawable(errorDrawable);
                            }
                        }
                    });
        }
    }

    /**
     * Switches entries by role: teachers see share-app and study analysis, and the class entry is
     * labelled as a class code; students see order, invite and coupon entries plus their class
     * name. Nothing changes if rankingLayout is null.
     */
    private void updateRoleLayout(String isTeacher) {
        String className = userInfo.getClassStr();
        String grade = userInfo.getGrade();
        if (rankingLayout != null) {
            if ("1".equals(isTeacher)) {
                // 老师
                myStudentLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.GONE);
                shareAppLayout.setVisibility(View.VISIBLE);
                studyAnalyseLayout.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
                classText.setVisibility(View.GONE);
                classCodeText.setText("班级码");
                // The name's top margin grows for teachers (y15) and shrinks for students (y5)
                // because the class line below it is hidden or shown. Editing the existing params
                // does not relayout by itself, so requestLayout follows.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y15);
                nameText.requestLayout();
            } else {
                myStudentLayout.setVisibility(View.GONE);
                studyAnalyseLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.VISIBLE);
                shareAppLayout.setVisibility(View.GONE);
                couponLayout.setVisibility(View.VISIBLE);
                classText.setVisibility(View.VISIBLE);
                classCodeText.setText("我的班级");
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nameText.getLayoutParams();
                params.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
                nameText.requestLayout();

                if (classText != null) {
                    // An empty class name leaves classText with whatever it showed before.
                    if (!TextUtils.isEmpty(className)) {
                        classText.setText(className);
                    }
                }
            }
        }
    }

    /**
     * Logged out: hides the user card, shows the login prompt, and shows the order entry while
     * hiding the student and analysis entries. Logged in: asks the presenter for the profile,
     * which comes back through showUser, and meanwhile shows the card with any header image saved
     * on disk.
     */
    private void refreshLoginState() {
        if (defaultValue.equals(cachedValue)) {
            if (userLayout != null) {
                userLayout.setVisibility(View.GONE);
                loginText.setVisibility(View.VISIBLE);
            }

            myStudentLayout.setVisibility(View.GONE);
            studyAnalyseLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.VISIBLE);
        } else {
            presenter.fetchUserInfo(cachedValue, userId, cachePath);

            userLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            File headerFile = new File(AppUtils.getUserHeaderPath(cachedValue));
            if (headerFile.exists()) {
                // decodeFile returns null for a file it cannot decode; the current avatar is then
                // kept.
                Bitmap bitmap = BitmapFactory.decodeFile(headerFile.getPath());
                if (bitmap != null) {
                    headImage.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs two passes over the view id. The first is a login gate: a logged-out user who clicks
     * any listed entry is sent to LoginActivity with the host activity's simple name as
     * toPageName, and the method returns. Settings, suggestions, sharing, the public account and
     * common problems are not listed and work without login. The second pass opens the target.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRequestLogin:
            case R.id.cons_inviteFriends:
            case R.id.cons_ranking_list:
            case R.id.cons_coupon:
            case R.id.consClassCode:
            case R.id.consMyStudent:
            case R.id.consStudyAnalyse:
            case R.id.consOrder:
            case R.id.consUserLayout:
            case R.id.cons_toolbar_Right:
            case R.id.consDownloadRecord:
                if (cachedValue.equals(defaultValue)) {
                    Intent intent = new Intent(hostActivity, LoginActivity.class);
                    intent.putExtra("toPageName", hostActivity.getClass().getSimpleName());
                    startActivity(intent);
                    return;
                }
                break;
            default:
                break;
        }

        switch (v.getId()) {
            case R.id.cons_toolbar_Right:
                hostActivity.startActivityAndFinish(NewsActivity.class, true);
                break;
            case R.id.consDownloadRecord:
                Intent intent = new Intent(hostActivity, DownloadRecordActivity.class);
                // ModelType 1 goes to the download record screen; the slide animation is set right
                // after startActivity so it applies to this transition.
                intent.putExtra("ModelType", 1);
                startActivity(intent);
                hostActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.cons_ranking_list:
                hostActivity.startActivityAndFinish(RankListActivity.class, true);
                break;
            case R.id.tvRequestLogin:
                hostActivity.startActivityAndFinish(LoginActivity.class, true);
                break;
            case R.id.cons_coupon: // 我的优惠券
                hostActivity.startActivityAndFinish(MyCouponActivity.class, true);
                // Storing false keeps initOnce from showing the dot again; hideDot removes it from
                // the current screen.
                SpUtils.putBoolean(PrefKeys.cacheName, PrefKeys.myCouponNewFunction, false);
                couponImage.hideDot();
                break;
            case R.id.cons_suggestion: // 帮助与建议
                hostActivity.startActivityAndFinish(SuggestActivity.class, true);
                break;
            case R.id.cons_inviteFriends: // 邀请好友
                Intent inviteIntent = new Intent(hostActivity, LoadNoToolbarWebActivity.class);
                // The user code goes into the ucode query parameter; a code of 42 gives
                // "/Invite/Index?ucode=42" before the base URL is prepended.
                inviteIntent.putExtra("url", ApiUrls.prependBaseUrl("/Invite/Index?ucode=".concat(cachedValue)));
                inviteIntent.putExtra("title", "邀请好友");
                inviteIntent.putExtra("from", 1);
                startActivity(inviteIntent);
                break;
            case R.id.cons_settings: // 设置
                startActivity(new Intent(hostActivity, SettingsActivity.class));
                hostActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.cons_WXPublish:// 微信公众号
                hostActivity.startActivityAndFinish(PublicCommunityActivity.class, true);
                break;
            case R.id.cons_shareApp:// 分享给朋友
                shareApp();
                break;
            case R.id.consStudyAnalyse://学习分析
                hostActivity.startActivityAndFinish(StudyAnalyseOtherActivity.class, true);
                break;
            case R.id.consOrder://我的订单
                hostActivity.startActivityAndFinish(MyBookActivity.class, true);
                break;
            case R.id.consUserLayout:
                hostActivity.startActivityAndFinish(MineInfoEditActivity.class, true);
                break;
            case R.id.consClassCode:
                // Checked first, so an offline user sees the no-network prompt even when userInfo
                // is loaded. If userInfo is still null, for example before showUser has delivered,
                // the click does nothing.
                if (!NetworkUtils.isNetworkConnected()) {
                    showMessage(null, AppUtils.getNoNetworkPrompt());
                    return;
                }

                if (userInfo != null) {
                    String isTeacher = userInfo.getIsTeacher();
                    // Teachers get a class-code dialog for cachedValue; students without a class
                    // code go to the screen that enters one, and students with one go to class
                    // management, both with from=1.
                    if ("1".equals(isTeacher)) {
                        ClassCodeDialog dialog = new ClassCodeDialog(hostActivity);
                        dialog.setUserId(cachedValue).show();
                    } else {
                        String classCode = userInfo.getClassCode();
                        if (TextUtils.isEmpty(classCode)) {
                            Intent editClassCodeIntent = new Intent(hostActivity, EditClassCodeActivity.class);
                            editClassCodeIntent.putExtra("from", 1);
                            startActivity(editClassCodeIntent);
                        } else {
                            // 进入班级管理界面
                            Intent classManagerIntent = new Intent(hostActivity, ClassManagerActivity.class);
                            classManagerIntent.putExtra("from", 1);
                            startActivity(classManagerIntent);
                        }
                    }
                }
                break;
            case R.id.cons_common_problem:
                // Reuses the intent variable declared in the consDownloadRecord case; all cases of
                // a switch share one scope, so it is only assigned here.
                intent = new Intent(hostActivity, LoadWebActivity.class);
                intent.putExtra("title", "常见问题");
                intent.putExtra("url", ApiUrls.prependBaseUrl("/About/Help/?clientmodel=2"));
                startActivity(intent);
                break;
            default:
                break;
        }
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
    public void showUser(UserInfo userInfo) {
        // Stores the profile at once but defers rendering by posting to the main handler, so the
        // view updates run on the main thread whichever thread delivers the result.
        this.userInfo = userInfo;
        AndroidUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                fillUserInfo();
            }
        });
    }

    @Override
    public void showSubmitError(String reason) {
        // Shows the presenter's error text as a message to the user.
        showMessage(null, reason);
    }
}
