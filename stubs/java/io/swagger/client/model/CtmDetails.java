// Stand-in for the Automation API generated client model class CtmDetails: members the project calls only.
package io.swagger.client.model;

public class CtmDetails {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
