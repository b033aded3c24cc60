package app.util

import android.content.Context
import app.base.ui.LoadingDialog
import io.reactivex.Observable

// 功能: 拓展方法的普通函数写法 (调用方以 fn(receiver, ...) 形式调用)
fun getString(context: Context, key: String, defaultValue: String? = null): String? = context.getString(key, defaultValue)

fun getBoolean(context: Context, key: String, defaultValue: Boolean = false): Boolean = context.getBoolean(key, defaultValue)

fun putBoolean(context: Context, key: String, value: Boolean) = context.putBoolean(key, value)

fun putString(context: Context, key: String, value: String?) = context.putString(key, value)

fun getString2(json: String?, key: String): String? = json.getString2(key)

fun toJson(any: Any?): String? = any.toJson()

fun isNull(any: Any?): Boolean = any.isNull()

fun <T> choose(condition: Boolean, trueValue: T, falseValue: T): T = condition.choose(trueValue, falseValue)

fun <T> applySchedulers(observable: Observable<T>): Observable<T> = observable.applySchedulers()

fun <T> applySchedulersWithLoading(observable: Observable<T>, ld: LoadingDialog?): Observable<T> = observable.applySchedulersWithLoading(ld)
