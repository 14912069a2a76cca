// Stand-in for the Automation API generated client model class AiJobtype: members the project calls only.
package io.swagger.client.model;

public class AiJobtype {

	private String jobTypeId;

	public String getJobTypeId() {
		return jobTypeId;
	}

	public void setJobTypeId(String jobTypeId) {
		this.jobTypeId = jobTypeId;
	}
}
