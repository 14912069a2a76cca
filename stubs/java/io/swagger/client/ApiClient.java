// Stand-in for the Automation API generated client class ApiClient: members the project calls only.
package io.swagger.client;

public class ApiClient {

	private String basePath;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}
}
