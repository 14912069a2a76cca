package com.zaldetra.ctmconvert.generated.json.models.base;

/**
 * Base of the JSON objects that carry job properties: jobs and folders.
 */
public abstract class JobProperties extends BaseJsonObject {
}
