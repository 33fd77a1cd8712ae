/*
 * Event naming a question card to remove: a type, an extra int (both 0 until set) and the Fragment
 * to notify.
 */
package com.gardavio.eng100.base.bean.eventbus;

import androidx.fragment.app.Fragment;

public class EventActionRemoveQuestionCard {
	private int type;
	private int extra1;

	/** 需要通知的Fragment */
	private Fragment fragment;





	public int getExtra1() {
		return extra1;
	}

	public void setExtra1(int extra1) {
		this.extra1 = extra1;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}


	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public Fragment getFragment() {
		return fragment;
	}

}
