// Stand-in for the Automation API generated client model class LoginResult: members the project calls only.
package io.swagger.client.model;

public class LoginResult {

	private String token;
	private String version;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
