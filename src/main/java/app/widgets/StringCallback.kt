/*
 * Single-method callback that hands one String result to its implementer.
 */
package app.widgets

interface StringCallback {
    fun onResult(str: String)
}
