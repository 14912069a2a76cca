package com.zaldetra.ctmconvert.common.appintegrator;

/**
 * Decides whether an Application Integrator job section selects a given source job.
 *
 * @param <S> the vendor-specific source job type
 */
public interface AiJobTypeMatcher<S> {

	/**
	 * @param sourceJob the vendor source job being converted
	 * @param type      the job Type configured in the section
	 * @return true when the source job is of that Type
	 */
	boolean matches(S sourceJob, String type);

}
