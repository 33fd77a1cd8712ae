/*
 * Shows a centered message dialog from the dialog_order layout with one confirm button; the
 * constructor message replaces the layout text when it is non-empty. Any click routed to onClick
 * dismisses the dialog, and a click on btnAffirm first calls the optional OnAffirmListener.
 */
package com.gardavio.eng100.listening.pro.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gardavio.eng100.base.mvp.presenter.impl.WeakViewPresenter;
import com.gardavio.eng100.base.ui.BaseDialog;
import com.gardavio.eng100.listening.R;

public class OrderDialog extends BaseDialog {

	private final String message;
	private OnAffirmListener listener;

	TextView stateText;
	Button affirmButton;

	public OrderDialog(Context context, String message, OnAffirmListener listener) {
		super(context);
		this.listener = listener;
		this.message = message;
	}

	@Override
	protected void initView() {
		// Back presses and outside taps cannot close it, so the user has to press the button.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		stateText = findViewById(R.id.tvOrderState);
		if (!TextUtils.isEmpty(message)) {
			stateText.setText(message);
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.Dialog_Bottom_Animator);

		affirmButton = findViewById(R.id.btnAffirm);

		affirmButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_order;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnAffirm:
				// A null listener still lets the dialog dismiss.
				if (listener != null) {
					listener.confirm();
				}
				break;
			default:
				break;
		}
		dismiss();
	}

	@Override
	public WeakViewPresenter createPresenter() {
		return null;
	}

	/**
	 * Callback for the confirm button; it runs before the dialog is dismissed.
	 */
	public interface OnAffirmListener {
		void confirm();
	}
}
