/*
 * Mutable holder for extra profile values: position, degree and job. Each is a string with a plain
 * getter and setter and no checks.
 */
package com.bradavo.mall.model.user;

/**
 * 用户扩展资料
 */
public class ExtendMode {

	private String position;
	private String degree;
	private String job;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

}
