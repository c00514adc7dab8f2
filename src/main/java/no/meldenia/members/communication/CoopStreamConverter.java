/*
 * Reads the whole response body into one string, logs it at debug level, and lets Gson build an
 * object of the type the executor asks for.
 */
package no.meldenia.members.communication;

import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import no.meldenia.members.utils.CoopLogger;

/**
 * The purpose of this class is to convert the stream to a gson object.
 */
public class CoopStreamConverter implements ResponseStreamConverter {
	@Override
	public Object read(InputStream inputStream, Type type) throws ResponseStreamConverterException {
		Gson gson = new Gson();
		Object result;
		String contentFromServer;
		try {
			contentFromServer = stringFromResponseStream(inputStream);
			final CoopLogger logger = new CoopLogger();
			logger.d("Got result: " + contentFromServer);
		} catch (IOException e) {
			// Only read failures are wrapped. A malformed body surfaces from fromJson below as
			// Gson's unchecked JsonSyntaxException.
			throw new ResponseStreamConverterException("Could not read response stream. Msg: " + e.getLocalizedMessage());
		}
		// A new Gson per call holds no state between responses.
		result = gson.fromJson(contentFromServer, type);
		return result;
	}

	private String stringFromResponseStream(InputStream inputStream) throws IOException {
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder responseStrBuilder = new StringBuilder();
		String nextline;

		// readLine strips line breaks, so lines are joined with nothing between them. Valid JSON
		// is unchanged, since line breaks there are only whitespace between tokens.
		while ((nextline = streamReader.readLine()) != null) {
			responseStrBuilder.append(nextline);
		}
		// Closing the reader also closes the response stream that was passed in.
		streamReader.close();
		return responseStrBuilder.toString();
	}
}
