/*
 * Common base of the job models, adding no members to job properties.
 */
package com.zaldetra.ctmconvert.generated.json.models.base;

public abstract class BaseJob extends JobProperties {
}
