/*
 * Parses the JSON string it holds into a map from string keys to WCSessionStore.State when
 * invoked; the class is private, so only this file can use it.
 */
package org.teldevo.impls

import com.google.gson.reflect.TypeToken
import com.particle.base.utils.GsonUtils

private class StoreContentParser(
    private val storeContent: String
) : () -> Map<String, WCSessionStore.State>? {

    /**
     * Parsing runs again on every call, and the result is not cached.
     */
    override fun invoke(): Map<String, WCSessionStore.State>? = GsonUtils.getGson()
        .fromJson(
            storeContent,
            object : TypeToken<Map<String, WCSessionStore.State>>() {}.type
        )
}
