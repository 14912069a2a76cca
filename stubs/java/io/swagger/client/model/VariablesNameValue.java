// Stand-in for the Automation API generated client model class VariablesNameValue: members the project calls only.
package io.swagger.client.model;

public class VariablesNameValue {

	private String variableName;
	private String variableValue;

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableValue() {
		return variableValue;
	}

	public void setVariableValue(String variableValue) {
		this.variableValue = variableValue;
	}
}
