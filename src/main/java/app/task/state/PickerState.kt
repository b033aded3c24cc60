/*
 * Holds three mutable fields: a prefix defaulting to "#", a suffix, and a position starting at
 * zero.
 */
package app.task.state

class PickerState {
    var prefix = "#"
    var suffix = ""
    var position = 0
}
