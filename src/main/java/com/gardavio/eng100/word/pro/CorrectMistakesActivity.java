/*
 * Screen for reporting a mistake in one word. The word and its ID are read from the launching
 * intent, and the word is shown as the toolbar title. Tapping the mistakes row opens
 * SelectMistakesDialog, and the chosen text is stored and shown in that row. Every click first
 * hides the keyboard for the request field, and the back area closes the screen. A
 * FeedbackPresenter is created and bound with this activity as its view.
 */
package com.gardavio.eng100.word.pro;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.word.R;
import com.gardavio.eng100.word.pro.presenter.FeedbackPresenter;
import com.gardavio.eng100.word.pro.view.WordSpeechView;

public class CorrectMistakesActivity extends BaseActivity implements WordSpeechView {

    private ConstraintLayout toolbarContainer, backContainer;
    private TextView titleView, promptButton, mistakesView;
    private EditText requestEdit;
    private FeedbackPresenter presenter;
    private String word, selectedMistake;
    private int wordId;
    private RelativeLayout mistakesLayout;

    @Override
    protected void initViews() {
        toolbarContainer = (ConstraintLayout) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        backContainer = (ConstraintLayout) findViewById(R.id.cons_toolbar_Back);
        promptButton = (TextView) findViewById(R.id.btnPrompt);
        mistakesLayout = (RelativeLayout) findViewById(R.id.rlMistakes);
        mistakesView = (TextView) findViewById(R.id.tvMistakes);
        requestEdit = (EditText) findViewById(R.id.editRequestMistakes);
        backContainer.setVisibility(View.VISIBLE);
        backContainer.setOnClickListener(this);
        promptButton.setOnClickListener(this);
        mistakesLayout.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    /**
     * onContentChanged is triggered by setting the content view. mistakesView is null-checked
     * because this may run while the field is still unassigned.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (mistakesView != null) {
            mistakesView.setEnabled(true);
            mistakesView.setFocusable(true);
        }

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        Intent intent = getIntent();
        word = intent.getStringExtra("word");
        // The ID falls back to -1 when "wordid" is absent. A missing "word" leaves the title
        // empty.
        wordId = intent.getIntExtra("wordid", -1);
        titleView.setText(word);
        // The toolbar view is offset so it is not drawn under the status bar.
        immersionBar.titleBar(toolbarContainer).init();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Hiding the keyboard before the id check means any tap, whether back, mistakes row or
        // prompt, closes it.
        KeyboardUtils.hideSoftInput(context, requestEdit);
        if (id == R.id.cons_toolbar_Back) {
            onBackPressed();
        } else if (id == R.id.rlMistakes) {
            // A new dialog is built on each tap of the row.
            SelectMistakesDialog dialog = new SelectMistakesDialog(context);
            dialog.setOnMistakeItemClickListener(new SelectMistakesDialog.OnMistakeItemClickListener() {
                @Override
                public void onMistakeSelected(String text) {
                    // The choice is stored in selectedMistake as well as shown, so it is kept
                    // apart from the view's current text.
                    selectedMistake = text;
                    mistakesView.setText(text);
                }
            });
            dialog.show();
        } else if (id == R.id.btnPrompt) {
            String requestContent = mistakesView.getText().toString();
            String podcast = requestEdit.getText().toString();
        }
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_correct_mistakes;
    }

    @Override
    protected void initPresenter() {
        // This activity is passed both when the presenter is created and when it is bound as the
        // view.
        presenter = new FeedbackPresenter(this);
        bindPresenter(presenter, this);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void showLoading() {
        startLoading();
    }

    @Override
    public void hideLoading() {
        stopLoading();
    }


    @Override
    public void showSpeechResult(String mapping) {

    }

    @Override
    public void showSpeechError(String error) {

    }


}
