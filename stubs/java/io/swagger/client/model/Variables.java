// Stand-in for the Automation API generated client model class Variables: members the project calls only.
package io.swagger.client.model;

import java.util.List;
import java.util.Map;

public class Variables {

	private List<Map<String, String>> variables;

	public List<Map<String, String>> getVariables() {
		return variables;
	}

	public void setVariables(List<Map<String, String>> variables) {
		this.variables = variables;
	}

	public Variables variables(List<Map<String, String>> variables) {
		this.variables = variables;
		return this;
	}
}
