/*
 * Data holder for one locally saved account, with its password, last login time and four flags;
 * username and isTourist are also public fields.
 */
package com.daldara.utils;

/**
 * 本地保存的账号，排序时最近登录的在前
 */
public class DaldaRaUserInfo implements Comparable<DaldaRaUserInfo> {

	public String username;
	private String password;
	private long logintime;
	public boolean isTourist;
	private boolean isBind;
	private boolean isPhone;
	private boolean isSMRZSuccess;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLogintime() {
		return logintime;
	}

	public void setLogintime(long logintime) {
		this.logintime = logintime;
	}

	public void setTourist(boolean isTourist) {
		this.isTourist = isTourist;
	}

	public boolean isBind() {
		return isBind;
	}

	public void setBind(boolean isBind) {
		this.isBind = isBind;
	}

	public boolean isPhone() {
		return isPhone;
	}

	public void setIsPhone(boolean isPhone) {
		this.isPhone = isPhone;
	}

	public boolean isSMRZSuccess() {
		return isSMRZSuccess;
	}

	public void setIsSMRZSuccess(boolean isSMRZSuccess) {
		this.isSMRZSuccess = isSMRZSuccess;
	}

	@Override
	public int compareTo(DaldaRaUserInfo another) {
		// The arguments are swapped so the sort runs in descending order: logintime 200 against
		// 100 gives -1, so 200 comes first. Long.compare avoids the overflow that an int-cast
		// subtraction could hit.
		return Long.compare(another.logintime, logintime);
	}
}
