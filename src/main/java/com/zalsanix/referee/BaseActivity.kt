package com.zalsanix.referee

import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** 四个页面共用：提示、后台请求、确认框。 */
open class BaseActivity : AppCompatActivity() {

    fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    /**
     * Runs block off the main thread. A failure is toasted with its message (ApiException's is
     * shown as is) unless showError is false, when it only reaches the log.
     */
    fun runOnIo(showError: Boolean = true, block: () -> Unit) {
        Thread {
            try {
                block()
            } catch (e: Exception) {
                Log.w("zalsanix-ref", "background work failed", e)
                if (showError) runOnUiThread { toast(e.message ?: "出错了") }
            }
        }.start()
    }

    /** 确认框：取消什么都不做，点 okLabel 执行 onOk。 */
    fun confirm(title: String, message: String, okLabel: String, onOk: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title).setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton(okLabel) { _, _ -> onOk() }
            .show()
    }
}
