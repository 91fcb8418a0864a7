/*
 * Declares the session's error value and transaction fields as plain data holders; every TxData
 * field is a nullable string, gas, type and the two fee caps default to null, and nonce,
 * gasPrice, type and chainId stay mutable.
 */
package org.teldevo

interface Session {
    data class Error(val code: Int, val message: String)

    data class TxData(
        val from: String?,
        val to: String?,
        var nonce: String?,
        var gasPrice: String?,
        val gasLimit: String?,
        val value: String?,
        val data: String?,
        var type: String? = null,
        val maxPriorityFeePerGas: String? = null,
        val maxFeePerGas: String? = null,
        var chainId: String?,
        val gas : String? = null
        )
}
