/*
 * Declares a single no-argument run() contract that returns nothing.
 */
package app.task

interface Task {
    fun run()
}
