/*
 * Checks how TopicEditText inserts TopicObject tags and handles delete next to them. setObject
 * wraps the object's text in its marker on both sides, adds a trailing space, inserts at the
 * cursor and colours the tag. del sends a single KEYCODE_DEL down event and returns whether the
 * view handled it.
 */
package com.privetor.yourcar.module.post_moment.widgets.topic_edittext

import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicEditTextTest {

    private fun del(et: TopicEditText) =
            et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))

    @Test
    fun aTopicIsWrappedInsertedAtTheCursorAndColoured() {
        val et = TopicEditText(RuntimeEnvironment.getApplication())
        et.setText("hi")
        et.setSelection(2)
        et.setObject(TopicObject("#", "car"))

        // "hi" plus "#car#" plus a space is 8 characters, and the cursor ends after the space, at
        // 8.
        assertEquals("hi#car# ", et.text.toString())
        assertEquals(8, et.selectionStart)
        // Text appended after the tag must leave the colour span where it was.
        et.append("!")
        val spans = et.text.getSpans(0, et.text.length, ForegroundColorSpan::class.java)
        // The span covers 2 to 7, that is "#car#" without its trailing space.
        assertEquals(2, et.text.getSpanStart(spans.last()))
        assertEquals(7, et.text.getSpanEnd(spans.last()))
    }

    @Test
    fun deleteFirstSelectsTheWholeTagThenATagDeletedAsASelectionIsForgotten() {
        val et = TopicEditText(RuntimeEnvironment.getApplication())
        et.setText("hi")
        et.setSelection(2)
        et.setObject(TopicObject("#", "car"))

        // The cursor sits right after the closing #, so the first delete selects the tag, 2 to 7,
        // instead of removing a character.
        et.setSelection(7)
        assertTrue(del(et))
        assertEquals(2, et.selectionStart)
        assertEquals(7, et.selectionEnd)

        // with the tag selected, delete drops the tag; the same text typed again is no tag any more
        del(et)
        // The second delete removes the selected 2 to 7, leaving "hi ".
        assertEquals("hi ", et.text.toString())
        // Text set directly registers no tag, so delete at 7 removes only the closing #.
        et.setText("hi#car# ")
        et.setSelection(7)
        del(et)
        assertEquals("hi#car ", et.text.toString())
    }

    @Test
    fun onAnEmptyFieldTagsAreInsertedAndDeleteSelectsAnyOfThem() {
        val et = TopicEditText(RuntimeEnvironment.getApplication())
        et.setObject(TopicObject("#", "car"))
        et.setObject(TopicObject("#", "suv"))
        // The second tag goes in at cursor 6, after "#car# ", giving 12 characters.
        assertEquals("#car# #suv# ", et.text.toString())

        // Cursor 11 is right after the second closing #, so the selection is 6 to 11.
        et.setSelection(11)
        del(et)
        assertEquals(6, et.selectionStart)
        assertEquals(11, et.selectionEnd)
    }
}
