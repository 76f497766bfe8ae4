/*
 * China app type with udc and push service both disabled.
 */
package com.zalvono.moments.util

import com.zalvono.sylibx.gdprhelper.AppType

object GDPRUtil {
    @JvmField
    val APP_TYPE = AppType.china().udc(false).pushService(false)
}
