// Stand-in for the Automation API generated client model class ShoutDestinationList: members the project calls only.
package io.swagger.client.model;

import java.util.List;

public class ShoutDestinationList {

	private List<ShoutDestination> shoutDestinations;

	public List<ShoutDestination> getShoutDestinations() {
		return shoutDestinations;
	}

	public void setShoutDestinations(List<ShoutDestination> shoutDestinations) {
		this.shoutDestinations = shoutDestinations;
	}
}
