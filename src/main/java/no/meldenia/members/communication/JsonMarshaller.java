/*
 * Serializes any object to JSON with a Gson instance made per call.
 */
package no.meldenia.members.communication;

import com.google.gson.Gson;

public class JsonMarshaller {

	public static String toJSON(Object toConvert) {
		Gson gson = new Gson();
		return gson.toJson(toConvert);
	}
}
