/*
 * The user's profile as one object with no parser of its own. Name, gender, mobile and grade also
 * have setters, so those four can be changed on a loaded object.
 */
package com.belroren.spacepar.bean;

import java.io.Serializable;

/**
 * 个人资料（staff_id、spacepar_id 大于0表示快递员、空间客）
 */
@SuppressWarnings("serial")
public class MyInfoModel implements Serializable {
	private String nickname;
	private String name;
	/** m 男，f 女，n 未知 */
	private String gender;
	private String mobile;
	private String grade;
	private String stationid;
	private String invitationcode;
	private float money;
	/**
	 * Both ids stay 0 when the JSON lacks them, and under the class rule 0 reads as neither role.
	 */
	private int staff_id;
	private int spacepar_id;

	public String getNickname() {
		return nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getStationid() {
		return stationid;
	}

	public String getInvitationcode() {
		return invitationcode;
	}

	public float getMoney() {
		return money;
	}

	public int getStaff_id() {
		return staff_id;
	}

	public int getSpacepar_id() {
		return spacepar_id;
	}
}
