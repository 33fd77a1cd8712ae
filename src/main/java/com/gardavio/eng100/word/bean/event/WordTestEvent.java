/*
 * Event pairing an actionType with a position; both come from the constructor and stay public and
 * mutable.
 */
package com.gardavio.eng100.word.bean.event;

public class WordTestEvent {
	//0-修改布局背景,1-刷新答案,2-刷新答题卡
	public int actionType = 0;
	public int position = 0;
	
	public WordTestEvent(int actionType,int position){
		this.actionType = actionType;
		this.position = position;
	}
}
