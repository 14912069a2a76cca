// Stand-in for the Automation API generated client model class WorkloadPolicy: members the project calls only.
package io.swagger.client.model;

public class WorkloadPolicy {

	private String name;
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
