/*
 * Ternary-style Boolean choosers and null or empty checks as small extensions.
 */
package app.util

// 功能:提供判空的工具方法和三目运算符
fun <T> Boolean.chooseLazy(isTrue: () -> T, isFalse: () -> T): T {
    // Only the chosen lambda runs, unlike choose, where the caller evaluates both values
    // beforehand.
    return if (this) isTrue() else isFalse()
}

fun <T> Boolean.choose(trueValue: T, falseValue: T): T {
    return if (this) trueValue else falseValue
}

fun Any?.isNull() = this == null

fun Any?.isNotNull() = this != null

/**
 * Also treats the literal text "null" as null; "null" gives true, but " " gives false.
 */
fun String?.isNullStr() = this == null || this == "" || this == "null"

fun CharSequence?.isEmptyText() = this == null || this.isEmpty()

fun notEmpty(text: CharSequence?) = !text.isNullOrEmpty()
