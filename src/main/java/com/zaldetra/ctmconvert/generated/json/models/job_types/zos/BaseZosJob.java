/*
 * Base of ZosJob, extending job properties directly rather than BaseJob.
 */
package com.zaldetra.ctmconvert.generated.json.models.job_types.zos;

import com.zaldetra.ctmconvert.generated.json.models.base.JobProperties;

public abstract class BaseZosJob extends JobProperties {
}
