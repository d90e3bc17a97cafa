/*
 * Serializable holder for name, point, code and pointname, which are set together by the
 * four-argument constructor or one at a time through setters; the empty constructor leaves the
 * strings null and point 0.
 */
package com.dormezo.reader.data;

import java.io.Serializable;

public class TykjPoint implements Serializable{
	/**
	 * A fixed id keeps earlier serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
  private String name;
  private int point;
  private String code;
  private String pointname;
	public TykjPoint(String name, int point, String code, String pointname) {
		super();
		this.name = name;
		this.point = point;
		this.code = code;
		this.pointname = pointname;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
  public TykjPoint(){
		  
  }
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getPointname() {
	return pointname;
}
public void setPointname(String pointname) {
	this.pointname = pointname;
}
public int getPoint() {
	return point;
}
public void setPoint(int point) {
	this.point = point;
}
}
