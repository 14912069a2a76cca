package com.zaldetra.ctmconvert.common.appintegrator;

/**
 * Raised when an Application Integrator template cannot be parsed in the expected format.
 */
public class AiTemplateFormatException extends Exception {

	/**
	 * Checked, so every caller of parseTemplateContent and from must handle a template that does
	 * not parse.
	 */
	public AiTemplateFormatException(String message) {
		super(message);
	}

	public AiTemplateFormatException(String message, Throwable cause) {
		super(message, cause);
	}

}
