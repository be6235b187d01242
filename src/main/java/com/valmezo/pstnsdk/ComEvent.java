package com.valmezo.pstnsdk;

/**
 * Event record with a numeric id and a text param. The param may be null or empty.
 */
public class ComEvent {
	public int id;
	public String param;
	
	public ComEvent(){
		
	}
	public ComEvent(int i,String p){
		this.id = i;
		this.param = p;
	}
}
