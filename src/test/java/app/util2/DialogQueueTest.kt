/*
 * Checks DialogQueue, which runs enqueued actions one at a time. Each action receives the queue,
 * and the next action runs only when the current one calls processNext. When processNext finds
 * nothing left, it returns false and calls the onEmpty callback. A removed action never runs, a
 * second removal of it returns false, and starting an empty queue throws IllegalStateException.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DialogQueueTest {

    @Test
    fun actionsRunInOrderEachWhenThePreviousHandsOn() {
        val ran = mutableListOf<String>()
        var emptied = 0
        val queue = DialogQueue()
            .enqueue { ran += "protocol"; it.processNext() }
            .enqueue { ran += "permission" }
            .setOnEmpty { emptied++ }
        queue.start()
        assertEquals(listOf("protocol", "permission"), ran)
        assertEquals(0, emptied)
        assertFalse(queue.processNext())
        assertEquals(1, emptied)
    }

    @Test
    fun removedActionNeverRuns() {
        val ran = mutableListOf<String>()
        // The action is held in a variable so that removeAction is given the same lambda instance
        // that was enqueued.
        val login: DialogQueue.() -> Unit = { ran += "login" }
        val queue = DialogQueue().enqueue(login).enqueue { ran += "main" }
        assertTrue(queue.removeAction(login))
        assertFalse(queue.removeAction(login))
        queue.start()
        assertEquals(listOf("main"), ran)
    }

    @Test(expected = IllegalStateException::class)
    fun startOnAnEmptyQueueFails() {
        DialogQueue().start()
    }
}
