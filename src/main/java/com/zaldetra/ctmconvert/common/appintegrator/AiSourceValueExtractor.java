package com.zaldetra.ctmconvert.common.appintegrator;

import java.util.Optional;

/**
 * Extracts a value from a source job using a mapping pattern.
 *
 * @param <S> the vendor-specific source job type
 */
public interface AiSourceValueExtractor<S> {

	/**
	 * @param sourceJob the vendor source job being converted
	 * @param capture   the value pattern of the mapping
	 * @return the extracted value, empty when there is none
	 */
	Optional<String> extract(S sourceJob, String capture);

}
