/*
 * Adds three int fields, carpooling, watch and demand, to the inherited prompt settings, each with
 * a plain getter and setter.
 */
package com.zallavik.pinche.models;

public class PromptNewMsgInfo extends PromptInfo {
	private int carpooling;
	private int watch;
	private int demand;
	
	public int getCarpooling() {
		return carpooling;
	}
	public void setCarpooling(int carpooling) {
		this.carpooling = carpooling;
	}
	public int getWatch() {
		return watch;
	}
	public void setWatch(int watch) {
		this.watch = watch;
	}
	public int getDemand() {
		return demand;
	}
	public void setDemand(int demand) {
		this.demand = demand;
	}
	
}
