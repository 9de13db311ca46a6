/*
 * Stand-in for the app server's user entity (fire.cms.entity.User), which the app sends through
 * Hessian in userRegister and userModifyInfo. Serializable so Hessian can carry it.
 */
package fire.cms.entity;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String loginName;
	private String name;
	private String pswd;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPswd() {
		return pswd;
	}

	public void setPswd(String pswd) {
		this.pswd = pswd;
	}
}
