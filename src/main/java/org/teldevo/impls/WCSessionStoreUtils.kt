/*
 * Deletes one session topic from every wallet folder's session_store_v2.json under the app's
 * Particle/Connect directory. A store is opened only for files that exist, and remove runs only
 * when load finds the topic, so untouched files are not rewritten.
 */
package org.teldevo.impls

import com.connect.common.ConnectManager
import java.io.File

object WCSessionStoreUtils {

    fun deleteByTopic(topic: String) {
        val sessionParentDir = File(ConnectManager.context.filesDir, "Particle/Connect")
        // File.list returns null when the directory is missing or unreadable, and then nothing is
        // deleted.
        val names = sessionParentDir.list()
        names?.forEach { walletName ->
            val targetFolder = File(sessionParentDir, walletName)
            val targetFile = File(targetFolder, "session_store_v2.json")
            if (targetFile.exists()) {
                val sessionStore = FileWCSessionStore(targetFile)
                val load = sessionStore.load(topic)
                if (load != null) sessionStore.remove(topic)
            }
        }
    }

}
