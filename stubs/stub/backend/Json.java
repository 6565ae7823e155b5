// Stand-in helper for the app's web service (see BackendServer): reads and writes its JSON with Jackson,
// so the stand-in server needs no org.json (android-all's org.json only throws under a plain JVM).
// Objects are LinkedHashMap<String,Object>, arrays ArrayList<Object>, integers Long, other numbers
// Double, plus String, Boolean and null.
package stub.backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class Json {

	private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_LONG_FOR_INTS,
			DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

	/** Parses one JSON value; throws IllegalArgumentException on bad input. */
	public static Object parse(String text) {
		try {
			return MAPPER.readValue(text, Object.class);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("JSON: " + e.getOriginalMessage(), e);
		}
	}

	/** Writes a value (Map, List, String, Number, Boolean, null) as compact JSON text. */
	public static String write(Object v) {
		try {
			return MAPPER.writeValueAsString(v);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("JSON: " + e.getOriginalMessage(), e);
		}
	}
}
