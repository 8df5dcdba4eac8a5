/*
 * Holds one <record> of the special topic XML reply: its id, name, description, title picture and
 * update date, all kept as the strings read from the XML and set through the setters.
 */
package com.selnolix.tvbutlerforphone;

/**
 * 类说明：专题XML中<record>对应的实体类
 */
public class SpecialInfo {
	/**
	 * The id is stored as text, exactly as read.
	 */
	private String specialid;
	private String specialname;
	private String description;
	private String titlepic;
	private String update_date;

	public String getSpecialid() {
		return specialid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}

	public void setSpecialname(String specialname) {
		this.specialname = specialname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitlepic() {
		return titlepic;
	}

	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}
}
