/*
 * Checks that JsonConverter turns maps into JSON and back. Nested maps and lists come back with
 * equal values. A JSON array at the top level lands in the result map under the key fakelist. Text
 * that does not parse gives an empty map rather than an exception.
 */
package cn.sharesdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonConverterTest {
	private final JsonConverter json = new JsonConverter();

	@Test
	public void nestedMapAndListSurviveTheRoundTrip() {
		HashMap<String, Object> inner = new HashMap<String, Object>();
		inner.put("id", 7);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("user", inner);
		map.put("tags", new ArrayList<Object>(Arrays.asList("a", "b")));

		HashMap back = json.fromJson(json.toJson(map));
		// assertEquals against the int 7 only passes if the value comes back as an Integer, not a
		// Long or Double.
		assertEquals(7, ((HashMap) back.get("user")).get("id"));
		assertEquals(Arrays.asList("a", "b"), back.get("tags"));
	}

	@Test
	public void topLevelListIsKeptUnderFakelist() {
		assertEquals(Arrays.asList(1, 2), json.fromJson("[1,2]").get("fakelist"));
	}

	@Test
	public void malformedInputGivesAnEmptyMap() {
		assertTrue(json.fromJson("{not json").isEmpty());
	}
}
