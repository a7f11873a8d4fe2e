/*
 * Stand-in for the QuickJS Android binding, which no registry here serves and whose native library
 * is built for Android alone. It runs no script: a context makes plain values, and an object keeps
 * its properties in a map. Only the members that this project calls are here.
 */
package com.hippo.quickjs.android

class JSContext {
    fun createJSObject(): JSObject = JSObject()
    fun createJSBoolean(value: Boolean): JSBoolean = JSBoolean(value)
    fun createJSNumber(value: Double): JSNumber = JSNumber(value)
    fun createJSString(value: String): JSString = JSString(value)
    fun createJSNull(): JSNull = JSNull
}

abstract class JSValue {
    /** This value as T, or null when it is of another type. */
    fun <T : JSValue> cast(clazz: Class<T>): T? = if (clazz.isInstance(this)) clazz.cast(this) else null
}

class JSObject : JSValue() {
    private val properties = LinkedHashMap<String, JSValue>()

    fun setProperty(name: String, value: JSValue) {
        properties[name] = value
    }

    fun getProperty(name: String): JSValue? = properties[name]
}

class JSBoolean(val value: Boolean) : JSValue()

class JSNumber(val value: Double) : JSValue()

class JSString(val value: String) : JSValue()

object JSNull : JSValue()
