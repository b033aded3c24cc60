package app.util.json

import com.google.gson.reflect.TypeToken
import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

// 功能: Gson 泛型类型的工具方法
inline fun <reified T> typeToken(): Type = object : TypeToken<T>() {}.type

/**
 * 所有类型参数都是无界通配符（`*`，即 `?`）时为 true；`? extends X` 不算
 */
fun ParameterizedType.isWildcard(): Boolean = actualTypeArguments.all { it is WildcardType && it.upperBounds.all { b -> b == Any::class.java } }

/**
 * 把 `? extends X` 递归替换为 X
 */
fun Type.removeTypeWildcards(): Type {
    if (this is WildcardType) {
        return upperBounds[0].removeTypeWildcards()
    }
    if (this is ParameterizedType) {
        val args = actualTypeArguments.map { it.removeTypeWildcards() }.toTypedArray()
        return `$Gson$Types`.newParameterizedTypeWithOwner(ownerType, rawType, *args)
    }
    return this
}
