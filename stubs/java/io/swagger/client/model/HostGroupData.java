// Stand-in for the Automation API generated client model class HostGroupData: members the project calls only.
package io.swagger.client.model;

public class HostGroupData {

	private String hostgroup;

	public String getHostgroup() {
		return hostgroup;
	}

	public void setHostgroup(String hostgroup) {
		this.hostgroup = hostgroup;
	}
}
