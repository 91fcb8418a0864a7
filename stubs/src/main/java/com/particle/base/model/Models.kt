/*
 * Stand-in for the host SDK's models: chain types, the dApp's metadata, the EVM namespace and the
 * wallet apps that the adapters open.
 */
package com.particle.base.model

/**
 * Chain types, dApp metadata, the EVM namespace's default methods and events, and wallet apps
 * listed by display name, package and URL scheme; bitKeep and bitget share one package and scheme.
 */
enum class ChainType { EVM, Solana }

data class DAppMetadata(
    val name: String,
    val icon: String,
    val url: String,
    val description: String,
    val redirect: String? = null
)

object Eth {
    const val chain = "eip155"
    val defaultMethods = listOf("eth_sendTransaction", "personal_sign", "eth_signTypedData")
    val defaultEvents = listOf("chainChanged", "accountsChanged")
}

enum class MobileWCWalletName { ImToken, OKX }

data class MobileWCWallet(val name: String, val packageName: String, val scheme: String) {
    companion object {
        val none = MobileWCWallet("", "", "")
        val metaMask = MobileWCWallet("MetaMask", "io.metamask", "metamask")
        val rainbow = MobileWCWallet("Rainbow", "me.rainbow", "rainbow")
        val trust = MobileWCWallet("Trust", "com.wallet.crypto.trustapp", "trust")
        val imToken = MobileWCWallet("ImToken", "im.token.app", "imtokenv2")
        val bitKeep = MobileWCWallet("BitKeep", "com.bitkeep.wallet", "bitkeep")
        val bitget = MobileWCWallet("Bitget", "com.bitkeep.wallet", "bitkeep")
        val alpha = MobileWCWallet("AlphaWallet", "io.stormbird.wallet", "awallet")
        val bitpie = MobileWCWallet("Bitpie", "com.bitpie", "bitpie")
        val tokenPocket = MobileWCWallet("TokenPocket", "vip.mytokenpocket", "tpoutside")
        val particleWalletConnect = MobileWCWallet("ParticleWallet", "network.particle.wallet", "particlewallet")
    }
}
