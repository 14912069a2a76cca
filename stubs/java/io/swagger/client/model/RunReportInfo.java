// Stand-in for the Automation API generated client model class RunReportInfo: members the project calls only.
package io.swagger.client.model;

public class RunReportInfo {
}
