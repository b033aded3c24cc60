/*
 * Checks that BlankUtil.isBlank treats null, empty text, whitespace-only text and the exact word
 * null as blank. Text with visible characters is not blank, including null padded with spaces.
 */
package app.util2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BlankUtilTest {

    @Test
    fun blankNullAndTheWordNullAreBlank() {
        assertTrue(BlankUtil.isBlank(null))
        assertTrue(BlankUtil.isBlank(""))
        assertTrue(BlankUtil.isBlank(" \t\r\n"))
        assertTrue(BlankUtil.isBlank("null"))
    }

    @Test
    fun textWithVisibleCharactersIsNotBlank() {
        assertFalse(BlankUtil.isBlank("a"))
        assertFalse(BlankUtil.isBlank("  id-42 \n"))
        assertFalse(BlankUtil.isBlank(" null "))
    }
}
