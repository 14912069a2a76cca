// Stand-in for the Automation API generated client class ApiException: the HTTP code (0 when no
// answer came), the message and the response body. Members the project calls only.
package io.swagger.client;

public class ApiException extends Exception {

	private final int code;
	private final String responseBody;

	public ApiException(int code, String message, String responseBody) {
		super(message);
		this.code = code;
		this.responseBody = responseBody;
	}

	public ApiException(int code, String message) {
		this(code, message, null);
	}

	public ApiException(String message) {
		this(0, message, null);
	}

	public int getCode() {
		return code;
	}

	public String getResponseBody() {
		return responseBody;
	}
}
