/*
 * Shows each message as a short Android Toast using the held context.
 */
package com.tordabex.app

import android.content.Context
import android.widget.Toast

internal class AccountingToastSender(private val context: Context) : (String) -> Unit {
    override fun invoke(msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}
