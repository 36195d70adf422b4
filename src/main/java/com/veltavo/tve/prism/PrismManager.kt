/*
 * Starts PsmSdk with the brand, sub-brand, product name and app id read from string resources. The
 * environment is always PROD and the privacy mode is ALL_ID. The result comes back only through
 * the init callback, which logs success or failure. Nothing is returned to the caller.
 */
package com.veltavo.tve.prism

import android.content.Context
import com.veltavo.dlfgo.R
import com.pelmera.psm.PsmInitResult
import com.pelmera.psm.PsmSdk
import com.pelmera.psm.utility.model.Environment
import com.pelmera.psm.utility.model.PrivacyMode
import timber.log.Timber

class PrismManager {

    /**
     * The getter always gives PROD. The same value goes to the SDK and into the success log.
     */
    private val environment get() = Environment.PROD

    fun initPrism(application: Context) {
        val brand = application.getString(R.string.brand)
        val subBrand = application.getString(R.string.sub_brand)
        val product = application.getString(R.string.product_name)
        // A fixed privacy mode. It is passed to the SDK and repeated in the success log.
        val privacy = PrivacyMode.ALL_ID

        // The trailing lambda receives a PsmInitResult. On Failure, the error it carries is
        // logged.
        PsmSdk.initialize(
            application,
            brand,
            subBrand,
            product,
            environment,
            privacy,
            application.getString(R.string.app_id)
        ) { psmInitResult ->
            when (psmInitResult) {
                is PsmInitResult.Success -> Timber.e("PRISM init successful  environment: $environment privacy mode: $privacy")
                is PsmInitResult.Failure -> Timber.e("PRISM init failed with ${psmInitResult.error}")
            }
        }
    }

    companion object
}
