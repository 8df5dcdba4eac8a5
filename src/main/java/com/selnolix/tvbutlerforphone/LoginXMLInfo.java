/*
 * Holds one <record> of the login XML reply, the account's profile: pass id, name, picture,
 * contact details, birthday and serial number as strings, and sex, industry, job, degree and
 * income as ints, each filled by the parser through its setter.
 */
package com.selnolix.tvbutlerforphone;

/**
 * 类说明：登录XML中<record>对应的实体类
 */
public class LoginXMLInfo {
	private String passid;
	private String name;
	private String headpic;
	private String email;
	private String mobile;
	/**
	 * Kept as an integer code, as are industry, job, degree and income; this class gives the codes
	 * no meaning.
	 */
	private int sex;
	private String birthday;
	private int industry;
	private int job;
	private int degree;
	private int income;
	private String sn;

	public String getPassid() {
		return passid;
	}

	public void setPassid(String passid) {
		this.passid = passid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
