/*
 * Builds a modal dialog that lists one student's classes, one row per class, with the name on the
 * left and the code on the right. setUserId must store the user code before initView runs, because
 * initView sizes the window, wires the close button and then calls loadClassCodes, which looks the
 * student up in the local database. Tapping a row copies its name and code to the clipboard, and
 * each time the window gains focus its height is capped at half the screen.
 */
package com.gardavio.eng100.listening.pro.mine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.bean.UserInfo;
import com.gardavio.eng100.base.db.LocalDbDao;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.listening.R;

public class ClassCodeDialog extends BaseDialog {
    ImageView closeButton;
    LinearLayout classCodeContainer;
    private String userId;

    public ClassCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_class_code;
    }

    @Override
    protected void initView() {
        // Back presses and outside taps don't close the dialog, which leaves the close button
        // handled in onClick to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = AndroidUtils.getDimensionPixelSize(R.dimen.x250);
        layoutParams.height = AndroidUtils.getDimensionPixelSize(R.dimen.y480);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable built with no colour has colour 0, so the window background is
        // transparent and only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        closeButton = findViewById(R.id.imageClose);
        classCodeContainer = findViewById(R.id.llClassCodeContainer);
        closeButton.setOnClickListener(this);

        loadClassCodes();
    }

    // 加载学生所在班级
    private void loadClassCodes() {
        // 清空原有的数据
        classCodeContainer.removeAllViewsInLayout();

        // 获取班级代码
        LocalDbDao localDbDao = new LocalDbDao(AndroidUtils.getAppContext());
        UserInfo userInfo = localDbDao.getStudentByUserCode(userId);
        String classCodeData = userInfo.getClassCode();
        String classNameData = userInfo.getClassStr();

        // Rows are built only when both strings are non-empty; otherwise the container stays
        // empty. Each string loses one leading and one trailing separator before it is split.
        // Example: the class string "、Class1、Class2、" becomes "Class1、Class2" and the names
        // ["Class1","Class2"], and the code string ",A1,B2," becomes "A1,B2" and the codes
        // ["A1","B2"], so row 0 shows Class1 and A1.
        if (!TextUtils.isEmpty(classNameData) && !TextUtils.isEmpty(classCodeData)) {
            if (classNameData.startsWith("、")) {
                int position = classNameData.length();
                classNameData = classNameData.substring(1, position);
            }
            if (classCodeData.startsWith(",")) {
                int position = classCodeData.length();
                classCodeData = classCodeData.substring(1, position);
            }
            if (classNameData.endsWith("、")) {
                int position = classNameData.length();
                classNameData = classNameData.substring(0, position - 1);
            }
            if (classCodeData.endsWith(",")) {
                int position = classCodeData.length();
                classCodeData = classCodeData.substring(0, position - 1);
            }

            // Only the name string is trimmed before splitting, which removes outer whitespace but
            // not whitespace next to each 、.
            String[] names = classNameData.trim().split("、");
            // Names and codes pair by position. A name without a matching code gets an empty code;
            // extra codes are ignored.
            String[] codes = classCodeData.split(",");

            for (int i = 0; i < names.length; i++) {
                String name = names[i];
                String code = i < codes.length ? codes[i] : "";
                // Each row is a RelativeLayout that spans the container width (-1 is MATCH_PARENT)
                // with a fixed y35 height. Its two texts are WRAP_CONTENT (-2), one pinned left
                // and one right, and both are centred vertically.
                RelativeLayout rootView = new RelativeLayout(getContext());
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(-1, AndroidUtils.getDimensionPixelSize(R.dimen.y35));
                TextView classNameText = new TextView(getContext());
                TextView classCodeText = new TextView(getContext());
                // COMPLEX_UNIT_PX is used because getDimensionPixelSize already returns pixels.
                classNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                classNameText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));
                classCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AndroidUtils.getDimensionPixelSize(R.dimen.x13));
                classCodeText.setTextColor(AndroidUtils.getColor(R.color.text_black_color));

                RelativeLayout.LayoutParams classNameParams = new RelativeLayout.LayoutParams(-2, -2);
                classNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                classNameParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rootView.addView(classNameText, classNameParams);

                RelativeLayout.LayoutParams classCodeParams = new RelativeLayout.LayoutParams(-2, -2);
                classCodeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                classCodeParams.addRule(RelativeLayout.CENTER_VERTICAL);
                rootView.addView(classCodeText, classCodeParams);

                classNameText.setText(name);
                classCodeText.setText(code);

                rootView.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.drawable_ripple_white_bg));
                classCodeContainer.addView(rootView, itemLayoutParams);
                rootView.setPadding(AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0, AndroidUtils.getDimensionPixelSize(R.dimen.x20), 0);

                // 复制班级名称 班级代码
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboardManager = (ClipboardManager) getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);

                        // A row whose name or code is empty, such as a name with no paired code,
                        // copies nothing and shows no toast. Otherwise the copied text is the
                        // name, three spaces and the code, e.g. "Class1   A1", and trim strips
                        // only outer whitespace.
                        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
                            String copyText = name.concat("   ").concat(code);
                            if (clipboardManager != null) {
                                clipboardManager.setText(copyText.trim());
                            }
                            ToastUtils.showCenteredToast("复制成功！");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns this so the call can be chained after the constructor; it has to come before
     * initView, which reads userId.
     */
    public ClassCodeDialog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The height is checked on every focus gain rather than in initView, because it depends on
        // the decor view's current height.
        if (hasFocus) {
            adjustWindowHeight();
        }
    }

    // 窗口高度不超过屏幕高度的一半
    private void adjustWindowHeight() {
        Window window = getWindow();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        View rootView = window.getDecorView();
        // The cap is half the screen height, truncated to int. With heightPixels 1920 the limit is
        // 960, so a decor view 1000 px tall sets the window height to 960, while one 700 px tall
        // leaves the height as it was. setAttributes is applied in both cases.
        if (rootView.getHeight() >= (int) (displayMetrics.heightPixels * 0.5)) {
            attributes.height = (int) (displayMetrics.heightPixels * 0.5);
        }
        window.setAttributes(attributes);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close image has a branch here; row taps go to their own anonymous
            // listeners.
            case R.id.imageClose:
                this.dismiss();
                break;
        }
    }

    @Override
    public WeakViewPresenter getPresenter() {
        return null;
    }
}
