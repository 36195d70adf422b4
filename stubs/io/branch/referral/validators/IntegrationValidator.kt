// Stand-in for the Branch SDK's integration validator (the SDK is not served by any registry):
// records each activity it was asked to validate, and whether the SDK had been set up by then.
package io.branch.referral.validators

import android.content.Context
import io.branch.referral.Branch

object IntegrationValidator {

    val validations: MutableList<Pair<String, Boolean>> = java.util.concurrent.CopyOnWriteArrayList()

    @JvmStatic
    fun validate(context: Context) {
        // Runs none of the Branch SDK's integration checks, unlike the real validator; it only
        // records the call.
        validations += context.javaClass.name to (Branch.getInstance() != null)
    }
}
