package com.example.other

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.base.BaseActivity
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem

/**
 * Shows the photo of a chat message ("data", a ChatItem) full screen; closing hands the message
 * back as "result".
 */
class ChatImageActivity : BaseActivity() {

    private var item: ChatItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_image)
        item = intent.getSerializableExtra("data") as ChatItem?
        val model = item?.content?.let { CommonConfig.getInstance().gson?.fromJson(it, ChatContentModel::class.java) }
        val image = findViewById<ImageView>(R.id.img)
        ImageLoader.with(this).load(model?.imageUrl).error(R.drawable.default_icon).into(image)
        image.setOnClickListener { finish() }
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
    }

    override fun finish() {
        item?.let { setResult(Activity.RESULT_OK, Intent().putExtra("result", it)) }
        super.finish()
    }

    companion object {
        /** The page that opened the photo ("chat"). */
        fun fromKey() = "from"
    }
}
