/*
 * Process-wide map from string keys to cached values, shared through one lazily created instance;
 * put accepts only PlatoApp values, and get returns them untyped.
 */
package io.aida.plato.repository2

import io.aida.plato.models.PlatoApp
import java.util.HashMap

class ObjectCache {

    private val store = HashMap<String, Any>()

    fun get(key: String): Any? = store[key]

    fun put(key: String, value: PlatoApp?) {
        // A null value is ignored, so any existing entry for the key is kept.
        value ?: return
        store[key] = value
    }

    companion object {
        @Volatile
        private var instance: ObjectCache? = null
        private val lock = Any()


        /**
         * The volatile read skips the lock once the instance exists, and the locked check lets
         * only one instance be created.
         */
        fun getInstance(): ObjectCache {
            instance?.let {
                return it
            }

            synchronized(lock) {
                instance = instance ?: ObjectCache()
            }

            return instance!!
        }
    }
}
