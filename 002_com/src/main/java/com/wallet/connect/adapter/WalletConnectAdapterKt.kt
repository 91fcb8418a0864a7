/*
 * Declares a package-wide mutable Job slot that is null until internal code assigns it.
 */
@file:JvmName("WalletConnectAdapterKt")

package com.wallet.connect.adapter

import kotlinx.coroutines.Job

internal var job: Job? = null
