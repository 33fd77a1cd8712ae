/*
 * Last card of the listening question pager: it submits the unit's answers and, when the presenter
 * replies, moves on to the result page. onLoadComplete draws a session token from
 * AppUtils.getUUID, and the submit button sends it with the work id, question, user value and
 * userId. The presenter replies through the SpecialInputListener callbacks. onTitleChanged and
 * onPathChanged both erase the unit's saved answers and progress, open ListenSpecialResultActivity
 * in model type 3 and finish the host, while onUrlChanged and onTextChanged only show the text.
 */
package com.wh.listen.special;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.utils.AppUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.files.ListenSpecialFiles;
import com.wh.listen.special.presenter.ListenSpecialAnswerPresenter;
import com.wh.listen.special.view.SpecialInputListener;

public class QuestionLastFragment extends BaseFragment implements SpecialInputListener {

    Button btnComeBack, submitResult;
    TextView titleView;
    private int modelType, pagerPosition;
    private String workId;
    /**
     * Replaced each time onLoadComplete runs, so every submit after one load carries the same
     * token.
     */
    private String sessionToken;
	private ListenSpecialQuestion question;
	private ListenSpecialAnswerPresenter presenter;
	
	@Override
	public void initPresenter() {
		presenter = new ListenSpecialAnswerPresenter(hostActivity);
		// The presenter is titled with this class's full name, as QuestionPromptFragment does for
		// its own.
		presenter.setTitle(getClass().getName());
		this.attachPresenter(presenter, this);
	}
	
	@Override
	protected void initView(View view) {
		titleView = view.findViewById(R.id.tv_sample_title);
		submitResult = view.findViewById(R.id.submit_result);
		btnComeBack = view.findViewById(R.id.btnComeBack);
		submitResult.setOnClickListener(this);
		btnComeBack.setOnClickListener(this);
	}
	
	@Override
	protected void onDataLoaded() {
		
	}
	
	@Override
	protected void onLoadComplete() {
		sessionToken = AppUtils.getUUID();
	}
	
	@Override
	protected void initData(@Nullable Bundle savedInstanceState) {

	}
	
	@Override
	protected int getLayoutId() {
		return R.layout
				.fragment_question_card;
	}
	
	@Override
	protected void initOnce() {
		if (getArguments() != null) {
			Bundle args = getArguments();
			if (null != args) {
				// Missing ints default to 0 and a missing question to null, yet question must be
				// present before submitting or before a result callback builds its keys from it.
				pagerPosition = args.getInt("PagerPosition");
				modelType = args.getInt("ModelType");
				workId = args.getString("WorkID");
				question = args.getParcelable("ListenSpecialQuestion");
			}
		}
		// The card's title view is hidden on this card.
		titleView.setVisibility(View.GONE);
	}
	
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int viewId = view.getId();
		if (viewId == R.id.submit_result) {
			/* 提交答案 */
			presenter.submitAnswers(sessionToken, workId, question, cachedValue, userId);
		} else if (viewId == R.id.btnComeBack) {
			hostActivity.onBackPressed();
		}
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onTitleChanged(String value) {
		clearSavedAnswers();
		//查看结果的页面
		Intent intent = new Intent(hostActivity, ListenSpecialResultActivity.class);
		intent.putExtra("ListenSpecialQuestion", question);
		intent.putExtra("ModelType", 3);
		intent.putExtra("WorkID", workId);
		startActivity(intent);
		hostActivity.finish();
	}
	
	private void clearSavedAnswers() {
		// Both keys are answerTextKey or answerProgressKey plus user value plus unit code. An
		// empty progress string makes the unit list's TextUtils.isEmpty check treat the unit as
		// unstarted, so a unit whose IsAnswered is false opens ListenSpecialQuestionActivity next
		// time.
		SpUtils.putString(ListenSpecialFiles.listenShareKey,
				ListenSpecialFiles.answerTextKey.concat(
						cachedValue.concat(question.getUnitCode())), "");
		//单元做题进度的重置
		SpUtils.putString(ListenSpecialFiles.listenShareKey,
				ListenSpecialFiles.answerProgressKey.concat(
						cachedValue.concat(question.getUnitCode())), "");
	}
	
	@Override
	public void onUrlChanged(String value) {
		showMessage(null, value);
	}
	
	@Override
	public void onPathChanged(String value) {
		clearSavedAnswers();

		//查看结果的页面
		Intent intent = new Intent(hostActivity, ListenSpecialResultActivity.class);
		intent.putExtra("ListenSpecialQuestion", question);
		intent.putExtra("ModelType", 3);
		intent.putExtra("WorkID", workId);
		startActivity(intent);
		hostActivity.finish();
	}
	
	@Override
	public void onTextChanged(String value) {
		showMessage(null, value);
	}

	@Override
	public void showLoading() {
		// The loading indicator belongs to the host activity, not to this fragment.
		hostActivity.startLoading();
	}

	@Override
	public void hideLoading() {
		hostActivity.stopLoading();
	}
	
	@Override
	public void onRetry() {
	}
}
