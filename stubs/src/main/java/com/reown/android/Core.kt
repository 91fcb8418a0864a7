/*
 * Stand-in for the WalletConnect Kotlin SDK's core models (the SDK can't be had here).
 */
package com.reown.android

object Core {
    object Model {
        data class AppMetaData(
            val name: String,
            val description: String,
            val url: String,
            val icons: List<String>,
            val redirect: String?
        )

        data class Pairing(val topic: String, val uri: String)

        data class Error(val throwable: Throwable)
    }
}
