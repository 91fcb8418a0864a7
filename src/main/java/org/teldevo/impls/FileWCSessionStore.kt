/*
 * Keeps WCSessionStore.State records keyed by id in one JSON file, mirrored in a concurrent
 * in-memory map. Reads through load and list first reparse the whole file into the map. Writes
 * through store and remove change the map and then rewrite the whole file from it.
 */
package org.teldevo.impls

import com.google.gson.reflect.TypeToken
import com.particle.base.utils.GsonUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.teldevo.nullOnThrow

class FileWCSessionStore (
    private val storageFile: File
) : WCSessionStore {
    private val currentStates: MutableMap<String, WCSessionStore.State> = ConcurrentHashMap()

    /**
     * The file must already exist, because readText is outside nullOnThrow and its exception
     * escapes the constructor. Content that will not parse only leaves the map empty.
     */
    init {
        val storeContent = storageFile.readText()
        val map = nullOnThrow {
            GsonUtils.getGson().fromJson<Map<String, WCSessionStore.State>>(storeContent, object : TypeToken<Map<String, WCSessionStore.State?>?>() {}.type)
        }

        if (map != null) {
            currentStates.putAll(map)
        }
    }
    /**
     * A failed parse leaves the map as it was. A successful parse only adds or overwrites
     * entries, so an id deleted from the file by another instance stays in this map.
     */
    private fun load2Map() {
        val storeContent = storageFile.readText()
        val storeData = nullOnThrow {
            GsonUtils.getGson().fromJson<Map<String, WCSessionStore.State>>(storeContent, object : TypeToken<Map<String, WCSessionStore.State?>?>() {}.type)
        }

        if (storeData != null) {
            currentStates.putAll(storeData)
        }
    }

    override fun load(id: String): WCSessionStore.State? {
        load2Map()
        return currentStates.get(id)
    }

    override fun store(id: String, state: WCSessionStore.State) {
        currentStates.put(id, state)
        writeToFile()
    }

    override fun remove(id: String) {
        currentStates.remove(id)
        writeToFile()
    }

    override fun list(): List<WCSessionStore.State> {
        load2Map()
        return currentStates.values.toList()
    }

    /**
     * Serializes the entire map on every call, so the last instance to write the file decides its
     * contents.
     */
    private fun writeToFile() {
        val s = GsonUtils.toJson(currentStates)
        storageFile.writeText(s)
    }
}
