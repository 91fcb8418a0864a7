package com.wallet.connect.adapter

/**
 * Base of the secondary wallet adapters under secondory/.
 */
abstract class BaseSecondoryWalletConnectAdapter : BaseWalletConnectAdapter()
