package app.widgets.actionsheet

/**
 * One action-sheet row. A null action means tapping the row only dismisses the dialog.
 */
data class SheetItem(val label: String, val action: (() -> Unit)?)
