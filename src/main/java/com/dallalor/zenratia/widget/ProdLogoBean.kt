package com.dallalor.zenratia.widget

import com.dallalor.zenratia.bean.ActivityIconInfo

/**
 * One page of the product image banner (ProdLogoLayout): type 1 an image, type 2 a video whose
 * link is played over the image; coverImg is the activity cover of the first image page.
 */
class ProdLogoBean {
    var img: String? = null
    var link: String? = null
    var type: Int = 0
    var coverImg: ActivityIconInfo? = null
}
