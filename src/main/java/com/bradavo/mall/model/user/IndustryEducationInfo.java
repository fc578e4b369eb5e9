/*
 * Carries a result code and info message together with option lists. userAttrib holds arrays of
 * industry and education entries, and zoning maps string keys to string values. Only getters and
 * setters are provided, and every field stays at 0 or null until set.
 */
package com.bradavo.mall.model.user;

import java.util.Map;

public class IndustryEducationInfo {
	private int resultcode;
	private String info;
	private UserAttribInfo userAttrib;
	private Map<String, String> zoning;
	
	
	public Map<String, String> getZoning() {
		return zoning;
	}
	public void setZoning(Map<String, String> zoning) {
		this.zoning = zoning;
	}
	public int getResultcode() {
		return resultcode;
	}
	public void setResultcode(int resultcode) {
		this.resultcode = resultcode;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public UserAttribInfo getUserAttrib() {
		return userAttrib;
	}
	public void setUserAttrib(UserAttribInfo userAttrib) {
		this.userAttrib = userAttrib;
	}


	/**
	 * Non-static inner class, so constructing one outside needs an enclosing IndustryEducationInfo
	 * instance.
	 */
	public class UserAttribInfo{
		
		
		private String[] industry;
		private String[] education;
		
		public String[] getIndustry() {
			return industry;
		}
		public void setIndustry(String[] industry) {
			this.industry = industry;
		}
		public String[] getEducation() {
			return education;
		}
		public void setEducation(String[] education) {
			this.education = education;
		}
		
	}
}
