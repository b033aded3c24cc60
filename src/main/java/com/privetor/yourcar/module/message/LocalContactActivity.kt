/*
 * Reads every phone row from the contacts provider into name–number pairs and shows them in a
 * ListView. Tapping a row opens an SMS composer to that number, prefilled with the invite title
 * and link.
 */
package com.privetor.yourcar.module.message

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ArrayAdapter
import android.widget.ListView
import app.base.ui.BaseActivity
import app.util2.UrlConfig
import com.privetor.yourcar.R

/**
 * 通讯录好友：列出手机联系人，点一位用短信发送邀请链接。
 */
class LocalContactActivity : BaseActivity() {
    /**
     * Row positions match this list, since the adapter is built from it in the same order. A
     * contact with two numbers appears twice.
     */
    private val contacts = ArrayList<Pair<String, String>>()

    override fun getLayoutId(): Int = R.layout.activity_local_contact

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbarView?.setTitle("通讯录好友")
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)?.use {
            // A null name or number is stored as empty text.
            while (it.moveToNext()) contacts.add((it.getString(0) ?: "") to (it.getString(1) ?: ""))
        }
        val list = findViewById<ListView>(R.id.lv_contact)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, contacts.map { "${it.first}  ${it.second}" })
        list.setOnItemClickListener { _, _, position, _ -> invite(contacts[position].second) }
    }

    private fun invite(phone: String) {
        val invite = UrlConfig.Urls.commonParamInfo()?.share?.inviteFriends
        // A missing title or link is dropped; with neither, the SMS body is empty.
        val text = listOfNotNull(invite?.title, invite?.shareUrl).joinToString(" ")
        // The smsto URI targets SMS apps, and the sms_body extra prefills the message text.
        startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone")).putExtra("sms_body", text))
    }
}
