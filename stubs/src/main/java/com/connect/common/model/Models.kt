/*
 * Stand-in for the host connect SDK's models: accounts, errors, wallet readiness and chains.
 */
package com.connect.common.model

/**
 * Value types for accounts, chain ids, wallet readiness and errors; each ConnectError subclass
 * fixes its own numeric code and message.
 */
data class Account(
    val address: String,
    val name: String? = null,
    val url: String? = null,
    val desc: String? = null,
    val icons: List<String>? = null
)

data class ChainInfo(val id: Long)

enum class WalletReadyState { Installed, NotDetected, Loadable, Unsupported }

sealed class ConnectError(val code: Int, val message: String) {
    class NotDetected : ConnectError(10001, "Wallet app not detected")
    class Rejected : ConnectError(10002, "User rejected the request")
    class UnSupportChain : ConnectError(10003, "Chain not supported")
    class UnConnectedWallet : ConnectError(10004, "Wallet not connected")
    class UnSupportMethod : ConnectError(10005, "Method not supported")
    class Params : ConnectError(10006, "Invalid params")
    class System(e: Exception) : ConnectError(10007, e.message ?: e.toString())
    class Custom(code: Int, message: String) : ConnectError(code, message)

    override fun toString() = "${javaClass.simpleName}($code, $message)"
}
