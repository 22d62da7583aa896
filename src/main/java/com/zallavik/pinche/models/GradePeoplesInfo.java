/*
 * Pairs a grade, held as a short, with an int count of peoples, and toString joins both into one
 * line.
 */
package com.zallavik.pinche.models;

public class GradePeoplesInfo {
	
	private short grade;
	private int peoples;
	
	public short getGrade() {
		return grade;
	}
	public void setGrade(short grade) {
		this.grade = grade;
	}
	public int getPeoples() {
		return peoples;
	}
	public void setPeoples(int peoples) {
		this.peoples = peoples;
	}
	
	/**
	 * For grade 5 and 12 peoples this returns "Score total info is  grade = 5  peoples = 12".
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("Score total info is");
		content.append("  grade = ").append(grade);
		content.append("  peoples = ").append(peoples);
		return content.toString();
	}
	
}
