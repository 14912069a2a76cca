// Stand-in for the Automation API generated client model class ShoutDestinationList: members the project calls only.
package io.swagger.client.model;

import java.util.List;

public class ShoutDestinationList {

	private List<ShoutDestination> shoutDestinations;
	private String name;

	public List<ShoutDestination> getShoutDestinations() {
		return shoutDestinations;
	}

	public void setShoutDestinations(List<ShoutDestination> shoutDestinations) {
		this.shoutDestinations = shoutDestinations;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
