/*
 * Captures a hand-drawn signature, saves it as a PNG in the signature directory for the current
 * level, and returns the file's absolute path to the calling activity. The overridden hooks split
 * the work: initViews looks up the pad and buttons, initViews2 starts with save disabled, initData
 * wires the listeners, and refresh applies theme colours. initData and refresh use the lateinit
 * views, so they depend on initViews having run first. Save is enabled when the pad reports a
 * finished signature and disabled again when the user clears it.
 */
package io.aida.plato.activities.workforce

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.github.gcacace.signaturepad.views.SignaturePad
import com.karumi.dexter.R as DexterR
import io.aida.plato.app.R
import io.aida.plato.base.StarterFragment
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ToastUtils
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID

class SignatureFragment: StarterFragment() {


    private lateinit var containerView : View
    lateinit var signaturePad : SignaturePad
    private lateinit var clearButton : Button
    private lateinit var saveButton : Button

    /**
     * A random UUID name means each save creates a new file and never overwrites an earlier one.
     * mkdirs creates any missing parent directories, and createNewFile can throw IOException,
     * which the save listener catches.
     */
    private fun createUniqueImageFile(baseDir: File): File {
        val filename = "${UUID.randomUUID()}.png"
        val file = File(baseDir,filename)
        file.parentFile.mkdirs()
        file.createNewFile()
        return file
    }

    /**
     * Half alpha makes the button look inactive while clicks on it are ignored.
     */
    private fun disableSaveButton() {
        saveButton.isEnabled = false
        saveButton.alpha = 0.5f
    }

    private fun enableSaveButton() {
        saveButton.isEnabled = true
        saveButton.alpha = 1f
    }


    private fun initSaveState() {
        disableSaveButton()
    }

    override fun initViews2() {
        initSaveState()
        fadeOutProgress()
    }

    override fun onContentShown() {

    }

    override fun initData() {
        clearButton.setOnClickListener {
            signaturePad.clear()
            disableSaveButton()
        }

        // The caller receives only the file path, under the "data" extra, not the bitmap.
        // setResult is called before finish so the result reaches the caller with RESULT_OK.
        saveButton.setOnClickListener {
            try {
                val signatureDir = FileUtils.getSignatureDirectory(requireActivity(),level)
                val file = createUniqueImageFile(signatureDir)
                FileUtils.saveBitmap(signaturePad.signatureBitmap,file)
                val result = Bundle()
                result.putString("data",file.absolutePath)
                val intent = Intent()
                intent.putExtras(result)
                requireActivity().setResult(RESULT_OK,intent)
                requireActivity().finish()



            } catch (e: IOException) {
                // On an IOException the activity stays open, so the user can try saving again.
                ToastUtils.showInfoToast(
                    activity,
                    localiser!!.getString("global.message.image_setting_failure")
                )
            }


        }

        // Only onSigned is used: it enables save once a stroke is complete. The clear button
        // already disables save, so onClear is empty.
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                enableSaveButton()
            }

            override fun onClear() {

            }

            override fun onStartSigning() {

            }
        })
    }

    override fun initViews() {
        containerView = requireView().findViewById(DexterR.id.container)
        signaturePad = requireView().findViewById(R.id.signature_pad)
        saveButton = requireView().findViewById(R.id.save)
        clearButton = requireView().findViewById(R.id.clear)
    }

    override fun refresh() {
        requireView().setBackgroundColor(themer.whiteColor())
        themer.styleButtonsPlain(Arrays.asList(clearButton,saveButton))
    }

    override fun getLayoutResId(): Int {
        return R.layout.signature
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without an arguments bundle.
        val args = arguments!!
        args.getString("item")
        args.getString("feature_id")

        val context = requireActivity()
        val organisationRepository = OrganisationRepository(context, level)
        organisationRepository.getCurrentOrganisation()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
