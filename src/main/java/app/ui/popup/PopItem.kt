/*
 * Holds one CommonPop row: its label and optional tap action.
 */
package app.ui.popup

data class PopItem(val label:String,val action: (() -> Unit)?)
