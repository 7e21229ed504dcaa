/*
 * Starts a QR-code scan once camera permission is held, and pulls the scanned text out of the
 * activity result. When permission is missing, start only requests it and returns, so start has to
 * be called again after the grant.
 */
package com.zalsanix.referee

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult

/**
 * 扫码：先确认相机权限，再用 zxing-embedded 扫描二维码。
 */
object ScanHelper {
    /**
     * Request code for the permission dialog, to be matched in the activity's permission callback.
     */
    const val REQ_CAMERA_PERM = 1003

    fun start(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(android.Manifest.permission.CAMERA), REQ_CAMERA_PERM)
            return
        }
        IntentIntegrator(activity)
            .setPrompt("对准比赛二维码")
            .setBeepEnabled(false)
            .setOrientationLocked(false)
            .setDesiredBarcodeFormats("QR_CODE")
            .setCameraId(0)
            .initiateScan()
    }

    /**
     * The zxing result is tried first; otherwise a "scan_result" extra is read on RESULT_OK. A
     * cancelled scan returns null.
     */
    fun parse(requestCode: Int, resultCode: Int, data: Intent?): String? {
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null && result.contents != null) return result.contents
        return if (resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("scan_result")
        } else null
    }

    fun isAvailable() = true
}
