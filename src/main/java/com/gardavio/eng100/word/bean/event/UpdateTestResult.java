/*
 * Event object carrying one int actionType, which the constructor assigns.
 */
package com.gardavio.eng100.word.bean.event;

public class UpdateTestResult {
	public int actionType = 0;
	
	public UpdateTestResult(int type){
		this.actionType = type;
	}
}
