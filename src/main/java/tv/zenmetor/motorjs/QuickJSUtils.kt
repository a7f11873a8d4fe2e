package tv.zenmetor.motorjs

import com.hippo.quickjs.android.JSContext
import com.hippo.quickjs.android.JSValue

object QuickJSUtils {
    /**
     * Turns a Kotlin value into a JS value of the given context: a map into an object whose entries
     * are turned the same way, a Boolean, Number, String or null into its JS value, and anything
     * else into its string.
     */
    fun toJS(context: JSContext, value: Any?): JSValue {
        return when (value) {
            null -> context.createJSNull()
            is Boolean -> context.createJSBoolean(value)
            is Number -> context.createJSNumber(value.toDouble())
            is String -> context.createJSString(value)
            is Map<*, *> -> context.createJSObject().also { jsObject ->
                value.forEach { (key, entry) -> jsObject.setProperty(key.toString(), toJS(context, entry)) }
            }
            else -> context.createJSString(value.toString())
        }
    }
}
