/*
 * Takes a printer, a deployment poller and five phase step factories, each a separate parameter,
 * so each phase or deploy kind gets its own steps.
 */
package com.zaldetra.ctmconvert.deploy

import com.zaldetra.ctmconvert.Printer
import com.zaldetra.ctmconvert.aapiclient.DeploymentPoller
import com.zaldetra.ctmconvert.deploy.phases.PhaseStepsFactory

class HelixDeployer(
    printer: Printer,
    deploymentPoller: DeploymentPoller,
    phase1Factory: PhaseStepsFactory,
    phase2Factory: PhaseStepsFactory,
    deployOnlyFactory: PhaseStepsFactory,
    deployCtmServerFactory: PhaseStepsFactory,
    deployCtmServerFactoryV22100: PhaseStepsFactory
)
