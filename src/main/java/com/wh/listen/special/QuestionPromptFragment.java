/*
 * Question card that shares its layout with the last card and is driven by a
 * ListenSpecialAnswerPresenter titled with this class's name. initOnce reads the pager position
 * and question from the arguments. Of the presenter callbacks, onUrlChanged shows its text, the
 * loading callbacks go to the host activity, and path and text replies are dropped.
 */
package com.wh.listen.special;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.eventbus.EventActionRemoveQuestionCard;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.wh.listen.special.bean.ListenSpecialQuestion;
import com.wh.listen.special.presenter.ListenSpecialAnswerPresenter;
import com.wh.listen.special.view.SpecialInputListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Card that uses the same layout as QuestionLastFragment. Its presenter reply is turned into an
 * EventActionRemoveQuestionCard instead of a page change.
 */
public class QuestionPromptFragment extends BaseFragment implements SpecialInputListener {
	
	private TextView titleView;
	private ImageView checkImage;
	private Button submitButton;
	private Button backButton;
	private TextView messageView;
	private ConstraintLayout congratsLayout;
	private int pagerPosition;
	private ListenSpecialQuestion question;
	
	@Override
	protected void initView(View view) {
		titleView = view.findViewById(R.id.tv_sample_title);
		congratsLayout = view.findViewById(R.id.cons_congratulation);
		checkImage = view.findViewById(R.id.ImageDuigou);
		messageView = view.findViewById(R.id.tvDgText);
		backButton = view.findViewById(R.id.btnComeBack);
		submitButton = view.findViewById(R.id.submit_result);
	}

	@Override
	protected void onDataLoaded() {

	}

	@Override
	protected void onLoadComplete() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_question_card;
	}

	@Override
	protected void initOnce() {
		Bundle args = getArguments();
		if (null != args) {
			// A missing key leaves the position at 0 and the question null.
			pagerPosition = args.getInt("PagerPosition");
			question = args.getParcelable("ListenSpecialQuestion");
		}
	}
	
	@Override
	protected void initPresenter() {
		// No field keeps this presenter; only attachPresenter receives it.
		ListenSpecialAnswerPresenter promptPresenter = new ListenSpecialAnswerPresenter(hostActivity);
		promptPresenter.setTitle(getClass().getName());
		this.attachPresenter(promptPresenter, this);
	}

	@Override
	public void onTitleChanged(String value) {
		EventActionRemoveQuestionCard actionEvent = new EventActionRemoveQuestionCard();
		// Type 0 goes out on the default bus with no position or question attached, so subscribers
		// of EventActionRemoveQuestionCard decide what it means.
		actionEvent.setType(0);
		EventBus.getDefault().post(actionEvent);
	}
	
	@Override
	public void onUrlChanged(String value) {
		showMessage(null, value);
	}
	
	/**
	 * Path replies are ignored here, whereas QuestionLastFragment opens the result page for them.
	 */
	@Override
	public void onPathChanged(String value) {

	}
	
	@Override
	public void onTextChanged(String value) {

	}

	@Override
	public void showLoading() {
		// The loading indicator is the host activity's, started and stopped there.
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
