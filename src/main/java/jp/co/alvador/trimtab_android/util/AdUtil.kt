package jp.co.alvador.trimtab_android.util

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import jp.co.alvador.trimtab_android.R

/**
 * Builds a list footer holding a medium-rectangle banner ad, or returns nothing when ad consent is
 * still required.
 */
object AdUtil {

    fun createListFooterWithAd(context: Context, unitIdResource: Int): ViewGroup? {
        // Returning null means callers get no footer until isConsentRequired reports false.
        if (ConsentUtil.isConsentRequired(context)) {
            return null
        }

        val containerView = LayoutInflater.from(context).inflate(R.layout.view_ad_container, null) as ViewGroup
        val adView = AdView(context).apply {
            adUnitId = context.getString(unitIdResource)
            adSize = AdSize.MEDIUM_RECTANGLE
            // Loading starts as soon as the view is created, before it is attached, using the
            // request that ConsentUtil builds.
            loadAd(ConsentUtil.generateAdRequest(context))
        }
        containerView.addView(adView)
        return containerView
    }
}
