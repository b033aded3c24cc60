/*
 * Runs queued actions one at a time. Each action receives the queue and must call processNext
 * itself, for example when its dialog closes, to start the next one. Once the queue is drained,
 * the onEmpty callback runs.
 */
package app.util2

import java.util.ArrayDeque

private typealias Action = (DialogQueue) -> Unit

/**
 * 先进先出
 */
class DialogQueue {

    private val actions: ArrayDeque<Action> = ArrayDeque<Action>()
    private var onEmpty: (() -> Unit)? = null

    fun enqueue(action: Action):DialogQueue {
        actions.add(action)
        return this
    }

    /**
     * Removal matches by equality, so callers must pass the same lambda instance that was
     * enqueued.
     */
    fun removeAction(action: Action):Boolean {
        return actions.remove(action)
    }

    fun start() {
        if (actions.isEmpty()) {
            throw IllegalStateException("DialogQueue最少添加一个Action")
        }
        processNext()
    }

    /**
     * Returns false and fires onEmpty on every call made while the queue is empty, not only the
     * first.
     */
    fun processNext():Boolean {
        if (actions.isEmpty()) {
            onEmpty?.invoke()
            return false
        }
        actions.pop()?.let {
            it.invoke(this)
            return true
        } ?: run {
            //移除到null值会返回null，递归取下一个值
            return processNext()
        }
    }

    /**
     * Replaces any earlier callback, since only one is held.
     */
    fun setOnEmpty(action: () -> Unit) :DialogQueue{
        this.onEmpty = action
        return this
    }
}
