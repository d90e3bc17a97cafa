/*
 * Carries one feedback submission: the sender's id and name, contact details and the message text,
 * held in public fields with plain accessors.
 */
package com.dormezo.reader.bean;

/**
 * @Description:意见反馈实体类 (feedback request)
 */
public class YbFeedBack {
	public int userId;
	public String name;
	public String moblie;
	/**
	 * qq has a getter but no setter, so it is filled by assigning the public field.
	 */
	public String qq;
	public String email;
	public String content;

	public YbFeedBack() {
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoblie() {
		return moblie;
	}

	public void setMoblie(String moblie) {
		this.moblie = moblie;
	}

	public String getQq() {
		return qq;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
