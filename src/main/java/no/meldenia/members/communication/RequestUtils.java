/*
 * Static builders for the four HTTP methods; each puts the method and path on a new Request. Only
 * the POST builder attaches a body, so PUT and DELETE requests built here carry no content. Each
 * call returns its own object, so callers can set more fields without touching other requests.
 */
package no.meldenia.members.communication;

import com.tortevio.aquarius_http.request.Request;

import static com.tortevio.aquarius_http.request.Request.Method.DELETE;
import static com.tortevio.aquarius_http.request.Request.Method.GET;
import static com.tortevio.aquarius_http.request.Request.Method.POST;
import static com.tortevio.aquarius_http.request.Request.Method.PUT;

public class RequestUtils {
	public static Request createPostRequest(String path, String content) {
		Request request = new Request();
		request.setMethod(POST);
		request.setPath(path);
		// The body is sent under the JSON content type from CoopConnectionConfig, so content
		// should already be serialized JSON, for example from JsonMarshaller.toJSON.
		request.setPostContent(content);
		return request;
	}

	public static Request createGetRequest(String path) {
		Request request = new Request();
		request.setMethod(GET);
		request.setPath(path);
		return request;
	}

	public static Request createPutRequest(String path) {
		Request request = new Request();
		request.setMethod(PUT);
		request.setPath(path);
		return request;
	}

	public static Request createDeleteRequest(String path) {
		Request request = new Request();
		request.setMethod(DELETE);
		request.setPath(path);
		return request;
	}
}
