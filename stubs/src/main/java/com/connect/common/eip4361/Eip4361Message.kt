/*
 * Stand-in for the host connect SDK's EIP-4361 (Sign-In with Ethereum) message.
 */
package com.connect.common.eip4361

import org.web3j.utils.Numeric

data class Eip4361Message(
    val domain: String,
    val address: String,
    val statement: String?,
    val uri: String,
    val chainId: Long,
    val nonce: String,
    val issuedAt: String,
    val version: String = "1"
) {
    /** The message text, as EIP-4361 lays it out, in UTF-8 bytes as 0x hex. */
    fun toHex(): String {
        val text = buildString {
            append("$domain wants you to sign in with your Ethereum account:\n$address\n\n")
            statement?.let { append("$it\n\n") }
            append("URI: $uri\nVersion: $version\nChain ID: $chainId\nNonce: $nonce\nIssued At: $issuedAt")
        }
        return Numeric.toHexString(text.toByteArray(Charsets.UTF_8))
    }
}
