/*
 * Carries one event or command, made of a numeric id and a text param that may be null.
 */
package com.valmezo.pstnsdk;

public class ComEvent {
	public int id;
	public String param;
	
	public ComEvent(){
		
	}
	public ComEvent(int id,String param){
		this.id = id;
		this.param = param;
	}
}
