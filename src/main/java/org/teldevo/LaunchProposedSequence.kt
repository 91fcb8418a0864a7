/*
 * Defers delivery of a pairing URI to a callback until this function is invoked.
 */
package org.teldevo

import com.reown.android.Core
import com.reown.android.internal.common.scope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LaunchProposedSequence(
    private val onProposedSequence: (String) -> Unit,
    private val pairing: Core.Model.Pairing
) : () -> Unit {
    override fun invoke() {
        // Posts to the main thread, whichever thread calls invoke.
        scope.launch(Dispatchers.Main) {
            onProposedSequence(pairing.uri)
        }
    }
}
