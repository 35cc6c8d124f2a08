/*
 * Account record mapped by Gson from the login response's DATA object; LoginJob adds the password
 * afterwards.
 */
package cn.evberel.comm.model;

/**
 * 登录用户。字段名与服务端返回的用户JSON一致（Gson映射）。
 */
public class User {
	private String id;
	/**
	 * pwd has only a setter; LoginJob fills it with the typed password after Gson mapping.
	 */
	private String pwd;
	private String truename;
	private String nickname;
	private String sex;
	private String orgId;
	private String orgpath;
	/**
	 * extno has only a getter, so its value can come only from the JSON mapping.
	 */
	private String extno;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgpath() {
		return orgpath;
	}

	public void setOrgpath(String orgpath) {
		this.orgpath = orgpath;
	}

	public String getExtno() {
		return extno;
	}
}
