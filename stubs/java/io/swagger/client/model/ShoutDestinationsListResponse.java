// Stand-in for the Automation API generated client model class ShoutDestinationsListResponse: members the project calls only.
package io.swagger.client.model;

import java.util.List;

public class ShoutDestinationsListResponse {

	private List<ShoutDestinationList> shoutDestinationLists;
	private String activeListName;

	public List<ShoutDestinationList> getShoutDestinationLists() {
		return shoutDestinationLists;
	}

	public void setShoutDestinationLists(List<ShoutDestinationList> shoutDestinationLists) {
		this.shoutDestinationLists = shoutDestinationLists;
	}

	public String getActiveListName() {
		return activeListName;
	}

	public void setActiveListName(String activeListName) {
		this.activeListName = activeListName;
	}
}
