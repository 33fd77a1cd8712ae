/*
 * Carries one day's schedule entry: a day number, a correct rate kept as a String rather than a
 * number, and a finished flag, each set and read without checks.
 */
package com.gardavio.eng100.word.bean;

public class WordSchedulerInfo {
	
	private int day;

	private String correctRate;
	
	private boolean isFinish;
	
	public boolean isFinish() {
		return isFinish;
	}
	public void setFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public String getCorrectRate() {
		return correctRate;
	}
	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}
	
}
