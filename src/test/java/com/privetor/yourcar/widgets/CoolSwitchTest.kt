/*
 * Checks CoolSwitch's click handling on the Robolectric application. With no click listener, the
 * first click turns the switch on, and a second click straight after leaves it on, which the
 * test's name puts down to the switch's own animation. The change listener hears only that first
 * true. After init(false), a click goes to an added click listener and does not toggle the switch.
 * Once setClickEnable(false) is called, a click reaches no listener.
 */
package com.privetor.yourcar.widgets

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoolSwitchTest {

    @Test
    fun aClickTogglesAndReportsUnlessAClickListenerOrItsOwnAnimationTakesIt() {
        val switch = CoolSwitch(RuntimeEnvironment.getApplication())
        val seen = mutableListOf<Boolean>()
        switch.setOnSelectChangeListener(object : CoolSwitch.OnSelectChangeListener {
            override fun onSelectChanged(isSelect: Boolean) {
                seen += isSelect
            }
        })
        switch.performClick()
        assertTrue(switch.isON)
        switch.performClick()
        assertTrue(switch.isON)

        // The final check still expects only the one true, so init(false) turns the switch off
        // without telling the change listener.
        switch.init(false)
        assertFalse(switch.isON)
        var clicks = 0
        switch.addOnClickListener { clicks++ }
        switch.performClick()
        assertFalse(switch.isON)
        assertEquals(1, clicks)
        switch.setClickEnable(false)
        switch.performClick()
        assertEquals(1, clicks)
        assertEquals(listOf(true), seen)
    }
}
