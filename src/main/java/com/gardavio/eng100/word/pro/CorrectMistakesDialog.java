/*
 * Shows a dialog where the user picks one of eight mistake options, types a description of up to
 * 200 characters, and submits both to the MistakeSubmitListener given at construction. initView
 * sets up the window, binds the views, sends clicks on the eight option rows and the two buttons
 * to onClick, and adds a watcher that keeps the counter current and trims text past 200
 * characters. onClick keeps selectedIndex and mistakeType in step with the highlighted option, so
 * only one option is chosen at a time, and a second tap on the same option clears it. Submit calls
 * the listener only when an option is chosen and the text is not empty. Cancel, submit and onStop
 * each hide the soft keyboard.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;

/**
 * Option state lives in selectedIndex and mistakeType, and the text lives in inputEdit. The eight
 * RoundTextViews only show which option is chosen, because clicks arrive from the llAction layouts
 * and not from them.
 */
public class CorrectMistakesDialog extends BaseDialog {

    /**
     * This is the label passed to the listener as the type. It is empty when the selection is
     * cleared, choices 1 to 4 assign their labels, and choices 5 to 8 set it empty.
     */
    private String mistakeType = "";
    /**
     * A value of -1 means no option is chosen, and 1 to 8 name the highlighted llAction row. While
     * it is negative, submit shows promptText instead of calling the listener.
     */
    private int selectedIndex = -1;//1:单词拼写错误；2：发音音标错误；3：词性释义有误；4：其他问题
    /**
     * Holds the description that is sent as msg. Its watcher keeps the text at 200 characters or
     * fewer.
     */
    private EditText inputEdit;
    /**
     * Made visible only when submit is pressed with no option chosen. Choosing any option hides
     * it, and so does a submit made with an option chosen.
     */
    private TextView promptText;
    /**
     * Shows the current length against the 200 limit, for example "37/200", and is refreshed after
     * every edit.
     */
    private TextView limitText;
    /**
     * The eight option views only display state: chosen is the app_main_20cb89 background with
     * white text, and unchosen is the grey list-line background with 333 text. The cancel and
     * submit buttons get this dialog as their click listener.
     */
    private RoundTextView action1Button, action2Button, action3Button, action4Button, action5Button, action6Button, action7Button, action8Button, cancelButton, submitButton;
    /**
     * It is called only from a successful submit, never on cancel. It is used without a null
     * check, so callers must pass a listener.
     */
    private MistakeSubmitListener listener;

    /**
     * Only stores the listener. The view fields are assigned later, in initView.
     */
    public CorrectMistakesDialog(Context context, MistakeSubmitListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected int getLayoutId() {
        // The layout that holds every id initView looks up, such as editCorrectMistake, tvPrompt,
        // tvAction1 to tvAction8, btnCancel and btnPrompt.
        return R.layout.dialog_correct_mistake;
    }

    @Override
    public WeakViewPresenter createPresenter() {
        // No presenter is used: all the work here is local view state plus one listener call.
        return null;
    }

    @Override
    protected void initView() {
        // The back key can still close the dialog but a tap outside it cannot; when the dialog
        // does close, onStop hides the keyboard.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Sets full width and content height on the window's attribute object, then centers the
        // window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable built with no argument is transparent, so only the layout's own shapes
        // are drawn.
        window.setBackgroundDrawable(new ColorDrawable());
        // The window's enter and exit animations come from the Dialog_Bottom_Animator style.
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);
        inputEdit = findViewById(R.id.editCorrectMistake);
        promptText = findViewById(R.id.tvPrompt);
        // These views are kept so onClick can repaint them, through getDelegate for the rounded
        // background and setTextColor for the text.
        action1Button = findViewById(R.id.tvAction1);
        action2Button = findViewById(R.id.tvAction2);
        action3Button = findViewById(R.id.tvAction3);
        action4Button = findViewById(R.id.tvAction4);
        action5Button = findViewById(R.id.tvAction5);
        action6Button = findViewById(R.id.tvAction6);
        action7Button = findViewById(R.id.tvAction7);
        action8Button = findViewById(R.id.tvAction8);
        cancelButton = findViewById(R.id.btnCancel);
        submitButton = findViewById(R.id.btnPrompt);
        // Cancel and submit share onClick with the option rows, and onClick tells them apart by
        // view id.
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        LinearLayout
                llActionRow1 = findViewById(R.id.llActionRow1),
                llActionRow2 = findViewById(R.id.llActionRow2),
                llAction1 = findViewById(R.id.llAction1),
                llAction2 = findViewById(R.id.llAction2),
                llAction3 = findViewById(R.id.llAction3),
                llAction4 = findViewById(R.id.llAction4),
                llAction5 = findViewById(R.id.llAction5),
                llAction6 = findViewById(R.id.llAction6),
                llAction7 = findViewById(R.id.llAction7),
                llAction8 = findViewById(R.id.llAction8);
        // Clicks are registered on the llAction containers, so onClick compares against llAction
        // ids and not tvAction ids.
        llAction1.setOnClickListener(this);
        llAction2.setOnClickListener(this);
        llAction3.setOnClickListener(this);
        llAction4.setOnClickListener(this);
        llAction5.setOnClickListener(this);
        llAction6.setOnClickListener(this);
        llAction7.setOnClickListener(this);
        llAction8.setOnClickListener(this);
        limitText = findViewById(R.id.tvLimitText);
        // Starts the counter at zero, matching the 200 limit that the watcher enforces.
        limitText.setText("0/" + 200);
        // The watcher runs after every change, including pastes and the changes made by its own
        // trimming.
        inputEdit.addTextChangedListener(new TextWatcher() {
            // Holds the last text passed to onTextChanged. afterTextChanged reads its length to
            // decide whether to trim.
            private CharSequence cs;
            // Cursor bounds captured after each change. The trim uses them to cut the characters
            // that sit just before the cursor.
            private int selectionStart;
            private int selectionEnd;

            // Nothing is needed before a change; only the text after it matters.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stores the whole text and not just the inserted part, because the length check
                // needs the total.
                cs = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter is updated before trimming, so for a moment it can exceed the limit.
                // The re-entry caused by the delete then rewrites it, for example from 203/200 to
                // 200/200.
                limitText.setText(editable.length() + "/" + 200);
                // Read before the length check because the delete range below is built from them.
                selectionStart = inputEdit.getSelectionStart();
                selectionEnd = inputEdit.getSelectionEnd();
                // cs is always set by onTextChanged before this runs, so it holds the same text as
                // editable. One delete removes all the characters over 200, just before the
                // cursor. For example, pasting until the text is 203 characters long with the
                // cursor at 120 removes characters 117 to 119, leaving 200 and the cursor at 117.
                if (cs.length() > 200) {
                    //超过200字，删除光标前多出的字
                    editable.delete(selectionStart - (cs.length() - 200), selectionEnd);
                    // the delete re-enters this watcher, which refreshes selectionEnd to the new cursor
                    int tempSelection = selectionEnd;
                    // Putting the trimmed editable back into the field can move the cursor. That
                    // is why its position was saved just above and is set again just below.
                    inputEdit.setText(editable);
                    //固定住光标左侧位置
                    inputEdit.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Nothing is loaded here. All state starts from the field values and initView, and it changes
     * only through onClick.
     */
    @Override
    protected void initData() {
    }

    /**
     * Handles every click in the dialog by view id. The eight option rows toggle the single
     * selection, cancel closes the dialog, and submit checks the selection and the text before
     * calling the listener.
     */
    @Override
    public void onClick(View v) {
        // BaseDialog receives the click before the id checks below.
        super.onClick(v);
        int vId = v.getId();
        // Option 1: a second tap on the chosen row clears selectedIndex and mistakeType and greys
        // the row. Otherwise the row becomes the choice and the missing-option prompt hides. For
        // example, with 3 chosen, tapping row 1 sets selectedIndex to 1 and mistakeType to "单词拼写",
        // and the reset below greys row 3.
        if (vId == R.id.llAction1) {
            if (selectedIndex == 1) {
                selectedIndex = -1;
                mistakeType = "";
                action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action1Button.setTextColor(AndroidUtils.getColor(R.color.white));
                selectedIndex = 1;
                mistakeType = "单词拼写";
                promptText.setVisibility(View.INVISIBLE);
            }
            // The other seven rows are repainted as unchosen whichever way the toggle went, so at
            // most one option ever shows as chosen.
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction2) {
            if (selectedIndex == 2) {
                selectedIndex = -1;
                mistakeType = "";
                action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 2;
                mistakeType = "发音音标";
                action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action2Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            // The same reset of the other seven rows as in option 1.
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction3) {
            if (selectedIndex == 3) {
                selectedIndex = -1;
                mistakeType = "";
                action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 3;
                mistakeType = "词性释义";
                action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action3Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction4) {
            if (selectedIndex == 4) {
                selectedIndex = -1;
                mistakeType = "";
                action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 4;
                mistakeType = "其他问题";
                action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action4Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));

        } else if (vId == R.id.llAction5) {
            // Options 5 to 8 have no label of their own: selecting one sets mistakeType empty, so
            // the label of an option picked before is not sent.
            if (selectedIndex == 5) {
                // Clearing option 5 leaves mistakeType alone. It is already empty, because
                // choosing 5 set it so and nothing else changes it while 5 stays chosen.
                selectedIndex = -1;
                action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 5;
                mistakeType = "";
                action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action5Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction6) {
            // Options 6, 7 and 8 repeat option 5: being chosen means selectedIndex is set to the
            // row number and mistakeType is empty.
            if (selectedIndex == 6) {
                selectedIndex = -1;
                action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 6;
                mistakeType = "";
                action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action6Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction7) {
            // Same toggle as options 5 and 6, for row 7.
            if (selectedIndex == 7) {
                selectedIndex = -1;
                action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 7;
                mistakeType = "";
                action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action7Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.llAction8) {
            // Same toggle for row 8, the last option row.
            if (selectedIndex == 8) {
                selectedIndex = -1;
                action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
                action8Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            } else {
                selectedIndex = 8;
                mistakeType = "";
                action8Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.app_main_20cb89));
                action8Button.setTextColor(AndroidUtils.getColor(R.color.white));
                promptText.setVisibility(View.INVISIBLE);
            }
            action1Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action1Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action2Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action2Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action3Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action3Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action4Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action4Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action5Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action5Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action6Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action6Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
            action7Button.getDelegate().setBackgroundColor(AndroidUtils.getColor(R.color.item_list_line_color_daylight));
            action7Button.setTextColor(AndroidUtils.getColor(R.color.text_color_333));
        } else if (vId == R.id.btnCancel) {
            if (inputEdit != null) {
                KeyboardUtils.hideSoftInput(this.getContext(), inputEdit);
            }
            this.dismiss();
        } else if (vId == R.id.btnPrompt) {
            if (inputEdit != null) {
                KeyboardUtils.hideSoftInput(this.getContext(), inputEdit);
            }
            // Read before the checks. The watcher has already capped it at 200 characters.
            String content = inputEdit.getText().toString();
            // The option is checked before the text, so when neither is given only the prompt
            // shows and no toast appears.
            if (selectedIndex < 0) {
                promptText.setVisibility(View.VISIBLE);
            } else {
                promptText.setVisibility(View.INVISIBLE);
                // TextUtils.isEmpty is false for whitespace, so a description made only of spaces
                // passes this check.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast("请输入错误信息！");
                } else {
                    // Sends the label, or an empty string for options 5 to 8, together with the
                    // text. The dialog is not dismissed here, and the selection and text stay as
                    // they are.
                    listener.submit(mistakeType, content);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Runs whenever the dialog stops, including a back-key cancel that skips btnCancel, so the
        // keyboard is hidden on that path as well.
        super.onStop();
        // inputEdit is still null if initView has not run, and this check skips the keyboard call
        // in that case.
        if (inputEdit != null) {
            KeyboardUtils.hideSoftInput(this.getContext(), inputEdit);
        }
    }

    /**
     * Package-private, so only code in this package can implement it. type is one of the four
     * labels or empty, and msg is the non-empty description, which the watcher trims to 200
     * characters.
     */
    interface MistakeSubmitListener {
        void submit(String type, String msg);
    }
}
