/*
 * Lets the user type a message and publish it through MessagePresenter. initEvents reads the
 * ActivityCode extra, styles the toolbar, and opens the soft keyboard after 600 ms. Tapping send
 * passes the inherited cachedValue, the activity code, the typed text and the inherited userId to
 * publishMessage. A success notice is shown and the screen closes one second later; an error is
 * only shown. Of the GameInfoView callbacks, only the notice, error and loading ones do anything
 * here.
 */
package com.gardavio.eng100.game;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavio.eng100.base.ui.BaseActivity;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.game.bean.GameMessage;
import com.gardavio.eng100.game.bean.GameRank;
import com.gardavio.eng100.game.presenter.MessagePresenter;
import com.gardavio.eng100.game.view.GameInfoView;

public class EditMessageActivity extends BaseActivity implements GameInfoView {
    RelativeLayout toolbarLayout;
    LinearLayout backContainer;
    TextView titleView;
    LinearLayout sendContainer;
    private EditText messageInput;
    private MessagePresenter presenter;
    private String activityCode;

    @Override
    protected void initViews() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.rlToolbar);
        backContainer = (LinearLayout) findViewById(R.id.llContainerBack);
        sendContainer = (LinearLayout) findViewById(R.id.llSend);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        messageInput = (EditText) findViewById(R.id.editMessage);
        backContainer.setOnClickListener(this);
        sendContainer.setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onLoadComplete() {

    }

    @Override
    protected void initEvents() {
        // activityCode stays null when there is no intent or no ActivityCode extra, and is passed
        // on as is.
        Intent intent = getIntent();
        if (intent != null) {
            activityCode = intent.getStringExtra("ActivityCode");
        }
        // This uses toolbarLayout, so it relies on initViews having run first.
        immersionBar.titleBar(toolbarLayout).init();
        titleView.setText("说点什么");
        // The keyboard is requested after a delay rather than at once, and through the inherited
        // handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(context, messageInput);
            }
        }, 600);
    }

    @Override
    protected void initPresenters() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_message;
    }

    @Override
    protected void bindPresenter() {
        presenter = new MessagePresenter(this);
        attachPresenter(presenter, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llContainerBack) {
            KeyboardUtils.showSoftInput(context, messageInput);
            onBackPressed();
        } else if (id == R.id.llSend) {
            loadUserInfo();
        }
    }

    private void loadUserInfo() {
        // The text is sent exactly as typed; this method does no empty-text check.
        presenter.publishMessage(cachedValue, activityCode, messageInput.getText().toString(), userId);
    }

    @Override
    public void showError(String errorMsg) {
        showMessage(null, errorMsg);
    }

    @Override
    public void showNotice(String successMsg) {
        showMessage(null, successMsg);
        // The notice stays visible for one second before the screen closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 1000);
    }

    @Override
    public void showMessage(GameMessage gameMessage) {

    }

    @Override
    public void showMessageUpdate(GameMessage gameMessage) {

    }

    @Override
    public void showRank(GameRank gameRank) {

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
    public void onRetry() {

    }
}
