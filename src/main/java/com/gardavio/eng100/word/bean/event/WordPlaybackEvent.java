/*
 * Event with an actionType from the constructor, plus public overall and wordId fields that stay 0
 * until assigned.
 */
package com.gardavio.eng100.word.bean.event;

public class WordPlaybackEvent {
	//0-修改布局背景，1-执行，2-取消
	public int actionType = 0;
	public int overall = 0;
	public int wordId;
	
	public WordPlaybackEvent(int type){
		actionType = type;
	}
}
