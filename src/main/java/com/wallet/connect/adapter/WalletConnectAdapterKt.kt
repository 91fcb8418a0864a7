/*
 * Declares a package-wide mutable Job slot that is null until internal code assigns it.
 */
@file:JvmName("WalletConnectAdapterKt")

package com.wallet.connect.adapter

import kotlinx.coroutines.Job

/**
 * One job shared across the whole file scope, so starting a new job means replacing the one stored
 * here.
 */
internal var job: Job? = null
