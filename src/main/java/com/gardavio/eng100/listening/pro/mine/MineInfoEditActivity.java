/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, birthday, school, grade,
 * class and bound phone number. When loading completes, UserInfoPresenter fetches the user, and
 * showUser hands the result to fillUserInfo. fillUserInfo fills the rows and hides or locks some
 * of them depending on whether the user is a teacher and whether a class code is set. Taps open
 * pick dialogs, a date picker or a ModifyInfoFragment. Most picks are parked in the row view's tag
 * and sent through ProfilePresenter, whose success callback showProgress reads the tag back,
 * stores it locally and updates the row. Avatar changes run pick or capture, then crop, then
 * compress and upload, with permission checks steering each step.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.target.SimpleTarget;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.EventBusType;
import com.gardavio.eng100.base.bean.eventbus.ShowHideKeyBordEvent;
import com.gardavio.eng100.base.constant.ApiUrls;
import com.gardavio.eng100.base.constant.AppDirs;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.ui.BaseDialogFragment;
import com.gardavio.eng100.base.ui.PermissionsDialog;
import com.gardavio.eng100.base.ui.event.StateValue;
import com.gardavio.eng100.base.ui.event.TapListener;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.BitmapUtils;
import com.gardavio.eng100.base.utils.FileHelper;
import com.gardavio.eng100.base.utils.ImagePickUtils;
import com.gardavio.eng100.base.utils.LevelLogger;
import com.gardavio.eng100.base.utils.NetworkUtils;
import com.gardavio.eng100.base.utils.PermissionUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.TextFileHelper;
import com.gardavio.eng100.base.utils.TextFormatUtils;
import com.gardavio.eng100.base.utils.glide.GlideApp;
import com.gardavio.eng100.base.view.RoundImageView;
import com.gardavio.eng100.base.view.picker.DatePickerDialog;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.common.ModifyInfoFragment;
import com.gardavio.eng100.listening.pro.common.SelectItemDialog;
import com.gardavio.eng100.listening.pro.homework.EditClassCodeActivity;
import com.gardavio.eng100.listening.pro.mine.presenter.ProfilePresenter;
import com.gardavio.eng100.listening.pro.mine.presenter.UserInfoPresenter;
import com.gardavio.eng100.listening.pro.mine.view.ItemActionView;
import com.gardavio.eng100.listening.pro.mine.view.UserView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ItemActionView so ProfilePresenter can report results through showProgress and
 * showProgressMessage. Implements UserView so UserInfoPresenter can deliver the fetched UserInfo
 * through showUser.
 */
public class MineInfoEditActivity extends BaseActivity
        implements ItemActionView, UserView {
    /**
     * Request codes for startActivityForResult. onActivityResult routes on the values 160 to 164,
     * so each one has to stay distinct from the others.
     */
    private static final int REQUEST_PICK_IMAGE = 160;
    private static final int REQUEST_CAPTURE_IMAGE = 161;
    private static final int REQUEST_CROP_IMAGE = 162;
    private static final int REQUEST_MANAGE_STORAGE = 163;
    private static final int REQUEST_STORAGE_SETTINGS = 164;
    private static final int REQUEST_CODE_165 = 165;
    /**
     * Output width and height handed to ImagePickUtils.cropImage together with a 1:1 aspect ratio,
     * so the cropped avatar comes out square.
     */
    private static final int CROP_WIDTH = 400;
    private static final int CROP_HEIGHT = 400;
    /**
     * Codes for ActivityCompat.requestPermissions, handled in onRequestPermissionsResult. Below
     * Android 11 the camera request also carries both storage permissions.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 3;
    private static final int REQUEST_STORAGE_PERMISSION = 4;
    /**
     * View references bound in initViews. Several of the layout and text fields below hold rows
     * other than the ones their names suggest, so check the resource id assigned in initViews
     * before reusing one.
     */
    TextView toolbarTitle;
    AppCompatImageView backImage;
    ConstraintLayout backLayout;
    ConstraintLayout toolbar;
    TwinklingRefreshLayout refreshLayout;
    RelativeLayout container;

    /**
     * Disclosure arrows for the school, class and grade rows. fillUserInfo hides them whenever
     * those rows are not editable.
     */
    ImageView schoolArrow;
    ImageView classArrow;
    ImageView gradeArrow;
    RoundImageView headerImage;
    TextView nameText;
    TextView genderText;
    TextView birthText;
    TextView classCodeText;
    TextView schoolNameText;
    /**
     * Shows the class name. It also carries the picked class as its tag between the class dialog
     * and showProgress case 8.
     */
    TextView classNameHint;
    /**
     * Shows the grade. It also carries the picked grade as its tag between the grade dialog and
     * showProgress case 7.
     */
    TextView gradeHint;
    /**
     * Bound to tvPhone and filled with the mobile number by fillUserInfo. The phone row's onClick
     * case checks its text to decide whether to report the number as already bound.
     */
    TextView genderHint;
    TextView changePwdText;
    private ConstraintLayout headerLayout;
    ConstraintLayout nameLayout;
    ConstraintLayout genderLayout;
    ConstraintLayout classCodeLayout;
    ConstraintLayout birthLayout;
    /**
     * Bound to the consSchoolName row. fillUserInfo changes its top margin for students and
     * enables or disables it together with the school text.
     */
    ConstraintLayout classNameLayoutUnused;
    ConstraintLayout classNameLayout;
    /**
     * Bound to the consGradeName row, which is enabled or disabled together with gradeHint.
     */
    ConstraintLayout gradeLayoutUnused;
    /**
     * Bound to the consChangePWD row, whose tap opens the password form.
     */
    ConstraintLayout unusedLayout;
    /**
     * Bound to the consPhone row, whose tap only reports whether a number is bound.
     */
    ConstraintLayout classCodeLayoutUnused;
    ConstraintLayout extraLayout;
    /**
     * Content Uri the camera app writes into. It is set just before each capture and reused in
     * onActivityResult as the crop source.
     */
    private Uri captureUri;
    /**
     * File Uri of cropPhotoFile, where the crop output goes. It is rebuilt with a fresh random
     * file name on every pick or capture result.
     */
    private Uri cropUri;
    /**
     * Fixed-path file that first receives the camera shot and later receives the compressed crop
     * that is uploaded. The compression therefore overwrites the raw capture at the same path.
     */
    private File photoFile;
    /**
     * Starts at a fixed name, but each pick or capture result replaces it with a random-named
     * file. showProgress case 1 deletes it after a successful upload.
     */
    private File cropPhotoFile;
    /**
     * Copy of the gallery image the user picked. It is made so that the crop reads a file this app
     * owns, and it is deleted when the crop result arrives.
     */
    private File tempPhotoFile;
    private UserInfoPresenter userInfoPresenter;
    private ProfilePresenter profilePresenter;
    /**
     * Stays null until showUser or an UPDATE_CLASS_CODE event sets it. fillUserInfo, the
     * class-code row and the password row all read it.
     */
    private UserInfo userInfo;
    private SelectItemDialog gradeDialog;
    private SelectItemDialog classNameDialog;
    private SelectItemDialog genderDialog;
    private DatePickerDialog datePicker;
    private SelectItemDialog headerDialog;
    /**
     * Device token read in onLoadComplete and passed along with the user fetch.
     */
    private String pushToken;
    /**
     * The string "1" marks a teacher. Every check uses "1".equals, so a null value is treated as a
     * student.
     */
    private String isTeacher;
    /**
     * Created lazily on the first showPopup call and reused afterwards, so later calls only show
     * or dismiss the same window.
     */
    private PopupWindow popupWindow;

    {
        // This instance initializer runs before the constructor body, so both paths exist from
        // construction. It reads AppDirs.imageDir at that moment.
        photoFile = new File(AppDirs.imageDir + "/photo.jpeg");
        cropPhotoFile = new File(AppDirs.imageDir + "/crop_photo.jpeg");
    }

    /**
     * Binds every view the screen uses and routes taps to this activity's onClick. Both the row
     * layout and its text view are registered, because onClick groups each pair's ids into one
     * case and either tap target reaches the same handling.
     */
    @Override
    protected void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbarTitle);
        backLayout = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        toolbar = (ConstraintLayout) findViewById(R.id.toolbar);
        headerImage = (RoundImageView) findViewById(R.id.imageHeader);
        nameText = (TextView) findViewById(R.id.tvStuName);
        genderText = (TextView) findViewById(R.id.tvGender);
        birthText = (TextView) findViewById(R.id.tvBirth);
        classCodeText = (TextView) findViewById(R.id.tvClassCode);
        classNameLayout = (ConstraintLayout) findViewById(R.id.consClassName);
        schoolNameText = (TextView) findViewById(R.id.tvSchoolName);
        classNameHint = (TextView) findViewById(R.id.tvClassName);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        schoolArrow = (ImageView) findViewById(R.id.imageArrowSchool);
        classArrow = (ImageView) findViewById(R.id.imageArrowClass);
        gradeArrow = (ImageView) findViewById(R.id.imageArrowGrade);
        headerLayout = (ConstraintLayout) findViewById(R.id.consHeader);
        nameLayout = (ConstraintLayout) findViewById(R.id.consStuName);
        genderLayout = (ConstraintLayout) findViewById(R.id.consGender);
        classCodeLayout = (ConstraintLayout) findViewById(R.id.consClassCode);
        birthLayout = (ConstraintLayout) findViewById(R.id.consBirth);
        classNameLayoutUnused = (ConstraintLayout) findViewById(R.id.consSchoolName);
        gradeLayoutUnused = (ConstraintLayout) findViewById(R.id.consGradeName);
        gradeHint = (TextView) findViewById(R.id.tvGradeName);
        classCodeLayoutUnused = (ConstraintLayout) findViewById(R.id.consPhone);
        genderHint = (TextView) findViewById(R.id.tvPhone);
        unusedLayout = (ConstraintLayout) findViewById(R.id.consChangePWD);
        backLayout.setOnClickListener(this);
        headerLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        nameText.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        genderText.setOnClickListener(this);
        classCodeLayout.setOnClickListener(this);
        birthLayout.setOnClickListener(this);
        birthText.setOnClickListener(this);
        classCodeText.setOnClickListener(this);
        classNameLayoutUnused.setOnClickListener(this);
        schoolNameText.setOnClickListener(this);
        gradeLayoutUnused.setOnClickListener(this);
        gradeHint.setOnClickListener(this);
        classNameLayout.setOnClickListener(this);
        classNameHint.setOnClickListener(this);
        classCodeLayoutUnused.setOnClickListener(this);
        genderHint.setOnClickListener(this);
        unusedLayout.setOnClickListener(this);
    }

    /**
     * Creates both presenters, tags each with this class name and attaches them to this view. This
     * has to happen before onLoadComplete, which calls userInfoPresenter.
     */
    @Override
    protected void initData() {
        profilePresenter = new ProfilePresenter(activity);
        profilePresenter.setTitle(getClass().getName());
        attachPresenter(profilePresenter, this);
        userInfoPresenter = new UserInfoPresenter(activity);
        userInfoPresenter.setTitle(getClass().getName());
        attachPresenter(userInfoPresenter, this);
    }

    /**
     * Left empty; the fetch is started from onLoadComplete instead.
     */
    @Override
    protected void onLoadData() {

    }

    /**
     * Reads the device token and asks userInfoPresenter to fetch the user for the inherited
     * cachedValue and userId. The result comes back through showUser, which fills the screen.
     */
    @Override
    protected void onLoadComplete() {
        pushToken = AppUtils.getDeviceToken();
        userInfoPresenter.fetchUserInfo(cachedValue, userId, pushToken);
    }

    /**
     * Copies userInfo into the rows and sets which rows can be edited. The caller must have set
     * userInfo first; showUser and the UPDATE_CLASS_CODE event both do so.
     */
    private void fillUserInfo() {
        isTeacher = userInfo.getIsTeacher();
        String realName = userInfo.getRealName();
        int gender = userInfo.getGender();
        String birthday = userInfo.getBirthday();
        String classCode = userInfo.getClassCode();
        String schoolName = userInfo.getSchoolName();
        String grade = userInfo.getGrade();
        String classStr = userInfo.getClassStr();
        String mobile = userInfo.getMobile();
        String headPic = userInfo.getHeadPic();
        // Gender 0 shows 女生 (girl) and any other value shows 男生 (boy). For example, 1 and 2 both
        // display 男生, the same rule showProgress case 3 applies.
        if (gender == 0) {
            genderText.setText("女生");
        } else {
            genderText.setText("男生");
        }
        String headers;
        // Picks the avatar source. An empty headPic or no network falls back to the user's local
        // header file. A headPic under the app root is loaded as a file. Anything else becomes a
        // server URL with the current time appended, e.g. "/a.jpg" becomes the base URL plus
        // "/a.jpg?key=<millis>", so each load asks for a fresh image.
        if (TextUtils.isEmpty(headPic) ||
                !NetworkUtils.isNetworkConnected()) {
            headers = "file://" + AppUtils.getUserHeaderPath(cachedValue);
        } else if (headPic.contains(AppDirs.appRootDir)) {
            headers = "file://" + headPic;
        } else {
            headers = ApiUrls.prependBaseUrl(headPic)
                    .concat("?key=")
                    .concat("" + System.currentTimeMillis());
        }
        // Clears the header signature that showProgress case 1 writes after an upload.
        SpUtils.remove(PrefKeys.cacheName, PrefKeys.userHeaderSignature);
        // Loads without disk or memory caching, at the x45 dimension in both directions, with a
        // gender-based placeholder. It loads into a plain target so the result is set on
        // headerImage by hand.
        GlideApp.with(AndroidUtils.getAppContext())
                .asDrawable()
                .fitCenter()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(AndroidUtils.getDimensionPixelSize(R.dimen.x45),
                        AndroidUtils.getDimensionPixelSize(R.dimen.x45))
                .placeholder(AppUtils.getDefaultHeader(gender))
                .load(headers)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                  @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        // The load finishes asynchronously, so the view reference is checked
                        // before use.
                        if (headerImage != null) {
                            headerImage.setImageDrawable(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // The error drawable is only applied when Glide supplies one; otherwise
                        // the view keeps whatever it shows.
                        if (errorDrawable != null) {
                            headerImage.setImageDrawable(errorDrawable);
                        }
                    }
                });


        // An empty name leaves the current text or hint in place.
        if (!TextUtils.isEmpty(realName)) {
            nameText.setText(realName);
        }
        // The birthday is normalised to y-MM-dd, and the month and day fields feed the
        // constellation lookup. For example, "2008-03-21" splits into ["2008","03","21"] and calls
        // getConstellation(3, 21). Any parse or index failure clears the text instead of leaving a
        // half-filled row.
        try {
            if (!TextUtils.isEmpty(birthday)) {
                String birthdayDate = TextFormatUtils.formatDate(birthday, "y-MM-dd");
                String[] split = birthdayDate.split("-");
                String constellation = TextFormatUtils.getConstellation(Integer.valueOf(split[1]), Integer.valueOf(split[2]));
                birthText.setText(birthdayDate.concat(" ").concat(constellation));
            }
        } catch (Exception e) {
            e.printStackTrace();
            birthText.setText("");
        }
        // For teachers, school, grade and class are read-only: arrows are hidden, hints are
        // cleared and the text turns grey. The class-code row is hidden.
        if ("1".equals(isTeacher)) {
            classCodeLayout.setVisibility(View.GONE);
            gradeArrow.setVisibility(View.GONE);
            classArrow.setVisibility(View.GONE);
            schoolArrow.setVisibility(View.GONE);
            classNameHint.setHint("");
            schoolNameText.setHint("");
            gradeHint.setHint("");
            classNameHint.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
            schoolNameText.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
            gradeHint.setTextColor(AndroidUtils.getColor(R.color.item_gray_text_color_daylight));
            // Strips one leading and one trailing "、" separator, then shows at most three class
            // names. For example, "、一班、二班、三班、四班、" becomes four parts and shows "一班、二班、三班". Three
            // or fewer parts are shown unchanged.
            if (!TextUtils.isEmpty(classStr)) {
                if (classStr.startsWith("、")) {
                    classStr = classStr.substring(1, classStr.length());
                }
                if (classStr.endsWith("、")) {
                    classStr = classStr.substring(0, classStr.length() - 1);
                }
                String[] split = classStr.split("、");
                if (split.length > 3) {
                    classNameHint.setText(split[0].concat("、").concat(split[1]).concat("、").concat(split[2]));
                } else {
                    classNameHint.setText(classStr);
                }
            }
        } else {
            // Casts to LinearLayout.LayoutParams, so this row's parent must be a LinearLayout or
            // the cast throws. requestLayout applies the new y5 top margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) classNameLayoutUnused.getLayoutParams();
            layoutParams.topMargin = AndroidUtils.getDimensionPixelSize(R.dimen.y5);
            classNameLayoutUnused.requestLayout();
            // As in the teacher branch, the class-code row is hidden.
            classCodeLayout.setVisibility(View.GONE);
            // With no class code, the student can edit school, grade and class, so arrows show and
            // rows are enabled. Once a class code is set, all three rows are disabled and their
            // arrows hidden.
            if (TextUtils.isEmpty(classCode)) {
                classArrow.setVisibility(View.VISIBLE);
                gradeArrow.setVisibility(View.VISIBLE);
                schoolArrow.setVisibility(View.VISIBLE);
                classNameLayout.setEnabled(true);
                classNameHint.setEnabled(true);
                gradeLayoutUnused.setEnabled(true);
                gradeHint.setEnabled(true);
                classNameLayoutUnused.setEnabled(true);
                schoolNameText.setEnabled(true);
            } else {
                classArrow.setVisibility(View.GONE);
                gradeArrow.setVisibility(View.GONE);
                schoolArrow.setVisibility(View.GONE);
                classNameLayout.setEnabled(false);
                classNameHint.setEnabled(false);
                gradeLayoutUnused.setEnabled(false);
                gradeHint.setEnabled(false);
                classNameLayoutUnused.setEnabled(false);
                schoolNameText.setEnabled(false);
            }
            classNameLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(classStr)) {
                classNameHint.setText(classStr);
            }
        }
        // Applies to both roles. Empty values keep the existing text or hint.
        if (!TextUtils.isEmpty(schoolName)) {
            schoolNameText.setText(schoolName);
        }
        if (!TextUtils.isEmpty(grade)) {
            gradeHint.setText(grade);
        }
        if (!TextUtils.isEmpty(mobile)) {
            genderHint.setText(mobile);
        }
    }

    /**
     * Calls super first so base handling still runs. On UPDATE_CLASS_CODE it reloads the user from
     * the local database by cachedValue rather than the network, then refills every row.
     */
    @Override
    public void onEventAllMain(EventBusType type) {
        super.onEventAllMain(type);
        if (type == EventBusType.UPDATE_CLASS_CODE) {
            LocalDbDao dbDao = new LocalDbDao(AndroidUtils.getAppContext());
            userInfo = dbDao.getStudentByUserCode(cachedValue);
            this.fillUserInfo();
        }
    }

    /**
     * Sets up the toolbar and turns off refresh, load-more, overscroll and keep-view on the
     * refresh layout, so it does not react to pulls on this screen.
     */
    @Override
    protected void initEvents() {
        setTranslucentStatusBar(true);
        toolbarTitle.setText("个人中心");
        backLayout.setVisibility(View.VISIBLE);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setAutoLoadMore(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableKeepIView(false);
    }

    /**
     * Left empty; both presenters are created and attached in initData.
     */
    @Override
    protected void initPresenters() {

    }

    /**
     * Handles taps for every row registered in initViews; each case lists both the row layout id
     * and its text id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Two-item dialog: position 0 (从相机, from camera) runs openCamera and any other
            // position (从相册, from album) runs openAlbum.
            case R.id.consHeader:
                List<String> lists = new ArrayList<>();
                lists.add("从相机");
                lists.add("从相册");
                // showSelectDialog commits with commitAllowingStateLoss, which runs later, so the
                // listener set here is in place before the dialog appears.
                headerDialog = (SelectItemDialog) showSelectDialog(lists);
                headerDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        if (pos == 0) {
                            // 拍照
                            openCamera();
                        } else {
                            // 相册
                            openAlbum();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // Opens ModifyInfoFragment as type 2 with the current name. A name coming back as an
            // EventBusDateSource of type 2 is applied in onEventBusData.
            case R.id.consStuName:
            case R.id.tvStuName:
                // 姓名
                Bundle nameBundle = new Bundle();
                nameBundle.putInt("Type", 2);
                nameBundle.putString("Content", nameText.getText().toString());
                switchFragment(nameBundle, new ModifyInfoFragment(), R.id.rlContainer, true);
                break;
            // Index 0 is 女生 and 1 is 男生, matching fillUserInfo's 0 rule. The index is stored as an
            // Integer tag that showProgress case 3 unboxes, and it is sent as a string with code
            // 3.
            case R.id.consGender:
            case R.id.tvGender:
                // 性别
                final List<String> genders = new ArrayList<>();
                genders.add("女生");
                genders.add("男生");
                genderDialog = (SelectItemDialog) showSelectDialog(genders);
                genderDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        genderText.setTag(Integer.valueOf(pos));
                        profilePresenter.loadGrades(3, cachedValue, userId,
                                String.valueOf(pos));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            // Calendar.MONTH counts from zero, hence the +1; in March it returns 2, so the picker
            // gets 3. The allowed range is 1950-01-01 to December 31 of the current year, with
            // today preselected.
            case R.id.consBirth:
            case R.id.tvBirth:
                // 生日
                final Calendar instance = Calendar.getInstance(Locale.getDefault());
                int year = instance.get(Calendar.YEAR);
                int month = instance.get(Calendar.MONTH) + 1;
                int day = instance.get(Calendar.DAY_OF_MONTH);

                datePicker = new DatePickerDialog(MineInfoEditActivity.this);
                datePicker.setLabelVisible(false);
                datePicker.setWeightEnabled(true);
                datePicker.setTextSize(15);
                datePicker.setRangeStart(1950, 1, 1);
                datePicker.setRangeEnd(year, 12, 31);
                datePicker.setSelectedItem(year, month, day);
                datePicker.setResetOnWheel(true);
                datePicker.setTextColor(Color.BLACK);
                datePicker.setCancelText("取消");
                datePicker.setSubmitText("确定");
                datePicker.setSubmitTextColor(AndroidUtils.getColor(R.color.btn_app_bg_color_daylight));
                // Joins the picked parts as year-month-day and stores the string as the birth
                // row's tag, which showProgress case 4 later splits for the constellation. The
                // string is sent with code 4.
                datePicker.setOnDatePickListener(new DatePickerDialog.OnDatePickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        final String sb = year + "-" + month + "-" + day;
                        birthText.setTag(sb);
                        profilePresenter.loadClasses(4, cachedValue, userId, sb);
                    }
                });
                // Each wheel listener rebuilds the title from the wheel that moved plus the other
                // two current selections, so the title always shows the full date being chosen.
                datePicker.setOnWheelListener(new DatePickerDialog.OnWheelListener() {
                    @Override
                    public void onYearWheeled(int index, String item) {
                        datePicker.setTitleText(item + "-"
                                + datePicker.getSelectedMonth() + "-"
                                + datePicker.getSelectedDay());
                    }

                    @Override
                    public void onMonthWheeled(int index, String item) {
                        datePicker.setTitleText(datePicker.getSelectedYear() + "-"
                                + item + "-"
                                + datePicker.getSelectedDay());
                    }

                    @Override
                    public void onDayWheeled(int index, String item) {
                        datePicker.setTitleText(datePicker.getSelectedYear() + "-"
                                + datePicker.getSelectedMonth() + "-"
                                + item);
                    }
                });
                datePicker.show();
                break;
            // Teachers get a popup listing each class with its code. Students go to
            // EditClassCodeActivity with their current code and from set to 2.
            case R.id.consClassCode:
            case R.id.tvClassCode:
                // 班级码
                if ("1".equals(isTeacher)) {
                    String className = userInfo.getClassStr();
                    String classCode = userInfo.getClassCode();
                    String schoolName = userInfo.getGrade();
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(className)) {
                        // Class names and codes are split on "," and paired by index, and the
                        // local named schoolName actually holds the grade. For example, classes
                        // "一班,二班", codes "A1,B2" and grade "高一" give "高一一班: A1" and "高一二班: B2" on
                        // separate lines. Nothing appears if the class list or grade is empty.
                        String[] classes = className.trim().split(",");
                        String[] codes = classCode.split(",");
                        if (!TextUtils.isEmpty(schoolName)) {
                            for (int i = 0; i < classes.length; i++) {
                                String clsName = classes[i];
                                String code = codes[i];
                                if (!TextUtils.isEmpty(clsName)) {
                                    sb.append(schoolName).append(clsName)
                                            .append(": ").append(code)
                                            .append("\n");
                                }
                            }
                            showPopup("班级码", sb.toString());
                        }
                    }
                } else {
                    String classCode = userInfo.getClassCode();
                    Intent intent = new Intent(context, EditClassCodeActivity.class);
                    intent.putExtra("ClassCode", classCode);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                break;
            // Only non-teachers can open the school editor, as type 6. The result comes back
            // through onEventBusData case 6.
            case R.id.consSchoolName:
            case R.id.tvSchoolName:
                if (!"1".equals(isTeacher)) {
                    // 学校
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", 6);
                    bundle.putString("Content", schoolNameText.getText().toString());
                    switchFragment(bundle, new ModifyInfoFragment(), R.id.rlContainer, true);
                }
                break;
            // The three fixed grades are 高一, 高二 and 高三. The chosen string becomes the grade row's
            // tag for showProgress case 7 and is sent with code 7.
            case R.id.consGradeName:
            case R.id.tvGradeName:
                // 学段
                if (!"1".equals(isTeacher)) {
                    final List<String> grades = new ArrayList<>();
                    grades.add("高一");
                    grades.add("高二");
                    grades.add("高三");
                    gradeDialog = (SelectItemDialog) showSelectDialog(grades);
                    gradeDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int pos) {
                            gradeHint.setTag(grades.get(pos));
                            profilePresenter.loadTeachers(7, cachedValue, userId,
                                    grades.get(pos));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            // Builds 50 options from toChineseNumber(i) plus "班", for i from 1 to 50. The chosen
            // string becomes the class row's tag for showProgress case 8 and is sent with code 8.
            case R.id.consClassName:
            case R.id.tvClassName:
                if (!"1".equals(isTeacher)) {
                    // 班号
                    final List<String> classNames = new ArrayList<>();
                    for (int i = 1; i <= 50; i++) {
                        classNames.add(TextFormatUtils.toChineseNumber(i).concat("班"));
                    }
                    classNameDialog = (SelectItemDialog) showSelectDialog(classNames);
                    classNameDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int pos) {
                            classNameHint.setTag(classNames.get(pos));
                            profilePresenter.loadSchoolInfo(8, cachedValue, userId,
                                    classNames.get(pos));
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            // Opens ModifyInfoFragment as type 9 with the stored mobile number, so userInfo must
            // already be loaded.
            case R.id.consChangePWD:
                // 修改密码
                Bundle pwdBundle = new Bundle();
                pwdBundle.putInt("Type", 9);
                pwdBundle.putString("Mobile", userInfo.getMobile());
                switchFragment(pwdBundle, new ModifyInfoFragment(), R.id.rlContainer, true);
                break;
            // Only reports "already bound" when a number is shown; an empty phone row does nothing
            // on tap.
            case R.id.consPhone:
            case R.id.tvPhone:
                // 手机号码
                if (!TextUtils.isEmpty(genderHint.getText().toString())) {
                    showMessage((StateValue) null, "手机号码已绑定");
                }
                break;
            // Goes through onBackPressed so an open edit fragment is popped rather than the
            // activity finishing.
            case R.id.cons_toolbar_Back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Applies edits posted as EventBusDateSource on the main thread. Types 2 and 6 set the name
     * and school and ignore empty strings. Type 5 carries a class code plus school, grade and
     * class in its params, and all four are applied whenever the code is non-empty, even if the
     * other three are empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusData(EventBusDateSource event) {
        switch (event.getType()) {
            case 2:
                String name = event.getSourceStr();
                if (!TextUtils.isEmpty(name)) {
                    nameText.setText(name);
                }
                break;
            case 6:
                String school = event.getSourceStr();
                if (!TextUtils.isEmpty(school)) {
                    schoolNameText.setText(school);
                }
                break;
            case 5:
                String classCode = event.getSourceStr();
                String schoolName = event.getParam();
                String grade = event.getParam1();
                String className = event.getParam2();
                if (!TextUtils.isEmpty(classCode)) {
                    classCodeText.setText(classCode);
                    schoolNameText.setText(schoolName);
                    gradeHint.setText(grade);
                    classNameHint.setText(className);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With RESULT_OK, a gallery pick is copied, checked and cropped. A capture is cropped. A crop
     * is compressed, checked and uploaded with code 1. The two settings codes continue the
     * permission flow. The same settings checks also run without RESULT_OK, so leaving the
     * settings screen by pressing back still continues the flow.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "requestCode" + ":" + requestCode + "-----" + "resultCode" + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    if (data != null) {
                        // Each crop gets a new random file name, and missing parent folders are
                        // created first.
                        cropPhotoFile = new File(AppDirs.imageDir + "/"
                                + UUID.randomUUID().toString() + ".jpeg");
                        if (!cropPhotoFile.getParentFile().exists()) {
                            cropPhotoFile.getParentFile().mkdirs();
                        }
                        cropUri = Uri.fromFile(cropPhotoFile);
                        // 拷贝选择的文件到临时目录
                        tempPhotoFile = new File(AppDirs.imageDir + "/"
                                + UUID.randomUUID().toString() + ".jpeg");
                        // The picked content Uri is copied into a local file so the crop source is
                        // a file this app owns. If the copy produced no file, an "image not found"
                        // message is shown.
                        TextFileHelper.copyUriToFile(MineInfoEditActivity.this,
                                data.getData(), tempPhotoFile.getPath());
                        if (!tempPhotoFile.exists()) {
                            showMessage((StateValue) null, "图片不存在！");
                        } else {
                            // A file that is not a readable image stops the flow here with a
                            // "please pick again" message, before any crop starts.
                            boolean valid = BitmapUtils.isValidImage(tempPhotoFile.getPath());
                            if (!valid) {
                                showMessage((StateValue) null, "非法图片，请重新选择！");
                                return;
                            }
                            // From Android N the crop source is shared through the app's
                            // FileProvider content Uri, and before N as a plain file Uri. The crop
                            // output stays the file Uri cropUri.
                            ImagePickUtils.cropImage(MineInfoEditActivity.this,
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                            FileProvider.getUriForFile(AndroidUtils.getAppContext(),
                                                    "com.gardavio.eng100.listening", tempPhotoFile) :
                                            Uri.fromFile(tempPhotoFile),
                                    cropUri, 1, 1,
                                    CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_IMAGE);
                        }
                    }
                    break;
                case REQUEST_CAPTURE_IMAGE:
                    // captureUri already points at photoFile, so the fresh crop file is the only
                    // new path needed.
                    cropPhotoFile = new File(AppDirs.imageDir + "/"
                            + UUID.randomUUID().toString() + ".jpeg");
                    if (!cropPhotoFile.getParentFile().exists()) {
                        cropPhotoFile.getParentFile().mkdirs();
                    }
                    cropUri = Uri.fromFile(cropPhotoFile);

                    ImagePickUtils.cropImage(MineInfoEditActivity.this,
                            captureUri, cropUri, 1, 1,
                            CROP_WIDTH, CROP_HEIGHT, REQUEST_CROP_IMAGE);
                    break;
                case REQUEST_CROP_IMAGE:
                    // The temp copy exists only when the image came from the gallery, hence the
                    // null check.
                    if (tempPhotoFile != null) {
                        FileHelper.deletePath(tempPhotoFile.getPath());
                    }

                    // Compresses the crop into photoFile, overwriting the capture at that path.
                    // The result is checked before uploading with code 1, and showProgress case 1
                    // then installs it as the avatar.
                    BitmapUtils.compressImage(cropPhotoFile.getPath(),
                            photoFile.getPath());
                    if (!photoFile.exists()) {
                        showMessage((StateValue) null, "图片不存在！");
                    } else {
                        boolean valid = BitmapUtils.isValidImage(photoFile.getPath());
                        if (!valid) {
                            showMessage((StateValue) null, "非法图片，请重新选择！");
                            return;
                        }
                        profilePresenter.uploadAvatar(1,
                                cachedValue, userId, photoFile);
                    }
                    break;
                // Return from the all-files settings screen opened by openCamera's dialog. If
                // access is now granted the camera permission is requested; otherwise the
                // explanation dialog is shown.
                case REQUEST_MANAGE_STORAGE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            ActivityCompat.requestPermissions(
                                    MineInfoEditActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                        } else {
                            PermissionUtils.showPermissionBehindDialog(
                                    activity,
                                    PermissionUtils.storageCameraPrompt);
                        }
                    }
                    break;
                // Return from the settings screen opened by openAlbum's dialog. The picker opens
                // only if all-files access is now granted.
                case REQUEST_STORAGE_SETTINGS:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (Environment.isExternalStorageManager()) {
                            ImagePickUtils.pickImage(MineInfoEditActivity.this, REQUEST_PICK_IMAGE);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (requestCode == REQUEST_STORAGE_SETTINGS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        ImagePickUtils.pickImage(MineInfoEditActivity.this, REQUEST_PICK_IMAGE);
                    }
                }
            } else if (requestCode == REQUEST_MANAGE_STORAGE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        ActivityCompat.requestPermissions(
                                MineInfoEditActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    } else {
                        PermissionUtils.showPermissionBehindDialog(
                                activity,
                                PermissionUtils.storageCameraPrompt);
                    }
                }
            }
        }
    }

    /**
     * Passes the items under "Items" and adds the dialog tagged with its class name. The cast
     * means callers must pass an ArrayList, which every call here does. The same instance is
     * returned so the caller can attach its listener.
     */
    private BaseDialogFragment showSelectDialog(List<String> items) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        SelectItemDialog dialog = new SelectItemDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("Items", (ArrayList<String>) items);
        dialog.setArguments(bundle);
        transaction.add(dialog,
                dialog.getClass().getName());
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    /**
     * The current fragment gets the first chance to consume back. With an empty back stack, an
     * EventBusType.LGOIN event is posted before the activity closes. Otherwise a
     * ShowHideKeyBordEvent(true) is posted and the top edit fragment is popped.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment.interceptBackPressed()) {
                return;
            }
        }
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            org.greenrobot.eventbus.EventBus.getDefault()
                    .post(EventBusType.LGOIN);
            super.onBackPressed();
        } else {
            org.greenrobot.eventbus.EventBus.getDefault()
                    .post(new ShowHideKeyBordEvent(true));
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_info_edit;
    }

    /**
     * Loading, retry and other presenter hooks below are left empty on this screen.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onRetry() {
    }

    /**
     * Success callback from ProfilePresenter, keyed by the code given with each request. Cases 3,
     * 4, 7 and 8 read back the tag their dialog stored and save it through LocalDataUpdater.
     */
    @Override
    public void showProgress(int type) {
        LocalDataUpdater dataUpdater = new LocalDataUpdater(AndroidUtils.getAppContext());
        switch (type) {
            // After an upload, the old avatar is deleted if it lies under the app root. The user's
            // header file is then replaced with a copy of photoFile, both working files are
            // deleted, the new path is saved and the view is decoded from it. The finally block
            // writes a new signature even if a step throws.
            case 1:
                try {
                    LevelLogger.info("头像更新成功----------");
                    //  删除原头像
                    LocalDbDao dbDao = new LocalDbDao(AndroidUtils.getAppContext());
                    UserInfo menber = dbDao.getStudentByUserCode(cachedValue);
                    String headPicPath = menber.getHeadPic();
                    if (headPicPath != null && headPicPath.contains(AppDirs.appRootDir)) {
                        FileHelper.deleteFile(headPicPath);
                        LevelLogger.info("删除头像：" + headPicPath);
                    }

                    String headerPath = AppUtils.getUserHeaderPath(cachedValue);
                    FileHelper.deleteFile(headerPath);
                    File headFile = new File(headerPath);
                    FileHelper.copyFile(photoFile, headFile);
                    FileHelper.deleteFile(photoFile.getPath());
                    FileHelper.deleteFile(cropPhotoFile.getPath());

                    dataUpdater.setHeadPic(cachedValue, headerPath);
                    if (headerImage != null) {
                        headerImage.setImageBitmap(BitmapFactory.decodeFile(headFile.getPath()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    SpUtils.put(PrefKeys.cacheName, PrefKeys.userHeaderSignature,
                            TextFormatUtils.generateUuid());
                }
                break;
            case 3:
                // The tag holds the Integer index from the gender dialog. It is saved as a string
                // and displayed with the same 0-means-女生 rule.
                int genderType = (int) genderText.getTag();
                dataUpdater.setGender(cachedValue, genderType + "");
                if (genderType == 0) {
                    genderText.setText("女生");
                } else {
                    genderText.setText("男生");
                }
                break;
            // The tag holds the picker's year-month-day string. An empty value is not stored, and
            // the constellation is appended after the date, e.g. month 3 and day 21 from
            // "2008-3-21".
            case 4:
                String birthday = (String) birthText.getTag();
                if (!TextUtils.isEmpty(birthday)) {
                    dataUpdater.setBirthday(cachedValue, birthday);
                }
                birthText.setText(birthday);
                String[] split = birthday.split("-");
                String constellation = TextFormatUtils.getConstellation(Integer.valueOf(split[1]), Integer.valueOf(split[2]));
                birthText.append(" ".concat(constellation));
                break;
            // Saves the grade tag when non-empty, then shows it.
            case 7:
                String gradeName = (String) gradeHint.getTag();
                if (!TextUtils.isEmpty(gradeName)) {
                    dataUpdater.setGrade(cachedValue, gradeName);
                }
                gradeHint.setText(gradeName);
                break;
            // Saves the class tag when non-empty, then shows it.
            case 8:
                String className = (String) classNameHint.getTag();
                if (!TextUtils.isEmpty(className)) {
                    dataUpdater.setClassStr(cachedValue, className);
                }
                classNameHint.setText(className);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the presenter's message as-is; the code is not used here.
     */
    @Override
    public void showProgressMessage(int code, String message) {
        showMessage((StateValue) null, message);
    }

    @Override
    public void showShareDialog(String shareUrl, String shareTitle,
                                String shareDesc, String shareIconUrl) {
    }

    @Override
    public void showDialog(String caption, String content, String warn) {
    }

    @Override
    public void showNotice(String message) {
    }

    @Override
    public void showWarning(String warning) {
    }

    /**
     * Fills title and content only when non-empty and wires the copy button. The first call
     * creates a 246 by 132 dp window centred on the container. Later calls dismiss the window if
     * it is showing and show it again otherwise.
     */
    private void showPopup(String title, String classes) {
        final View headerView = LayoutInflater.from(
                AndroidUtils.getAppContext())
                .inflate(R.layout.popup_mine_info, null);
        final TextView contentView =
                headerView.findViewById(R.id.tvPopupContent);
        TextView titleView =
                headerView.findViewById(R.id.tvPopupTitle);
        TextView actionCopy =
                headerView.findViewById(R.id.tvActionCopy);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(classes)) {
            contentView.setText(classes);
        }

        // 设置按钮监听
        actionCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String classCode = null;
                ClipboardManager cmb = (ClipboardManager) context.
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    classCode = contentView.getText().toString();
                    if (!TextUtils.isEmpty(classCode)) {
                        cmb.setText(classCode.trim());
                        showMessage((StateValue) null, "复制成功！");
                    }
                }
            }
        });
        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                    headerView,
                    AndroidUtils.dpToPx(246),
                    AndroidUtils.dpToPx(132));
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);
            // Being outside-touchable and focusable and having a background lets a tap outside or
            // the back key dismiss the window.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.shape_corner_all);
            popupWindow.setBackgroundDrawable(drawable);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    getWindow().setAttributes(lp);
                }
            });
            popupWindow.showAtLocation(container, Gravity.CENTER,
                    0, 0);
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);
            popupWindow.showAtLocation(container,
                    Gravity.CENTER, 0, 0);
        }
    }

    /**
     * From Android R, capture needs all-files access plus the camera permission; otherwise a
     * dialog explains why. Its tap opens the all-files settings screen if that access is missing,
     * or requests the camera permission if it is present. Below R, camera, read and write
     * permissions are all required, and the dialog's tap requests all three.
     */
    private void openCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager() &&
                    ContextCompat.checkSelfPermission(AndroidUtils.getAppContext(),
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                // On R and above the FileProvider Uri always replaces the file Uri. Its authority
                // string has to match the provider declared for this app.
                captureUri = Uri.fromFile(photoFile);
                captureUri = FileProvider.getUriForFile(AndroidUtils.getAppContext(),
                        "com.gardavio.eng100.listening", photoFile);
                ImagePickUtils.captureImage(MineInfoEditActivity.this, captureUri, REQUEST_CAPTURE_IMAGE);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                PermissionsDialog dialog = new PermissionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相机设置头像功能\"" +
                        "需要您通过存储权限和相机权限才能正常使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();
                dialog.setOnActionEventListener(new TapListener() {
                    @Override
                    public void onTap() {
                        if (!Environment.isExternalStorageManager()) {
                            ImagePickUtils.openSettingsForResult(
                                    MineInfoEditActivity.this, REQUEST_MANAGE_STORAGE);
                        } else {
                            ActivityCompat.requestPermissions(
                                    MineInfoEditActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CAMERA_PERMISSION);
                        }
                    }
                });
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    AndroidUtils.getAppContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            AndroidUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            AndroidUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                // 相机+读取存储+存储权限获取成功！
                captureUri = Uri.fromFile(photoFile);
                // Below Android N the camera gets a plain file Uri. From N it gets the
                // FileProvider content Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    captureUri = FileProvider.getUriForFile(AndroidUtils.getAppContext(),
                            "com.gardavio.eng100.listening", photoFile);
                }
                ImagePickUtils.captureImage(MineInfoEditActivity.this, captureUri, REQUEST_CAPTURE_IMAGE);

            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                PermissionsDialog dialog = new PermissionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相机设置头像功能\"" +
                        "需要您通过存储权限和相机权限才能正常使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();
                dialog.setOnActionEventListener(new TapListener() {
                    @Override
                    public void onTap() {
                        ActivityCompat.requestPermissions(MineInfoEditActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_CAMERA_PERMISSION);
                    }
                });
            }
        }
    }

    /**
     * For the camera code on R and above, the live camera and all-files state is checked instead
     * of grantResults; capture starts only if both are granted. Below R the first result must be
     * granted and then camera and read storage must both hold. Every other outcome shows the
     * storage-camera prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (ContextCompat.checkSelfPermission(
                            AndroidUtils.getAppContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // 相机权限获取失败
                        PermissionUtils.showPermissionBehindDialog(activity,
                                PermissionUtils.storageCameraPrompt);
                    } else if (Environment.isExternalStorageManager()) {
                        captureUri = Uri.fromFile(photoFile);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            captureUri = FileProvider.getUriForFile(AndroidUtils.getAppContext(),
                                    "com.gardavio.eng100.listening", photoFile);
                        }
                        ImagePickUtils.captureImage(MineInfoEditActivity.this, captureUri, REQUEST_CAPTURE_IMAGE);
                    } else {
                        PermissionUtils.showPermissionBehindDialog(activity,
                                PermissionUtils.storageCameraPrompt);
                    }
                } else {
                    // grantResults[0] is the camera entry, because the camera permission is listed
                    // first in the request made by openCamera.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        if (ContextCompat.checkSelfPermission(
                                AndroidUtils.getAppContext(), Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(
                                        AndroidUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                            // 相机+读取存储权限获取成功！
                            captureUri = Uri.fromFile(photoFile);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                captureUri = FileProvider.getUriForFile(AndroidUtils.getAppContext(),
                                        "com.gardavio.eng100.listening", photoFile);
                            }
                            ImagePickUtils.captureImage(MineInfoEditActivity.this, captureUri, REQUEST_CAPTURE_IMAGE);
                        } else {
                            if (ContextCompat.checkSelfPermission(
                                    AndroidUtils.getAppContext(), Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                PermissionUtils.showPermissionBehindDialog(activity,
                                        PermissionUtils.storageCameraPrompt);
                            } else {
                                PermissionUtils.showPermissionBehindDialog(activity,
                                        PermissionUtils.storageCameraPrompt);
                            }
                        }

                    } else {
                        PermissionUtils.showPermissionBehindDialog(activity,
                                PermissionUtils.storageCameraPrompt);
                    }
                }
                break;
            // A gallery pick starts only when the first result is granted and both read and write
            // storage are granted. Otherwise the storage prompt is shown.
            case REQUEST_STORAGE_PERMISSION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(
                            AndroidUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    AndroidUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                        // 存储权限获取成功！
                        ImagePickUtils.pickImage(MineInfoEditActivity.this, REQUEST_PICK_IMAGE);
                    } else {
                        // 存储权限获取失败或取消了！
                        PermissionUtils.showPermissionBehindDialog(activity,
                                PermissionUtils.storagePrompt);
                    }
                } else {
                    // 存储权限获取失败或取消了！
                    PermissionUtils.showPermissionBehindDialog(activity,
                            PermissionUtils.storagePrompt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * From Android R the gallery needs all-files access, and the dialog's tap opens the settings
     * screen with REQUEST_STORAGE_SETTINGS. Below R it needs read and write storage, and the
     * dialog's tap requests both.
     */
    private void openAlbum() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                ImagePickUtils.pickImage(MineInfoEditActivity.this, REQUEST_PICK_IMAGE);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                PermissionsDialog dialog = new PermissionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相册设置头像功能\"需要您同意" +
                        "存储权限才能使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();
                dialog.setOnActionEventListener(new TapListener() {
                    @Override
                    public void onTap() {
                        ImagePickUtils.openSettingsForResult(
                                MineInfoEditActivity.this, REQUEST_STORAGE_SETTINGS);
                    }
                });
            }
        } else {
            if (ContextCompat.checkSelfPermission(
                    AndroidUtils.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                            AndroidUtils.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                ImagePickUtils.pickImage(MineInfoEditActivity.this, REQUEST_PICK_IMAGE);
            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                PermissionsDialog dialog = new PermissionsDialog();
                Bundle bundle = new Bundle();
                bundle.putString("Content", "听力百分百\"相册设置头像功能\"需要您同意" +
                        "存储权限才能使用。");
                dialog.setArguments(bundle);
                transaction.add(dialog, "permissionsDialog");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.commitAllowingStateLoss();
                dialog.setOnActionEventListener(new TapListener() {
                    @Override
                    public void onTap() {
                        ActivityCompat.requestPermissions(MineInfoEditActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
                    }
                });
            }
        }
    }

    /**
     * Entry point for fetched user data. It stores the user before filling the rows, since
     * fillUserInfo reads the field.
     */
    @Override
    public void showUser(UserInfo user) {
        this.userInfo = user;
        this.fillUserInfo();
    }

    @Override
    public void showSubmitError(String error) {

    }

    /**
     * Dismisses and releases the date picker, if one was opened, before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (datePicker != null) {
            datePicker.dismiss();
            datePicker.release();
        }
        super.onDestroy();
    }
}
