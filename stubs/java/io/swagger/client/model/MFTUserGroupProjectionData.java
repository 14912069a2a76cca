// Stand-in for the Automation API generated client model class MFTUserGroupProjectionData: members the project calls only.
package io.swagger.client.model;

public class MFTUserGroupProjectionData {
}
