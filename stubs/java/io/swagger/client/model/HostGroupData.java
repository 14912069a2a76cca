// Stand-in for the Automation API generated client model class HostGroupData: members the project calls only.
package io.swagger.client.model;

import java.util.List;

public class HostGroupData {

	private String hostgroup;
	private List<String> agents;

	public String getHostgroup() {
		return hostgroup;
	}

	public void setHostgroup(String hostgroup) {
		this.hostgroup = hostgroup;
	}

	public List<String> getAgents() {
		return agents;
	}

	public void setAgents(List<String> agents) {
		this.agents = agents;
	}
}
