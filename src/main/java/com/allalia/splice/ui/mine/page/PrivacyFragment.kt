/*
 * Only supplies privacy_fragment as the layout and overrides nothing else.
 */
package com.allalia.splice.ui.mine.page

import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment

class PrivacyFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.privacy_fragment
}
