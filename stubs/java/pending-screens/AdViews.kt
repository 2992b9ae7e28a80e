// Placeholder, not a stand-in for outside code: see PurchaseScreens.kt.
package lat.fandango.framework.app.ads.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.AdData

class FandangoAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setup() = Unit

    fun setData(data: AdData?) = Unit
}
