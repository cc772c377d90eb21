/*
 * Fills the modal's fragment container with a barcode scanner view, decodes a single code and
 * returns its text to the caller. initData asks for the camera permission when it is missing. The
 * permission result either resumes the scanner or closes the screen. onResume and onPause start
 * and stop the camera along with the activity.
 */
package io.aida.plato.components.search

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.app.R

/**
 * Scans one QR code with the camera and returns its text under "data" (RESULT_OK). Closing the
 * screen without a scan returns RESULT_CANCELED.
 */
class ScanQrCodeModalActivity : ModalActivity() {

    /**
     * Null until initViews runs, so the safe calls in the lifecycle and permission callbacks skip
     * it before then.
     */
    private var scannerView: DecoratedBarcodeView? = null

    override val modalTitle: String
        get() = ""

    override val layoutResId: Int
        get() = R.layout.feature_modal

    override fun onAction() {
        markReady()
    }

    override fun initViews() {
        hideActionButton()
        val container = findViewById<FrameLayout>(R.id.fragment_container)
        val view = DecoratedBarcodeView(this)
        container.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        scannerView = view
        // decodeSingle stops after the first result, so the callback sets the result once and then
        // closes the screen.
        view.decodeSingle(BarcodeCallback { result ->
            val data = Intent()
            data.putExtra("data", result.text)
            setResult(Activity.RESULT_OK, data)
            finish()
        })
    }

    override fun initData() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    override fun refresh() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST) {
            // An empty grant array means the request was interrupted; it is treated like a denial
            // and closes the screen.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scannerView?.resume()
            } else {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        scannerView?.resume()
    }

    override fun onPause() {
        scannerView?.pause()
        super.onPause()
    }

    companion object {
        private const val CAMERA_REQUEST = 1011
    }
}
