/*
 * Startup router with no layout. It opens the login screen when either the stored access token or
 * the user id is empty, and MainActivity otherwise. It then finishes at once, so Back never
 * returns to it.
 */
package com.valdenix.ai.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.passport.ui.activity.PDLoginActivity
import com.valdenix.ai.library.utils.Blog
import com.valdenix.ai.user.AuthManager

class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AuthManager.instance.accessToken.isEmpty() || AuthManager.instance.userId.isEmpty()) {
            Blog.i("tag_login", "start loginActivity")
            PDLoginActivity.start(this)
        } else {
            Blog.i("tag_login", "start mainActivity")
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }
    /**
     * finish runs straight from onCreate, so this also removes the close animation and the switch
     * to the next screen shows no transition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0) // 设置无动画
    }
}
