/*
 * Stand-in for the host SDK's ParticleNetwork: the current chain id and the account-abstraction
 * service, both set up by the host app.
 */
package com.particle.base

import com.particle.base.iaa.AAService

object ParticleNetwork {
    private var chainId: Long = 1

    /** The host app turns sending through account abstraction on. */
    var aaSendEnabled = false

    private val aaService = AAService()

    fun setChainId(chainId: Long) {
        this.chainId = chainId
    }

    fun getChainId(): Long = chainId

    fun getAAService(): AAService = aaService

    fun assertAASend() {
        check(aaSendEnabled) { "Sending through account abstraction is not enabled" }
    }
}
