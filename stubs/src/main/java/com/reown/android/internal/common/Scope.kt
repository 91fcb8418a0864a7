/*
 * Stand-in for the WalletConnect Kotlin SDK's shared coroutine scope.
 */
package com.reown.android.internal.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
