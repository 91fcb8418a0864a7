/*
 * Holds one shared, fixed list of JSON-RPC method names under signerMethods, covering transaction
 * sending, message and typed-data signing, and wallet chain and asset requests.
 */
package com.wallet.connect.adapter.model

object Constants {

    /**
     * Request method names kept as a group for signing and wallet-control calls; the list covers
     * EVM methods only.
     */
    val signerMethods = listOf(
        "eth_sendTransaction",
        "eth_signTransaction",
        "eth_signTypedData",
        "eth_signTypedData_v1",
        "eth_signTypedData_v3",
        "eth_signTypedData_v4",
        "personal_sign",
        "eth_sign",
        "wallet_switchEthereumChain",
        "wallet_addEthereumChain",
        "wallet_watchAsset",
    )
}
