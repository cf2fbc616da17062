/*
 * A fixed screen: it only inflates notice_fragment and adds no hooks.
 */
package com.allalia.splice.sub.ui.notice

import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment

class NoticeFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.notice_fragment
}
