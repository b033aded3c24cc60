package app.util2

// Describes the stack frame four levels up as "(File:line) method".
fun getCallerLocation(): String {
    // Index 4 skips the getStackTrace and this function's own frames so the caller of the caller
    // is reported; an inlined or shallower stack shifts the frame.
    val element = Thread.currentThread().getStackTrace()[4]
    return "(" + element.getFileName() + ":" + element.getLineNumber() + ") " + element.getMethodName()
}

// Intentionally does nothing.
fun log(value: Any?) {
}
