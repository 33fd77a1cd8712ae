/*
 * Modal agreement prompt built on BaseDialogFragment. createDialog builds a centred window that
 * outside touches cannot close. initViews binds the title, the content and the two buttons, and
 * initData fills them from the "Title" and "Content" arguments. Content is parsed as HTML, then
 * linkifyText swaps each link for a LinkSpan that opens LoadWebActivity. All keys are swallowed.
 * The buttons only forward to the ActionListener (No to onSecondary, Yes to onPrimary), and
 * nothing in this class dismisses the dialog.
 */
package com.gardavio.eng100.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardavio.eng100.base.R;
import com.gardavio.eng100.base.ui.event.ActionListener;
import com.gardavio.eng100.base.ui.web.LoadWebActivity;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.view.HtmlTagHandler;

/**
 * 协议提示 dialog
 *
 */

public class AgreementPromptDialog extends BaseDialogFragment{

    TextView titleView;
    TextView contentView;
    TextView noButton;
    TextView yesButton;
    private ActionListener actionListener;

    /**
     * The lookups depend on createDialog having set dialog_agreement_prompt as the content. Clicks
     * on both buttons are routed to this fragment's onClick.
     */
    @Override
    protected void initViews(Dialog dialog) {
        titleView = (TextView)dialog.findViewById(R.id.tvDialogTitle);
        contentView = (TextView)dialog.findViewById(R.id.tvDialogContent);
        noButton = (TextView)dialog.findViewById(R.id.tvActionNo);
        yesButton = (TextView)dialog.findViewById(R.id.tvActionYes);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(context, R.style.BackWindowDialog_style);
        // A default ColorDrawable is transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_agreement_prompt);
        //点击外部,dialog不消失
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.windowAnimations = R.style.Dialog_Bottom_Animator;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        return dialog;
    }

    @Override
    protected void onDialogShow() {

    }

    @Override
    protected void onDialogDismiss() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing arguments, or an empty Title or Content, leave the layout's default text in
        // place.
        Bundle bundle = getArguments();
        if (bundle!=null) {
            String title = bundle.getString("Title");
            String content = bundle.getString("Content");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(Html.fromHtml(content, null, new HtmlTagHandler(getContext(), contentView.getTextColors())));
                linkifyText(getContext(), contentView);
            }
        }
        // 屏蔽所有按键,包括返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes every key, Back included. Together with
                // setCanceledOnTouchOutside(false), this leaves the buttons' listener as the
                // user's way out.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches only notify the listener; the dialog stays open unless the listener closes
        // it.
        if (id == R.id.tvActionNo) {
            if (actionListener!= null) {
                actionListener.onSecondary();
            }
        } else if (id == R.id.tvActionYes) {
            if (actionListener!= null) {
                actionListener.onPrimary();
            }
        }
    }

    /**
     * Rebuilds the text so each link opens the in-app browser. It copies the text, clears every
     * span (Html styling too), then adds a LinkSpan and an app_main_color span over each former
     * URLSpan range. For example, with "Read <a href='x'>Terms</a>", "Terms" gets a LinkSpan for
     * url x. Text that is not Spannable is left unchanged.
     */
    public static void linkifyText(Context mContext,final TextView messageText) {
        // Setting a movement method makes the TextView hold its text as a Spannable, which the
        // instanceof check below depends on.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = messageText.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Without clearing, the old URLSpans would stay and act on clicks alongside the new
            // LinkSpans.
            style.clearSpans();// should clear old spans
            // The copy has the same characters as sp, so offsets read from sp apply unchanged to
            // style.
            for (URLSpan urlSpan : urlSpans) {
                //替换点击事件
                style.setSpan(new LinkSpan(urlSpan.getURL(),mContext), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                style.setSpan(new ForegroundColorSpan(AndroidUtils.getColor(R.color.app_main_color)), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messageText.setText(style);
        }
    }

    /**
     * ClickableSpan that opens LoadWebActivity with this span's url and the selected text as the
     * title.
     */
    private static class LinkSpan extends ClickableSpan {
        private String url;
        private Context context;
        LinkSpan(String url,Context mContext) {
            this.context = mContext;
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            TextView mTextView = (TextView)widget;
            int selectionStart = mTextView.getSelectionStart();
            int selectionEnd = mTextView.getSelectionEnd();
            //防止 start、end 颠倒
            int start = Math.max(0, Math.min(selectionStart, selectionEnd));
            int end = Math.max(0, Math.max(selectionStart, selectionEnd));
            String title = mTextView.getText().subSequence(start, end).toString();
            //打开内置浏览器
            Intent intent=new Intent(context,LoadWebActivity.class);
            intent.putExtra("url",url);
            intent.putExtra("title",title);
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Drops the underline and skips the default link colour; colour comes only from the
            // ForegroundColorSpan added in linkifyText.
            ds.setUnderlineText(false);
        }
    }




    /**
     * With no listener, or a null one, both buttons do nothing.
     */
    public void setOnActionEventListener(ActionListener listener){
        this.actionListener = listener;
    }
}
