/*
 * Scans QR codes with the camera and, when the scanned text equals the current challenge task's
 * expected code, records the task as complete and closes the screen. onCreate parses the task and
 * challenge JSON from the arguments and builds the beep helper and the submission repository.
 * initViews looks up the scanner view. initData then asks for the camera permission and, once it
 * is granted, starts continuous decoding. That decoding callback dereferences barcodeView, so
 * initViews must have run first. The lifecycle overrides pause and resume the camera preview, and
 * each distinct decoded text is handled once.
 */
package io.aida.plato.activities.challenges.qrcode

import android.os.Bundle
import android.view.View
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.base.StarterFragment
import io.aida.plato.app.R
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeSubmission
import io.aida.plato.models.ChallengeTask
import io.aida.plato.repository2.ChallengeTaskRepository
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Date

class ChallengeQrScannerFragment : StarterFragment() {

    /**
     * Null until initViews runs. The pause and resume helpers check for null, but the decode
     * callback does not.
     */
    private var barcodeView: DecoratedBarcodeView? = null
    private var featureId: String? = null
    private var challenge: Challenge? = null
    private var challengeTask: ChallengeTask? = null
    private var submitter: ChallengeTaskRepository? = null
    private var scannedCode:String? = null  // Keep this variable to check the same code is not detected in a loop
    /**
     * Created in onCreate. It beeps and vibrates for every newly seen code, whether or not that
     * code is correct.
     */
    private var captureManager: BeepManager? = null


    /**
     * Only resumes the view. It does not clear scannedCode, so a code already seen is still
     * ignored after a restart.
     */
    private fun restartScanning() {
        resumeScanning()
    }

    private fun resumeScanning() {
        if (barcodeView != null) {
            barcodeView!!.resume()
        }
    }

    private fun pauseScanning() {
        if (barcodeView != null) {
            barcodeView!!.pause()
        }
    }


    /**
     * Starts the preview and then hides the progress indicator.
     */
    override fun initViews2() {
        restartScanning()
        fadeOutProgress()
    }

    override fun onContentShown() {
        resumeScanning()
    }

    /**
     * Only the granted case is overridden here, so decoding starts only after the camera
     * permission is granted.
     */
    override fun initData() {
        Dexter.withActivity(activity)
                .withPermission(android.Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        barcodeView!!.decodeContinuous(object : BarcodeCallback {
                            override fun barcodeResult(result: BarcodeResult) {
                                if (result.text != null) {
                                    // Continuous decoding reports the same code on frame after
                                    // frame. For example, holding a wrong code "A" in view shows
                                    // the toast once. It shows again only after a different code
                                    // has been read in between.
                                    if (result.text != scannedCode) {
                                        scannedCode = result.text

                                        captureManager!!.playBeepSoundAndVibrate()

                                        // This is an exact, case-sensitive string comparison with
                                        // the task's expected text.
                                        if (challengeTask!!.qrCodeText == scannedCode) {
                                            val json = JsonBuilder()
                                            json.putString("challenge_task_id", challengeTask!!.id)
                                            json.putBoolean("is_complete", true)
                                            // The timestamp is in whole seconds: milliseconds
                                            // divided by 1000 with integer division, so 12345 ms
                                            // becomes 12.
                                            json.putLong("timestamp", Date().time / 1000)

                                            val challengeSubmission = ChallengeSubmission(json.build())
                                            submitter!!.saveAndSync(challengeSubmission)
                                            // Finishing the host activity right after queuing the
                                            // save ends scanning, so only one submission is
                                            // produced per match.
                                            requireActivity().finish()
                                        } else {
                                            ToastUtils.showInfoToast(activity, "Not the correct code")
                                        }
                                    }
                                }
                            }

                            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

                            }
                        })
                    }
                }).check()
    }

    /**
     * This must run before the permission grant, because the callback uses barcodeView with !!.
     */
    override fun initViews() {
        barcodeView = requireView().findViewById<View>(R.id.barcode_scanner) as DecoratedBarcodeView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires the "challenge_task" and "challenge" JSON strings. If either is missing, the !!
        // throws during creation.
        val extras = arguments!!
        featureId = extras.getString("feature_id")

        val unparsedTask = extras.getString("challenge_task")!!
        val jsonTask = JsonParser.parseObject(unparsedTask)
        challengeTask = ChallengeTask(jsonTask)

        val unparsedChallenge = extras.getString("challenge")!!
        val jsonChallenge = JsonParser.parseObject(unparsedChallenge)
        challenge = Challenge(jsonChallenge)

        captureManager = BeepManager(requireActivity())

        // The repository is scoped to the feature, the challenge identity and the level. featureId
        // must be present here or the !! throws.
        submitter = ChallengeTaskRepository(requireActivity(), featureId!!, challenge!!.identity, level)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutResId(): Int {
        return R.layout.challenge_task_qr
    }

    override fun onPause() {
        // Pauses the camera before the base class handles onPause. onResume resumes it only after
        // the base class call.
        pauseScanning()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resumeScanning()
    }

    override fun refresh() {

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
