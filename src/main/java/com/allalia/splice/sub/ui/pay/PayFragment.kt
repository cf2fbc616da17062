/*
 * Runs a payment screen with a list of purchasable amounts loaded through PayViewModel, two
 * payment-channel icons, a pay button and a link to the notice screen. initialView sets up the
 * list adapter and click listeners, then requests the goods. initialSubscribe sends the view
 * model's messages and dialog text to toasts and its goods list to updateGoods. The fields
 * payChannel and goodsId hold the user's current choices, and the pay button passes them to
 * viewModel.pay. An item click sets the selected flag on the clicked AmountData and clears it on
 * the others.
 */
package com.allalia.splice.sub.ui.pay

import android.graphics.Paint
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allalia.splice.R
import com.allalia.splice.base.BaseFragment
import com.allalia.splice.recycler.RecyclerAdapter
import com.allalia.splice.recycler.SpacesItemDecoration
import com.allalia.splice.recycler.deployAdapter
import com.allalia.splice.sub.eneity.AmountData

import org.koin.androidx.viewmodel.ext.android.viewModel

class PayFragment : BaseFragment() {

    private val viewModel: PayViewModel by viewModel()
    /**
     * The weixin icon's listener sets 1 and the ali icon's listener sets 2. The value is handed to
     * viewModel.pay unchanged.
     */
    private var payChannel: Int = 1

    private lateinit var adapter: RecyclerAdapter<AmountData>

    /**
     * Stays 1 until updateGoods or an item click replaces it with a goods_id from the list.
     */
    private var goodsId: Int = 1

    override fun getLayout(): Int {
        return R.layout.fragment_pay
    }

    override fun initialView() {
        // A rebuilt view shows weixin selected again (fragment_pay.xml), so the channel follows it.
        payChannel = 1
        adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).deployAdapter(R.layout.item_pay_fragment, 1) {
            val space: Int = 16 //你可以替换自己的值

            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacesItemDecoration(space,1))
            this.setLayoutManager(LinearLayoutManager(context,LinearLayoutManager.VERTICAL, false))
            this.onConvert { holder, data, position ->
                val originAmountText = holder.convertView.findViewById<TextView>(R.id.originAmountText)
                // The flag is ORed in on every bind, so a reused holder that already has
                // strike-through keeps it unchanged.
                originAmountText.paint.flags = originAmountText.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG //添加删除线
                // Only the first row shows actionText. Other rows hide it explicitly because a
                // recycled holder may still carry VISIBLE from position 0.
                if (position == 0){
                    val actionText = holder.convertView.findViewById<TextView>(R.id.actionText)
                    actionText.visibility = View.VISIBLE
                }else{
                    val actionText = holder.convertView.findViewById<TextView>(R.id.actionText)
                    actionText.visibility = View.GONE
                }
            }
            this.onItemClick {
                view, data, position ->
                    goodsId = data.goods_id
                    // For a click at position 2 in a three-item list, the flags become false,
                    // false, true, and notifyDataSetChanged then redraws every row.
                    adapter.dataList.forEachIndexed { index, amountData ->
                        adapter.dataList[index].selected = index == position
                    }
                    adapter.notifyDataSetChanged()
                    val amountText = requireView().findViewById<TextView>(R.id.amountText)
                    amountText.text = "￥"+data.amount
            }
        }

        requireView().findViewById<ImageView>(R.id.aliWayImage).setOnClickListener { view ->
            payChannel = 2
            requireView().findViewById<ImageView>(R.id.aliWayImage).setImageResource(R.drawable.ic_zhifusel_sel)
            requireView().findViewById<ImageView>(R.id.weixinWayImage).setImageResource(R.drawable.ic_zhifusel_nor)

        }
        requireView().findViewById<ImageView>(R.id.weixinWayImage).setOnClickListener { view ->
            payChannel = 1
            requireView().findViewById<ImageView>(R.id.aliWayImage).setImageResource(R.drawable.ic_zhifusel_nor)
            requireView().findViewById<ImageView>(R.id.weixinWayImage).setImageResource(R.drawable.ic_zhifusel_sel)

        }

        requireView().findViewById<Button>(R.id.payButton).setOnClickListener {
            // Without any item click, goodsId is the first loaded item's id, or 1 if nothing has
            // loaded.
            viewModel.pay(payChannel,goodsId,activity)
        }
        requireView().findViewById<TextView>(R.id.noticeText).setOnClickListener {
            findNavController().navigate(R.id.action_payFragment_to_noticeFragment)
        }

        // updateGoods reads adapter, which is assigned above. The result arrives through
        // goodsLiveData, which initialSubscribe observes.
        viewModel.getGoods()
    }

    override  fun initialSubscribe() {
        viewModel.messageLiveData.observe(viewLifecycleOwner, Observer {
            it.toast()
        })
        viewModel.goodsLiveData.observe(viewLifecycleOwner, Observer {
            updateGoods(it)
        })
        viewModel.dialogLiveData.observe(viewLifecycleOwner, Observer {

            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
    }

    private fun updateGoods(amounts: List<AmountData>) {
        // The whole list is replaced rather than appended to, so repeated emissions do not
        // duplicate rows.
        adapter.dataList.clear()
        adapter.dataList.addAll(amounts)
        Log.v("updateGoods", "${adapter.dataList}")
        // With an empty list, goodsId and the amount text keep their previous values.
        if (adapter.dataList.isNotEmpty()){
            // The first item becomes the default pick, matching the first row, which is the only
            // row that shows actionText.
            goodsId = adapter.dataList.first().goods_id
            adapter.dataList.first().selected = true
            adapter.notifyDataSetChanged()
            val amountText = requireView().findViewById<TextView>(R.id.amountText)
            amountText.text = "￥"+adapter.dataList.first().amount
        }
    }


}
