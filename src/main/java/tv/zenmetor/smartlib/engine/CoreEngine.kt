package tv.zenmetor.smartlib.engine

import com.hippo.quickjs.android.JSContext

class CoreEngine private constructor() {
    /**
     * The JS context of the engine, created once with it. Values handed to the engine's scripts
     * are made in this context.
     */
    val jsContext = JSContext()

    companion object {
        private val instance = CoreEngine()

        @JvmStatic
        @Synchronized
        fun getInstance(): CoreEngine {
            return instance
        }
    }
}
