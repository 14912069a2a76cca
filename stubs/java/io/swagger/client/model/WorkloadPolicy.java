// Stand-in for the Automation API generated client model class WorkloadPolicy: members the project calls only.
package io.swagger.client.model;

public class WorkloadPolicy {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
