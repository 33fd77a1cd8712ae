/*
 * Event carrying an actionType set by the constructor and a public Word reference that stays null
 * until the sender assigns it.
 */
package com.gardavio.eng100.word.bean.event;

import com.gardavio.eng100.word.bean.Word;

public class WordPerformEvent {
	//0-修改布局背景，1-执行，2-取消
	public int actionType = 0;
	public Word word;
	
	public WordPerformEvent(int type){
		actionType = type;
	}
}
