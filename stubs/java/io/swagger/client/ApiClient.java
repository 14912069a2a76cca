// Stand-in for the Automation API generated client class ApiClient: basePath, API token (SaaS) or
// session token (EM, after login), read time-out, and real HTTP calls through OkHttp with JSON
// (de)serialisation by Jackson. Members the project calls only.
package io.swagger.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

	private static final MediaType JSON = MediaType.get("application/json");
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	private OkHttpClient httpClient = new OkHttpClient();
	private String basePath;
	private String apiKey;
	private String accessToken;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	/** The SaaS API token, sent with every request. */
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	/** The session token that the EM login answered, sent with every later request. */
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setReadTimeout(long millis) {
		httpClient = httpClient.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build();
	}

	/**
	 * Calls basePath + path (each segment encoded) with the query values that are not null and the
	 * body (a File sent as it is, JSON text, or a model), and answers the response as returnType
	 * (String: the text as it came). A non-2xx answer or a failed connection throws ApiException.
	 */
	@SuppressWarnings("unchecked")
	public <T> T invokeAPI(String method, String path, Map<String, String> query, Object body, Type returnType)
			throws ApiException {
		try {
			HttpUrl.Builder url = HttpUrl.get(basePath).newBuilder();
			for (String segment : path.split("/")) if (!segment.isEmpty()) url.addPathSegment(segment);
			query.forEach((name, value) -> { if (value != null) url.addQueryParameter(name, value); });
			RequestBody requestBody = body instanceof File file ? RequestBody.create(file, JSON)
					: body != null ? RequestBody.create(body instanceof String text ? text : mapper.writeValueAsString(body), JSON)
					: method.equals("GET") ? null : RequestBody.create(new byte[0], JSON);
			Request.Builder request = new Request.Builder().url(url.build()).method(method, requestBody);
			if (apiKey != null) request.header("x-api-token", apiKey);
			if (accessToken != null) request.header("Authorization", "Bearer " + accessToken);
			try (Response response = httpClient.newCall(request.build()).execute()) {
				String text = response.body().string();
				if (!response.isSuccessful()) throw new ApiException(response.code(), errorMessage(text), text);
				return returnType == String.class ? (T) text : mapper.readValue(text, mapper.constructType(returnType));
			}
		} catch (IOException | RuntimeException e) {
			throw new ApiException(0, e.toString());
		}
	}

	/** The "message" of a JSON error answer, or the answer's text. */
	private String errorMessage(String text) {
		try {
			JsonNode message = mapper.readTree(text).get("message");
			return message != null ? message.asText() : text;
		} catch (IOException e) {
			return text;
		}
	}
}
