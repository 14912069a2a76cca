// Stand-in for the Automation API generated client model class ResourceObj: members the project calls only.
package io.swagger.client.model;

public class ResourceObj {

	private String name;
	private Integer max;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}
}
