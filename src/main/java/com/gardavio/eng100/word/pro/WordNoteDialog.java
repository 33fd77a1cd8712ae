/*
 * Dialog for writing a word note of at most 300 characters, with a live "length/300" counter. The
 * text set by setInitialText prefills the editor when initView runs, so it must be set before the
 * views are built. Confirming with empty text shows a toast; otherwise the noteId and text go to
 * NoteSaveListener and the dialog stays open. Cancel hides the keyboard and dismisses the dialog.
 */
package com.gardavio.eng100.word.pro;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.word.R;

public class WordNoteDialog extends BaseDialog
{
    private NoteSaveListener saveListener;

    private EditText noteEditText;
    private TextView limitText;
    private RoundTextView cancelButton;
    private RoundTextView promptButton;

    private String initialText;
    /**
     * Limit shown in the counter and enforced by the text watcher, for example "12/300".
     */
    private final int maxLen = 300;
    private int noteId;
    private String content;

    public WordNoteDialog(Context context, NoteSaveListener saveListener)
    {
        super(context);
        this.saveListener = saveListener;
    }

    public void setInitialText(String initialText)
    {
        this.initialText = initialText;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public int getNoteId()
    {
        return noteId;
    }

    public void setNoteId(int noteId)
    {
        this.noteId = noteId;
    }

    @Override
    protected void initView()
    {
        // The back key closes the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // A ColorDrawable made with no arguments has color 0, which is fully transparent, so only
        // the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

        noteEditText = findViewById(R.id.editNotes);
        cancelButton = findViewById(R.id.btnCancel);
        limitText = findViewById(R.id.tvLimitText);
        promptButton = findViewById(R.id.btnPrompt);

        cancelButton.setOnClickListener(this);
        promptButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(initialText))
        {
            noteEditText.setText(initialText);
            // The cursor goes to the end of the prefilled text so typing continues it.
            noteEditText.setSelection(initialText.length());
        }
        limitText.setText(noteEditText.length() + "/" + maxLen);
        noteEditText.addTextChangedListener(new TextWatcher()
        {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                limitText.setText(s.length() + "/" + maxLen);
                selectionStart = noteEditText.getSelectionStart();
                selectionEnd = noteEditText.getSelectionEnd();
                // 超出字数上限时删除刚输入的字符
                if (text.length() > maxLen)
                {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    noteEditText.setText(s);
                    noteEditText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.dialog_word_notes;
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Hides the keyboard however the dialog closes, including by the back key, which does not
        // pass through onClick.
        if (noteEditText != null)
        {
            KeyboardUtils.hideSoftInput(getContext(), noteEditText);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnPrompt)
        {
            if (noteEditText != null)
            {
                KeyboardUtils.hideSoftInput(getContext(), noteEditText);
            }
            String noteContent = noteEditText.getText().toString();
            if (TextUtils.isEmpty(noteContent))
            {
                ToastUtils.showCenteredToast("请输入笔记内容！");
            }
            else
            {
                // The dialog is not dismissed here; the listener decides what happens after a
                // save.
                saveListener.onNoteSaved(noteId, noteContent);
            }
        }
        else if (id == R.id.btnCancel)
        {
            if (noteEditText != null)
            {
                KeyboardUtils.hideSoftInput(getContext(), noteEditText);
            }
            dismiss();
        }
    }

    @Override
    public WeakViewPresenter createPresenter()
    {
        return null;
    }

    /**
     * Package-private callback; noteId is whatever was last given to setNoteId, 0 if it was never
     * set.
     */
    interface NoteSaveListener
    {
        void onNoteSaved(int noteId, String noteContent);
    }
}
