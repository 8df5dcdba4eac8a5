/*
 * Holds a login user's name and password plus two option flags, one for remembering the password
 * and one for logging in automatically. The no-argument constructor leaves every field null. The
 * flags are Boolean wrappers, so unboxing a getter's result before the flag is set throws
 * NullPointerException.
 */
package com.selnolix.tvbutlerforphone;

/** 
* 类说明：登录用户信息BEAN
*/

public class UserInfo {
	private String userName;	//用户名
	private String userPassWord;  //用户密码
	private Boolean isRememberPW;  // 保存密码
	private Boolean isLoginAuto;   // 自动登录
	public UserInfo(){
		
	}
	public UserInfo(String userName, String userPassWord, Boolean isRememberPW,
			Boolean isLoginAuto) {
		super();
		this.userName = userName;
		this.userPassWord = userPassWord;
		this.isRememberPW = isRememberPW;
		this.isLoginAuto = isLoginAuto;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPassWord() {
		return userPassWord;
	}
	public void setUserPassWord(String userPassWord) {
		this.userPassWord = userPassWord;
	}
	public Boolean getIsRememberPW() {
		return isRememberPW;
	}
	public void setIsRememberPW(Boolean isRememberPW) {
		this.isRememberPW = isRememberPW;
	}
	public Boolean getIsLoginAuto() {
		return isLoginAuto;
	}
	public void setIsLoginAuto(Boolean isLoginAuto) {
		this.isLoginAuto = isLoginAuto;
	}
	
}
