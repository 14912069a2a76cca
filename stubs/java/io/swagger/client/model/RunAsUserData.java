// Stand-in for the Automation API generated client model class RunAsUserData: members the project calls only.
package io.swagger.client.model;

public class RunAsUserData {

	private String user;
	private String agent;
	private String password;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
