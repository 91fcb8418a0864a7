/*
 * Runs func and returns null instead of letting any Exception escape.
 */
package org.teldevo

fun <T> nullOnThrow(func: () -> T): T? {
    return try {
        func.invoke()
    } catch (e: Exception) {
        null
    }
}
