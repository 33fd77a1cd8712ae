/*
 * Lets the user edit one profile field or change a password, with the mode taken from the integer
 * Type argument: 2, 5 and 6 edit the name, class code or school in a single text box, while 9 and
 * 10 show a phone, code and new-password form. Clicks call ProfilePresenter for field edits and
 * AccountPresenter for SMS codes and password changes. Their callbacks re-enable buttons, save
 * values through LocalDataUpdater, post an EventBusDateSource and pop the screen. A per-phone
 * record saved through SpUtils throttles code requests, and a 60-second timer relabels the send
 * button after a code goes out.
 */
package com.gardavio.eng100.listening.pro.common;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardavio.eng100.base.bean.VerificationCodeDetection;
import com.gardavio.eng100.base.bean.eventbus.EventBusDateSource;
import com.gardavio.eng100.base.bean.eventbus.ShowHideKeyBordEvent;
import com.gardavio.eng100.base.constant.PrefKeys;
import com.gardavio.eng100.base.db.LocalDataUpdater;
import com.gardavio.eng100.base.ui.BaseFragment;
import com.gardavio.eng100.base.ui.login.presenter.AccountPresenter;
import com.gardavio.eng100.base.ui.login.view.LoginView;
import com.gardavio.eng100.base.ui.login.view.UserState;
import com.gardavio.eng100.base.utils.AndroidUtils;
import com.gardavio.eng100.base.utils.DateTimeHelper;
import com.gardavio.eng100.base.utils.InputFilters;
import com.gardavio.eng100.base.utils.JsonHelper;
import com.gardavio.eng100.base.utils.KeyboardUtils;
import com.gardavio.eng100.base.utils.SpUtils;
import com.gardavio.eng100.base.utils.ToastUtils;
import com.gardavio.eng100.listening.R;
import com.gardavio.eng100.listening.pro.mine.presenter.ProfilePresenter;
import com.gardavio.eng100.listening.pro.mine.view.ItemActionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改基本信息的Fragment
 */

public class ModifyInfoFragment extends BaseFragment implements LoginView, ItemActionView {

	EditText modifyEdit;
	Button modifyButton;
	RelativeLayout modifyPwdLayout;
	TextView phoneText;
	Button securityButton;
	Button modifyPwdButton;
	EditText pwdEdit;
	EditText securityEdit;

	ConstraintLayout toolbar;
	TextView toolbarTitle;
	ConstraintLayout toolbarBack;

	/**
	 * Screen mode read from the Type argument in initOnce; values other than 2, 5, 6, 9 and 10
	 * leave the plain text box and an empty title.
	 */
	private int type;
	/**
	 * Set to true as soon as the send-code button is pressed, even if the request is then
	 * throttled; btnModifyPWD will not submit until it is true.
	 */
	private boolean codeSent;
	/**
	 * Value the field had when the screen opened; saving the same text again skips the network
	 * call.
	 */
	private String content;
	private ProfilePresenter presenter;
	private AccountPresenter verifyPresenter;
	/**
	 * Created after a successful code send and held so onDestroyView can cancel it.
	 */
	private VerificationCountDownTimer countDownTimer;

	@Override
	protected void initPresenter() {//这里初始化mPresenter变量

		// Both presenters get this fragment as their view and the same tag, so results from either
		// arrive in the callbacks below and are told apart by request code or state.
		presenter = new ProfilePresenter(hostActivity);
		presenter.setTag(getClass().getName());
		attachPresenter(presenter, this);

		verifyPresenter = new AccountPresenter(hostActivity);
		verifyPresenter.setTag(getClass().getName());
		attachPresenter(verifyPresenter, this);

	}

	@Override
	protected void initView(View view) {

		// Until this runs the view fields are null; the later click handlers and callbacks use
		// them without checks.
		toolbar = view.findViewById(R.id.toolbar);
		toolbarTitle = view.findViewById(R.id.toolbarTitle);
		toolbarBack = view.findViewById(R.id.cons_toolbar_Back);

		modifyButton = view.findViewById(R.id.btnModify);
		modifyPwdLayout = view.findViewById(R.id.rlModifyPWD);
		securityButton = view.findViewById(R.id.btnSecurity);
		modifyPwdButton = view.findViewById(R.id.btnModifyPWD);
		modifyEdit = view.findViewById(R.id.editModify);
		pwdEdit = view.findViewById(R.id.editPWD);
		securityEdit = view.findViewById(R.id.editSecurity);
		phoneText = view.findViewById(R.id.tvPhone);

		// All four clickable views route to the single onClick switch below.
		modifyButton.setOnClickListener(this);
		securityButton.setOnClickListener(this);
		modifyPwdButton.setOnClickListener(this);
		toolbarBack.setOnClickListener(this);

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_modify_info;
	}

	@Override
	protected void initOnce() {

		toolbarBack.setVisibility(View.VISIBLE);

		String title = "";

		// Without arguments type stays 0 and content stays null, so no branch matches and the
		// title is empty.
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getInt("Type");
			content = bundle.getString("Content");
		}

		if (!TextUtils.isEmpty(content)) {
			modifyEdit.setText(content);
		}

		// Name mode uses a 10-character LengthFilter plus the two filters from InputFilters;
		// setFilters replaces any filters set earlier.
		if (type == 2) {
			title = "姓名";

			modifyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			modifyEdit.setHint("最多可以输入十个字哦");
			InputFilter[] filters = {
				new InputFilter.LengthFilter(10),
				InputFilters.createInvalidXmlCharFilter(),
				InputFilters.createNonPrintableFilter()
			};
			modifyEdit.setFilters(filters);

		} else if (type == 5) {
			// Class-code mode uses a number keyboard and accepts at most 6 characters.
			title = "班级码";

			modifyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			modifyEdit.setHint("最多可以输入六位数字哦");
			InputFilter[] filters = {
				new InputFilter.LengthFilter(6)
			};
			modifyEdit.setFilters(filters);

		} else if (type == 6) {
			// School mode allows up to 20 characters with the same two InputFilters filters as the
			// name mode.
			title = "学校";

			modifyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			modifyEdit.setHint("最多可以输入二十个字哦");
			InputFilter[] filters = {
				new InputFilter.LengthFilter(20),
				InputFilters.createInvalidXmlCharFilter(),
				InputFilters.createNonPrintableFilter()
			};
			modifyEdit.setFilters(filters);

		} else if (type == 9) {
			// Change-password mode shows the Mobile argument as read-only text and swaps the
			// single-field editor for the password form.
			title = "修改密码";
			String mobile = bundle.getString("Mobile");
			phoneText.setText(mobile);
			phoneText.setFocusable(false);
			phoneText.setInputType(InputType.TYPE_NULL);

			modifyEdit.setVisibility(View.GONE);
			modifyButton.setVisibility(View.GONE);
			modifyPwdLayout.setVisibility(View.VISIBLE);

		} else if (type == 10) {
			// Forgot-password mode shows the same form but does not fill the phone text from the
			// arguments.
			title = "忘记密码";

			modifyEdit.setVisibility(View.GONE);
			modifyButton.setVisibility(View.GONE);
			modifyPwdLayout.setVisibility(View.VISIBLE);
		}

		toolbarTitle.setText(title);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String result;
		switch (v.getId()) {
			// Save for modes 2, 5 and 6: rejects empty text and text with emoji, and treats an
			// unchanged value as a success without any request.
			case R.id.btnModify:
				result = modifyEdit.getText().toString();
				if (TextUtils.isEmpty(result)) {

					showMessage(null, "不能为空");
					return;
				}
				if (InputFilters.containsEmoji(result)) {
					showMessage(null, "不能包含特殊字符！");
					return;
				}
				// Example: with Content "123456", pressing save without editing pops the screen,
				// shows the success message and leaves the button enabled.
				if (result.equals(content)) {
					hostActivity.onBackPressed();
					showMessage(null, "修改成功！");
					return;
				}

				// The button stays disabled until showProgress or showProgressMessage re-enables
				// it. Each mode calls a different presenter method and passes the mode first, and
				// showProgress branches on the same values 2, 5 and 6.
				modifyButton.setEnabled(false);
				switch (type) {
					case 6:
						presenter.loadStudents(type, cachedValue, userId, result);
						break;
					case 5:
						presenter.updateProfile(type, cachedValue, userId, result);
						break;
					case 2:
						presenter.loadSchools(type, cachedValue, userId, result);
						break;
					default:
						break;
				}
				break;
			case R.id.btnSecurity:
				// The send button is disabled at once; each throttled exit below re-enables it,
				// and a sent request leaves it to showMobileState or showMobileError.
				codeSent = true;

				securityButton.setEnabled(false);

				String mobile = phoneText.getText().toString();

				// The throttle record is JSON stored under a mode-specific prefix plus the phone
				// number, so the reset and forgot flows are counted separately for each number.
				// Other modes keep json empty and get a fresh record that is never saved.
				String json = "";
				if (type == 9) {

					json = SpUtils.getString(PrefKeys.cacheName, PrefKeys.resetPasswordVerificationCodeDetection.concat(mobile));
				} else if (type == 10) {
					json = SpUtils.getString(PrefKeys.cacheName,
						PrefKeys.forgetPasswordVerificationCodeDetection.concat(mobile));
				}

				VerificationCodeDetection verificationCodeDetection;
				if (TextUtils.isEmpty(json)) {
					verificationCodeDetection = new VerificationCodeDetection();
				} else {
					verificationCodeDetection = JsonHelper.fromJson(json, VerificationCodeDetection.class);
				}

				// plusTimes and plusCount run and the record is saved before any limit is checked,
				// so a rejected press still changes the stored record.
				verificationCodeDetection.plusTimes();
				verificationCodeDetection.plusCount();

				if (type == 9) {

					SpUtils.putString(PrefKeys.cacheName,
						PrefKeys.resetPasswordVerificationCodeDetection.concat(mobile), JsonHelper.toJson(verificationCodeDetection));
				} else if (type == 10) {
					SpUtils.putString(PrefKeys.cacheName,
						PrefKeys.forgetPasswordVerificationCodeDetection.concat(mobile), JsonHelper.toJson(verificationCodeDetection));
				}

				// These are read after the increments but before any clearVer below.
				long firstTime = verificationCodeDetection.getFirstTime();
				long lastTime = verificationCodeDetection.getLastTime();

				int halfTimeVerCount = verificationCodeDetection.getHalfTimeVerCount();
				int allVerCount = verificationCodeDetection.getAllVerCount();

				// When the first and last times fall on different days, the record is cleared and
				// this press is re-added, and the request goes ahead with no limit check.
				if (!DateTimeHelper.isSameDay(firstTime, lastTime)) {

					verificationCodeDetection.clearVer();
					verificationCodeDetection.plusTimes();
					verificationCodeDetection.plusCount();

					if (type == 9) {

						SpUtils.putString(PrefKeys.cacheName,
							PrefKeys.resetPasswordVerificationCodeDetection.concat(mobile), JsonHelper.toJson(verificationCodeDetection));
					} else if (type == 10) {
						SpUtils.putString(PrefKeys.cacheName,
							PrefKeys.forgetPasswordVerificationCodeDetection.concat(mobile), JsonHelper.toJson(verificationCodeDetection));
					}
				} else if (DateTimeHelper.isAtLeastHalfHourApart(firstTime, lastTime)) {
					// Half an hour or more after the first time on the same day, only the daily
					// limit applies: an allVerCount of 6 or more blocks the request.
					if (allVerCount > 5) {
						securityButton.setEnabled(true);
						ToastUtils.showShortToast("今日发送验证码已超过限制！");
						return;
					}

				} else {

					// Within half an hour both limits apply. For example, allVerCount 6 gives the
					// daily-limit toast first, and halfTimeVerCount 4 with allVerCount 5 gives the
					// too-frequent toast.
					if (allVerCount > 5) {
						securityButton.setEnabled(true);
						ToastUtils.showShortToast("今日发送验证码已超过限制！");
						return;
					} else if (halfTimeVerCount > 3) {
						securityButton.setEnabled(true);
						ToastUtils.showShortToast("操作频繁！");
						return;
					}
				}

				// Mode 10 requests a forgetpwd SMS; mode 9 and every other mode use resetpwd.
				String smsType = "resetpwd";

				if (type == 9) {
					smsType = "resetpwd";
				} else if (type == 10) {
					smsType = "forgetpwd";
				}
				verifyPresenter.sendVerificationCode(smsType, mobile);
				break;
			case R.id.btnModifyPWD:

				// codeSent lives only in this fragment instance, so the user must press send again
				// after the view is recreated.
				if (!codeSent) {
					showMessage(null, "请先获取验证码！");
					break;
				}

				// Each failed check below re-enables the button; a submitted request leaves that
				// to the password callbacks.
				modifyPwdButton.setEnabled(false);

				String securityStr = securityEdit.getText().toString();
				String pwdStr = pwdEdit.getText().toString();

				mobile = phoneText.getText().toString();

				if (TextUtils.isEmpty(securityStr)) {
					showMessage(null, "请填写验证码！");
					modifyPwdButton.setEnabled(true);
					break;
				}

				if (TextUtils.isEmpty(pwdStr)) {
					showMessage(null, "请填写新密码！");
					modifyPwdButton.setEnabled(true);
					break;
				}
				// Switches to the normal drawable while the request runs; showPasswordError,
				// showApplyPrompt, onLoginStateError and showProgress switch it back to the focus
				// drawable.
				modifyPwdButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_normal));
				verifyPresenter.changePassword(type, cachedValue, userId, mobile, pwdStr, securityStr);
				break;
			case R.id.cons_toolbar_Back:
				hostActivity.onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	public void showLoading() {

		// Loading UI belongs to the host activity, so this fragment keeps no dialog of its own.
		hostActivity.showLoadingDialog();
	}

	@Override
	public void hideLoading() {
		hostActivity.hideLoadingDialog();
	}

	@Override
	public void onRetry() {

	}

	@Override
	public void showProgress(int requestCode) {
		// On success with codes 2, 5 and 6, the value is stored locally under cachedValue and
		// posted on EventBus with its code. Any other code resets the password buttons, and both
		// paths then pop the screen.
		modifyButton.setEnabled(true);

		if (requestCode == 5
			|| requestCode == 2 || requestCode == 6) {

			EventBusDateSource eventBusDateSource = new EventBusDateSource();
			eventBusDateSource.setType(requestCode);
			// The stored and posted value is the text now in the box, not a value returned by the
			// server.
			String result = modifyEdit.getText().toString();
			eventBusDateSource.setSourceStr(result);

			LocalDataUpdater ldu = new LocalDataUpdater(AndroidUtils.getAppContext());
			if (requestCode == 2) {
				ldu.setRealName(cachedValue, result);
			} else if (requestCode == 5) {
				ldu.setClassCode(cachedValue, result);
			} else {
				// Only code 6, the school, reaches this branch.
				ldu.setSchoolName(cachedValue, result);
			}
			EventBus.getDefault().post(eventBusDateSource);
		} else {
			modifyPwdButton.setEnabled(true);
			securityButton.setEnabled(true);
			modifyPwdButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
		}

		hostActivity.onBackPressed();
	}

	@Override
	public void showProgressMessage(int requestCode, String message) {
		// On failure all three buttons are re-enabled so the user can retry, and the screen stays
		// open.
		modifyButton.setEnabled(true);
		modifyPwdButton.setEnabled(true);
		securityButton.setEnabled(true);
		showMessage(null, message);
	}

	@Override
	public void showShareDialog(String imageUrl, String host, String title, String media) {

	}

	@Override
	public void onLoginStateError(UserState userState) {
		// Shows the state's message and lets the user request a code again; MOBILE_IRREGULARITY
		// also clears the phone text's composing text.
		showMessage(userState, null);
		securityButton.setEnabled(true);
		modifyPwdButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));

		switch (userState) {
			case MOBILE_IRREGULARITY:
				phoneText.clearComposingText();
				break;
			default:
				break;
		}
	}

	@Override
	public void onVerifyStateError(UserState userState) {
		showMessage(userState, null);
	}

	@Override
	public void showMobileState(UserState userState) {
		// Handles the result of sendVerificationCode. On success the send button stays disabled
		// while a 60 s timer ticking every 1 s relabels it; on failure it is re-enabled. The
		// message of any non-null state is then shown.
		if (userState != null) {
			String msg = userState.getStateValue();
			switch (userState) {
				case VERIFICATION_SEND_SUCCESS:
					codeSent = true;

					securityButton.setEnabled(false);
					securityButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_normal));

					countDownTimer = new VerificationCountDownTimer(securityButton, 60*1000L, 1000);
					countDownTimer.start();
					break;

				case VERIFICATION_SEND_FAIL:
					securityButton.setEnabled(true);
					securityButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
					break;

				default:
					break;
			}

			showMessage(null, msg);
		}
	}

	@Override
	public void showMobileError(String errorMsg) {

		// Only the send button is re-enabled; the password button keeps its current state.
		securityButton.setEnabled(true);
		ToastUtils.showShortToast(errorMsg);
	}

	@Override
	public void showPasswordState(UserState userState) {
	}

	@Override
	public void showPasswordError(String errorMsg) {

		// Shows the message, then stores the text in pwdEdit as the password through
		// LocalDataUpdater, restores both buttons and pops the screen.
		showMessage(null, errorMsg);
		LocalDataUpdater ldu = new LocalDataUpdater(AndroidUtils.getAppContext());
		ldu.setPassword(cachedValue, pwdEdit.getText().toString());
		modifyPwdButton.setEnabled(true);
		securityButton.setEnabled(true);
		modifyPwdButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
		hostActivity.onBackPressed();
	}


	/**
	 * Stores the entered class code plus the school, grade and class returned by the server.
	 * Then it broadcasts them with the current type.
	 */
	@Override
	public void showDialog(String schoolName, String grade, String classStr) {

		EventBusDateSource eventBusDateSource = new EventBusDateSource();
		// The posted type is the screen mode, not a request code passed in by the caller.
		int requestCode = type;
		eventBusDateSource.setType(requestCode);
		String result = modifyEdit.getText().toString();
		eventBusDateSource.setSourceStr(result);
		eventBusDateSource.setParam(schoolName);
		eventBusDateSource.setParam1(grade);
		eventBusDateSource.setParam2(classStr);

		LocalDataUpdater ldu = new LocalDataUpdater(AndroidUtils.getAppContext());
		ldu.setClassCode(cachedValue, result);
		ldu.setSchoolName(cachedValue, schoolName);
		ldu.setGrade(cachedValue, grade);
		ldu.setClassStr(cachedValue, classStr);
		EventBus.getDefault().post(eventBusDateSource);

		hostActivity.onBackPressed();
	}

	@Override
	public void showNotice(String message) {

	}


	@Override
	public void showWarning(String message) {

	}

	@Override
	public void showApplyPrompt(String message) {
		// Shows the message and returns both password-form buttons to their enabled focus-drawable
		// state without leaving the screen.
		showMessage(null, message);
		modifyPwdButton.setEnabled(true);
		securityButton.setEnabled(true);
		securityButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
		modifyPwdButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
	}

	@Override
	public void showCouponPrompt(String couponMsg) {

	}

	/**
	 * 监听键盘显示隐藏事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventShowHideKeyBord(ShowHideKeyBordEvent event) {

		// pwdEdit is null before initView, so events that arrive earlier are ignored.
		if (pwdEdit != null) {
			if (event.isHide()) {
				KeyboardUtils.hideSoftInput(hostActivity, pwdEdit);
			} else {
				KeyboardUtils.showSoftInput(hostActivity, pwdEdit);
			}
		}
	}

	@Override
	public void onDestroyView() {
		//取消验证码计时器
		if (countDownTimer != null) {
			// Cancelling stops onTick and onFinish from updating the button once its view is gone.
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroyView();
	}

	/**
	 * Counts down on the send-code button: each tick shows the remaining whole seconds, and
	 * onFinish re-enables the button with the focus background and the send label.
	 */
	class VerificationCountDownTimer extends CountDownTimer {
		private TextView countdownText;

		public VerificationCountDownTimer(TextView countdownText, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.countdownText = countdownText;
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, so 59999 ms left shows 59.
			countdownText.setText(String.valueOf(millisUntilFinished / 1000).concat("秒后重试"));
		}

		@Override
		public void onFinish() {

			if (countdownText != null) {
				countdownText.setEnabled(true);
				// Sets the background on the outer securityButton, which is the same view this
				// timer was given as countdownText.
				securityButton.setBackgroundDrawable(AndroidUtils.getDrawable(R.drawable.shape_round_corners_focus));
				countdownText.setText("发送验证码");
			}
		}
	}
}
