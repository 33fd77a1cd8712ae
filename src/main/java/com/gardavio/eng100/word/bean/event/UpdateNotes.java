/*
 * Event object whose only content is an int actionType fixed by the constructor.
 */
package com.gardavio.eng100.word.bean.event;

public class UpdateNotes {
	public int actionType = 0;
	
	public UpdateNotes(int type){
		actionType = type;
	}
}
