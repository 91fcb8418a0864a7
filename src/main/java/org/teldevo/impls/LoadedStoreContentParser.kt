/*
 * Parses the JSON string given at construction into a map from string keys to WCSessionStore.State
 * each time it is invoked.
 */
package org.teldevo.impls

import com.google.gson.reflect.TypeToken
import com.particle.base.utils.GsonUtils

internal class LoadedStoreContentParser(
    private val storeContent: String
) : () -> Map<String, WCSessionStore.State>? {

    override fun invoke(): Map<String, WCSessionStore.State>? =
        GsonUtils.getGson().fromJson(
            storeContent,
            object : TypeToken<Map<String, WCSessionStore.State>>() {}.type
        )
}
