// Stand-in for the Automation API generated client model class AddRemoteHostParams: members the project calls only.
package io.swagger.client.model;

public class AddRemoteHostParams {
}
