/*
 * Lets the photo picker load images through Glide, using one shared engine that holds no state.
 */
package com.valdenix.ai.library.utils

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.huantansheng.easyphotos.engine.ImageEngine

/**
 * EasyPhotos image engine backed by Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadPhoto(context: Context, uri: Uri, imageView: ImageView) {
        // Glide scopes the request to the given context's lifecycle.
        Glide.with(context).load(uri).into(imageView)
    }

    companion object {
        /**
         * Created eagerly with the companion; the private constructor makes this the only
         * instance.
         */
        private val sInstance = GlideEngine()

        @JvmStatic
        fun getInstance(): GlideEngine = sInstance
    }
}
