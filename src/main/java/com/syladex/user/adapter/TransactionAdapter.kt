/*
 * Shows wallet transactions as rows of list_item_wallet_transaction, one per
 * TransactionSetterGetter. Each bind copies the transaction id, event name and amount into text
 * views. It also rewrites the created_at timestamp from a numeric year-month-day layout into a
 * day, short month name and year form. A missing timestamp shows a dash placeholder instead.
 */
package com.syladex.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.syladex.user.R
import com.syladex.user.setter_getter.TransactionSetterGetter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class TransactionAdapter(val context: Context, val transactionList: ArrayList<TransactionSetterGetter>) : RecyclerView.Adapter<TransactionAdapter.TransactionHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionHolder {
        return TransactionHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_wallet_transaction, parent, false))
    }

    override fun onBindViewHolder(holder: TransactionHolder, position: Int) {
        val transactionSetterGetter = transactionList[position]
        holder.lblTransactionAnswer.text = transactionSetterGetter.transaction_id
        holder.lblEventAnswer.text = transactionSetterGetter.event_name
        // Without this check, parse would be given null instead of a timestamp.
        if(transactionSetterGetter.created_at == null) {
            holder.lblDateAnswer.text = "- - -"

        } else {
            // The input must start with yyyy-MM-dd HH:mm:ss or parse throws ParseException; the
            // output keeps the time but spells the month as a short name in the device's default
            // locale.
            val originalFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val targetFormat: DateFormat = SimpleDateFormat("dd MMM, yyyy HH:mm:ss")
            val date: Date = originalFormat.parse(transactionSetterGetter.created_at)
            holder.lblDateAnswer.text = targetFormat.format(date)
        }
        // The amount is shown as toString gives it, with no currency symbol or fixed decimals.
        holder.lblAmountAnswer.text = transactionSetterGetter.amount.toString()
    }

    override fun getItemCount(): Int {
        return transactionList.size
    }

    /**
     * Caches the four answer text views of one row.
     */
    class TransactionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lblEventAnswer = itemView.findViewById<AppCompatTextView>(R.id.lblEventNameAnswwer)
        val lblDateAnswer = itemView.findViewById<AppCompatTextView>(R.id.lblDateAnswer)
        val lblTransactionAnswer = itemView.findViewById<AppCompatTextView>(R.id.lblTransactionIdAnswer)
        val lblAmountAnswer = itemView.findViewById<AppCompatTextView>(R.id.lblAmount)
    }
}
