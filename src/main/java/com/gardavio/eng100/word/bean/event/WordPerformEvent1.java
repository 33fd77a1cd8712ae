package com.gardavio.eng100.word.bean.event;

public class WordPerformEvent1 {
	//0-修改布局背景，1-执行，2-取消
	public int actionType = 0;
	/**
	 * overall and wordId stay 0 unless assigned after construction.
	 */
	public int overall = 0;
	public int wordId;
	
	public WordPerformEvent1(int type){
		actionType = type;
	}
}
