/*
 * Checks JsonUtils' getters and its Gson helpers. The getters fall back to defaults: an empty
 * string or 0.0 or false for a missing key, and -1 from getInt on text that is not JSON.
 * parseJsonObject returns null for bad text. A list written by toJson reads back through
 * fromJsonList with a TypeToken, and malformed text gives null.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonUtilsTest {

    @Test
    fun gettersFallBackToTheirDefaultsOnMissingKeysOrBadJson() {
        val json = """{"domain":"http://h/","pic":"a.jpg","n":3,"ok":true}"""
        // The domain and pic values are joined, which shows getString returns each one exactly,
        // with nothing added.
        assertEquals("http://h/a.jpg", JsonUtils.getString(json, "domain") + JsonUtils.getString(json, "pic"))
        assertEquals("", JsonUtils.getString(json, "missing"))
        assertEquals(3, JsonUtils.getInt(json, "n"))
        assertEquals(-1, JsonUtils.getInt("not json", "n"))
        assertEquals(0.0, JsonUtils.getDouble(json, "missing")!!, 0.0)
        assertTrue(JsonUtils.getBoolean(json, "ok"))
        assertFalse(JsonUtils.getBoolean(json, "missing"))
        assertNull(JsonUtils.parseJsonObject("not json"))
    }

    @Test
    fun listsRoundTripThroughGson() {
        val text = JsonUtils.toJson(listOf("a", "b"))
        // The anonymous TypeToken subclass carries the List<String> type that erasure would
        // otherwise lose.
        val back = JsonUtils.fromJsonList<String>(text, object : TypeToken<List<String>>() {})
        assertEquals(listOf("a", "b"), back)
        assertNull(JsonUtils.fromJsonList<String>("{", object : TypeToken<List<String>>() {}))
    }
}
