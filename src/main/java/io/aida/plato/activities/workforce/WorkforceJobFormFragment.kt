/*
 * Shows a multi-step form that either creates a new job or records a state transition on an
 * existing one, built from the field configuration for the caller's role (worker or customer) and
 * the transition passed in the fragment arguments. onCreate parses the job and transition and
 * loads three field lists from the feature config. setupList turns them into FormItem rows tagged
 * with step numbers and binds them to a FieldsAdapter; the next and previous buttons move
 * stepIndex after checking the current step's rows. On the last step a confirmation dialog leads
 * to submitJob, which merges the row values into the job JSON and sends it. Rows that need a
 * photo, signature or location raise EventBus events that set selectedRow, and the value that
 * comes back is written into that row.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop

import de.greenrobot.event.EventBus

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.app.R
import io.aida.plato.base.LocalizedStringProvider
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.auth.AwsEndpoints
import io.aida.plato.components.auth.CognitoIdentityProvider
import io.aida.plato.repository2.JobLogRepository
import io.aida.plato.repository2.JobRepository
import io.aida.plato.repository2.JobsFeature
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.repository2.UserApi
import io.aida.plato.models.FieldOption
import io.aida.plato.models.IdentifiedRecord
import io.aida.plato.models.NamedGroupList
import io.aida.plato.models.Job
import io.aida.plato.models.JobConfig
import io.aida.plato.models.JobField
import io.aida.plato.models.DefaultJobField
import io.aida.plato.models.DefaultJobFieldList
import io.aida.plato.models.JobTypeList
import io.aida.plato.models.JobFieldList
import io.aida.plato.models.JobType
import io.aida.plato.models.NamedGroup
import io.aida.plato.models.Note
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.StateTransition
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.FileUtils
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.LocationSettingsHelper
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.functional.CollectionFilter
import io.aida.plato.util.functional.FieldMapperBase
import io.aida.plato.util.functional.Predicate
import io.aida.plato.forms.FieldsAdapter
import io.aida.plato.forms.FormItem
import io.aida.plato.forms.FormItemList
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.UUID

import org.json.JSONObject

class WorkforceJobFormFragment: StarterFragment() {
    /**
     * Role-specific fields for this transition; each becomes a step-0 row, and store-list fields
     * are narrowed to the current user's stores.
     */
    private var storeList: JobFieldList? = null
    private var formModel: JobConfig? = null
    /**
     * Job types for this transition; buildRowItems gives each one its own step after the
     * standalone fields.
     */
    private var fieldList: JobTypeList? = null
    private var job: Job? = null
    private lateinit var jobTransition: StateTransition
    /**
     * Additional job fields for this transition, rendered as step-0 rows next to storeList.
     */
    private var jobList: DefaultJobFieldList? = null
    /**
     * Every row for every step, in display order; setupList replaces it, the step filters read it
     * and submitJob serialises it.
     */
    private var rows: FormItemList = FormItemList()
    private var formRepository: JobsFeature? = null
    /**
     * Built in onCreate from the feature's config; submitJob reads offlineTransitions() from it to
     * choose between saving locally and submitting online.
     */
    private var jobPermissions: JobsConfig? = null
    private var featureId: String? = null
    private var isCustomer: Boolean = false
    /**
     * Zero-based index of the visible step; it moves between 0 and the step count worked out in
     * updateFinishLabel minus one.
     */
    private var stepIndex: Int = 0
    /**
     * From the select_store argument; when true, the store-code search is shown and the form stays
     * hidden until storeId is known.
     */
    private var selectStore: Boolean = false
    private var storeRepository: JobRepository? = null
    /**
     * Taken from the job in onCreate and replaced by a successful store search; submitJob sends it
     * as workforce_store_id.
     */
    private var storeId: String? = null
    private var accountModel: PlatoApp? = null
    /**
     * Row whose event came last; camera, gallery, signature, crop and location results are all
     * written into it, so it must be set before any of those results arrive.
     */
    private var selectedRow: FormItem? = null
    /**
     * Where the camera writes its photo or where a gallery bitmap is copied; onActivityResult
     * reads it back for the upload.
     */
    private var imageFile: File? = null
    private var rowAdapter: FieldsAdapter? = null

    /**
     * Builds one flat row list: additional fields, then role fields, all at step 0, then one
     * container row per job type whose child rows hold that type's fields. It requires onCreate to
     * have filled jobList, storeList, fieldList, formModel and job, and it prefills every value
     * from the job so an existing job opens with its current answers.
     */
    private fun buildRowItems(): FormItemList {
        val jobFieldRows = CollectionFilter.map(jobList!!, object: FieldMapperBase<DefaultJobField, FormItem>() {
            override fun map(input: DefaultJobField): FormItem {
                // Fields with user options take their choices from the config's
                // additionalUserFieldOptions, each reshaped into a NamedGroup JSON of id and name;
                // other additional fields get no options. Both get an unbounded range from
                // Long.MIN_VALUE to Long.MAX_VALUE.
                if (input.hasUserOptions()) {
                    val additionalUserFieldOptions = CollectionFilter.map(formModel!!.additionalUserFieldOptions(), object : FieldMapperBase<FieldOption, NamedGroup>() {
                        override fun map(input: FieldOption): NamedGroup {
                            val builder = JsonBuilder()
                            builder.putString("id", input.id)
                            builder.putString("name", input.title)
                            return NamedGroup(builder.build())
                        }
                    })
                    return FormItem(input.fieldId(), input.label(), input.fieldType(),
                            input.isRequired(), 0, NamedGroupList(additionalUserFieldOptions),
                            Long.MIN_VALUE, Long.MAX_VALUE,
                            job!!.additionalFieldValue(input))
                } else {
                    return FormItem(input.fieldId(), input.label(), input.fieldType(),
                            input.isRequired(), 0, NamedGroupList(),
                            Long.MIN_VALUE, Long.MAX_VALUE,
                            job!!.additionalFieldValue(input))
                }
            }

        })
        val countWithJobLists = CollectionFilter.map(storeList!!, object: FieldMapperBase<JobField, FormItem>() {
            override fun map(input: JobField): FormItem {
                if (input.isStoreList()) {
                    val repository = userService.currentUser()!!
                    // The user's additional field named by the option source id holds a
                    // comma-separated id list. dropLastWhile strips trailing empty pieces, so
                    // "s1,s3," gives [s1, s3], and an empty value gives no ids and so no options.
                    val storePartnerIds = repository.getAdditionalField(input.optionSource()?.id).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Only options whose id is listed for the current user are offered
                    val validOptions = CollectionFilter.filter(input.optionSource()?.options(), object : Predicate<NamedGroup>() {
                        override fun test(input: NamedGroup): Boolean {
                            // Linear match of the option id against each listed id; with ids s1,s3
                            // and options s1,s2,s3, only s1 and s3 are offered.
                            for (partnerId in storePartnerIds) {
                                if (input.id == partnerId) {
                                    return true
                                }
                            }
                            return false
                        }
                    })
                    // The row type is forced to JOB_STORE_LIST whatever type the field declares,
                    // and the value comes from the job's field value for the field's id.
                    return FormItem(input.fieldId(), input.label(), FormItem.JOB_STORE_LIST, input.isRequired(), 0, NamedGroupList(validOptions),
                            input.minValue(), input.maxValue(),
                            job!!.fieldValue(input.id), FormItemList(), input.format(), input.formatOptions(), JSONObject())
                } else {
                    return FormItem(input.fieldId(), input.label(), input.fieldType(),
                            input.isRequired(), 0, input.options(),
                            input.minValue(), input.maxValue(),
                            job!!.fieldValue(input.id), FormItemList(), input.format(), input.formatOptions(), JSONObject())
                }
            }
        })

        // Standalone fields share the first step; every job type gets a step of its own after it
        var count = if (jobFieldRows.size == 0 && countWithJobLists.size == 0) 0 else 1

        // Steps are numbered by the count increment inside this map, so types get consecutive
        // steps in list order. For example, standalone fields plus types A and B give A step 1 and
        // B step 2; with no standalone fields A takes step 0.
        val jobTypes = CollectionFilter.map(fieldList!!, object: FieldMapperBase<JobType, FormItem>() {
                override fun map(input: JobType): FormItem {
                    val formItemList = FormItemList()
                    // The child fields depend on both the role and the transition, so one type can
                    // show different fields on different transitions.
                    val typeItems = if (!isCustomer) input.workerFields(jobTransition) else input.customerFields(jobTransition)
                    for (ft in typeItems) {
                        formItemList.add(FormItem(ft.fieldId(), ft.label(), ft.fieldType(),
                                ft.isRequired(), count, ft.options(),
                                ft.minValue(), ft.maxValue(),
                                job!!.fieldValue(ft.id), FormItemList(), ft.format(), ft.formatOptions(), JSONObject()))
                    }
                    // Container row with type -1, never required and empty value; it carries the
                    // step number and holds the type's fields as children at the same step.
                    val item = FormItem(input.id, input.name, -1,
                            false, count, NamedGroupList(),
                            Long.MIN_VALUE, Long.MAX_VALUE, "", formItemList)

                    count++

                    return item
                }

            })
        // Standalone rows come first, so they show before any job type and keep their step-0
        // position in the list.
        var result = FormItemList()
        result.addAll(jobFieldRows)
        result.addAll(countWithJobLists)
        result.addAll(jobTypes)
        return result
    }

    /**
     * Applies the theme to the bottom sheet, the navigation buttons, their tinted arrow icons and
     * the store search controls, and sets the localised search button text and code hint; it
     * dereferences the view, so it needs the view to exist.
     */
    override fun refresh() {
        themer.styleBottomSheet(view!!.findViewById<BottomSheetLayout>(R.id.bottomsheet))
        themer.styleSecondaryButton(view!!.findViewById<RelativeLayout>(R.id.previous_container))
        themer.stylePrimaryButton(view!!.findViewById<RelativeLayout>(R.id.next_container), listOf(view!!.findViewById<TextView>(R.id.finish)!!), ArrayList())
        view!!.findViewById<ImageView>(R.id.previous)!!.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.circled_left, themer.getSecondaryColor()))
        view!!.findViewById<ImageView>(R.id.next)!!.setImageBitmap(ImageUtils.tintedBitmap(requireActivity(), R.drawable.circled_right, themer.getSecondaryColor()))
        themer.styleButtons(listOf(view!!.findViewById<Button>(R.id.workforce_store_search)!!))
        themer.styleEditTexts(listOf(view?.findViewById<EditText>(R.id.workforce_store_code)))
        view!!.findViewById<Button>(R.id.workforce_store_search)!!.text = localiser.getString("job_form.labels.store_code_search")
        view!!.findViewById<EditText>(R.id.workforce_store_code)!!.hint = localiser.getString("job_form.labels.store_code")
    }

    override fun getLayoutResId(): Int {
        return R.layout.edit_additional_job_fields_recycler
    }

    /**
     * Builds the payload by nesting the serialised rows under a JSON that already holds
     * workforce_store_id, then merging that with a fresh parse of the current job JSON; jsonObj is
     * what gets sent. Existing jobs are sent as a job-log entry for the transition, and new jobs
     * are created through storeRepository. Every path ends by finishing the host activity once it
     * succeeds.
     */
    private fun submitJob() {
        val storeIdJson = JsonBuilder()
        storeIdJson.putString("workforce_store_id", storeId)
        val newJson = rows.toNestedJson(storeIdJson)
        val jsonObj = JsonParser.parseObject(job!!.toString())
        JsonParser.merge(newJson, jsonObj)

        // The log repository is scoped to this feature and level, with the last flag set only for
        // workers.
        val jobLogRepository = JobLogRepository(requireActivity(), featureId!!, level, !isCustomer)

        if (!job!!.isNewJob()) {
            // The log entry holds the merged job, the transition, the job id and the signature
            // row's value under signature_path.
            val logBuilder = JsonBuilder()
            logBuilder.putJson("job", jsonObj)
            logBuilder.putJson("job_transition", JsonParser.parseObject(jobTransition.toString()))
            logBuilder.putString("item_id", job!!.id)
            // The job log sends the signature file as customer_signature (JobLogRepository).
            logBuilder.putString("signature_path", rows.getValueByKey("customer_signature"))
            val log = logBuilder.build()
            // With offline transitions the save is started and the screen closes at once without
            // waiting; the callbacks only show a toast if the fragment is still attached.
            if (jobPermissions!!.offlineTransitions()) {
                jobLogRepository.saveItem(Note(log), object : LoadCallback<String>() {
                    override fun onFailure(messages: List<String>?) {
                        if (isAdded) {
                            ToastUtils.warning(activity, "${jobTransition.title} Failed to Sync, It is saved locally!")
                        }
                    }

                    override fun onSuccess(result: String) {
                        if (isAdded) {
                            ToastUtils.success(activity, localiser.getString("job_form.message.success"))
                        }
                    }

                })

                // The local job is replaced by the merged JSON and broadcast as a PostEvent, so
                // anything listening for job posts sees the new state without a server reply.
                job = Job(jsonObj)
                EventBus.getDefault().post(PostEvent(job!!.toString(), Job.typeName()))

                requireActivity().finish()

            } else {
                // Online path: the overlay blocks input until the server replies, and a failure
                // hides it again so the user can retry.
                view!!.findViewById<RelativeLayout>(R.id.overlay)!!.visibility = View.VISIBLE
                jobLogRepository.submitItem(Note(log), object: LoadCallback<String>() {
                    override fun onFailure(messages: List<String>?) {
                        if (isAdded) {
                            view!!.findViewById<RelativeLayout>(R.id.overlay)!!.visibility = View.GONE
                            ToastUtils.warning(activity, localiser.getString("job_form.messages.error"))
                        }
                    }

                    override fun onSuccess(result: String) {
                        if (isAdded) {
                            // The server's reply, not the local merge, becomes the broadcast job
                            // and the job opened in the modal.
                            val savedJob = Job(JsonParser.parseObject(result))
                            EventBus.getDefault().post(PostEvent(savedJob.toString(), Job.typeName()))
                            ToastUtils.success(activity, localiser.getString("job_form.message.success"))
                            requireActivity().finish()

                            openJobModal(savedJob)
                        }
                    }
                })
            }
        }
        else {
            // New job: the merged JSON is created as a Job; the overlay stays up until the
            // callback returns.
            view!!.findViewById<RelativeLayout>(R.id.overlay)!!.visibility = View.VISIBLE
            storeRepository!!.createJob(Job(jsonObj) , object : LoadCallback<Job>() {
                override fun onFailure(messages: List<String>?) {
                    if (isAdded) {
                        view!!.findViewById<RelativeLayout>(R.id.overlay)!!.visibility = View.GONE
                        ToastUtils.error(activity, localiser.getString("job_form.messages.error"))
                    }
                }

                override fun onSuccess(result: Job) {
                    if (isAdded) {
                        ToastUtils.success(activity, localiser.getString("job_form.message.success"))
                        ImageUtils.reset(activity)
                        requireActivity().finish()
                        // A final transition only shows a toast; otherwise the modal for the
                        // created job is opened.
                        if(jobTransition.isFinal()) {
                            ToastUtils.success(activity, "Submitted succesfully!")
                        } else {
                            openJobModal(result)
                        }
                    }

                }
            })
        }
    }

    /**
     * Returns only the rows whose step equals stepIndex. On a job-type step that is the single
     * container row, whose children hold the fields; on step 0 it is all the standalone fields.
     */
    private fun filterRowsForStep(): FormItemList {
        val result = FormItemList()
        result.addAll(CollectionFilter.filter(rows, object : Predicate<FormItem>() {
            override fun test(input: FormItem): Boolean {
                return input.step() == stepIndex
            }
        }))
        return result
    }

    /**
     * Asks for the camera permission through Dexter; only a grant launches the camera, and a
     * denial does nothing.
     */
    private fun requestCameraPermission()
    {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        launchCameraIntent()
                    }
                })
                .check()
    }

    /**
     * After the storage read permission is granted, opens a document chooser limited to
     * contentType; the picked item comes back in onActivityResult under requestCode.
     */
    private fun openFilePickerDialog(requestCode: Int, contentType: String) {
        val mDialog = Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        val intent = Intent()
                        intent.type = contentType
                        intent.action = Intent.ACTION_OPEN_DOCUMENT
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
                    }
                })

        mDialog.check()
    }

    /**
     * Sets which parts are visible, then rebuilds rows from the job's stored values with a new
     * adapter at the current step. With selectStore and no storeId the list and bottom bar are
     * hidden so the store search comes first; once storeId is set the search container is hidden
     * and the form shown. Without selectStore only the list and search container are changed.
     */
    private fun setupList() {
        if (selectStore) {
            view!!.findViewById<EditText>(R.id.workforce_store_code)!!.visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.workforce_store_search)!!.visibility = View.VISIBLE
            if (storeId == null) {
                view!!.findViewById<RecyclerView>(R.id.list)!!.visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.bottom_bar)!!.visibility = View.GONE
            } else {
                view!!.findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.bottom_bar)!!.visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.workforce_store_select_container)!!.visibility = View.GONE
            }
        } else {
            view!!.findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.workforce_store_select_container)!!.visibility = View.GONE
        }
        val layoutManager = LinearLayoutManager(activity)
        rows = buildRowItems()
        rowAdapter = FieldsAdapter(requireActivity(), childFragmentManager, rows, level)
        rowAdapter!!.setStep(stepIndex)
        view!!.findViewById<RecyclerView>(R.id.list)!!.layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.list)!!.setHasFixedSize(true)
        view!!.findViewById<RecyclerView>(R.id.list)!!.adapter = wrapAdapter(rowAdapter!!)
        updateFinishLabel()
    }

    /**
     * Number of steps is the job-type count plus one when any standalone field exists. For
     * example, two types plus standalone fields give 3 steps, so the button reads submit only at
     * stepIndex 2.
     */
    private fun updateFinishLabel() {
        val count = fieldList!!.size + if (jobList!!.size == 0 && storeList!!.size == 0) 0 else 1
        if (stepIndex == (count - 1)) {
            view!!.findViewById<TextView>(R.id.finish)!!.text = localiser.getString("job_form.labels.submit")
        } else {
            view!!.findViewById<TextView>(R.id.finish)!!.text = localiser.getString("job_form.labels.next")
        }
    }

    /**
     * When showGallery is false the camera opens directly; otherwise a bottom sheet offers gallery
     * or camera.
     */
    private fun showImageSourceSheet(showGallery: Boolean) {

        if (!showGallery) {
            requestCameraPermission()
            return
        }

        // The sheet is dismissed before acting on the choice, and returning true marks the click
        // as handled.
        val builderMenu = MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, localiser.getString("profile.labels.new_profile_pic"), MenuSheetView.OnMenuItemClickListener { item ->
            if (view!!.findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.isSheetShowing) {
                view!!.findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.dismissSheet()
            }
            if (item.itemId == R.id.from_gallery) {
                // 1001: gallery pick, handled in onActivityResult
                openFilePickerDialog(1001, "image/*")
            } else if (item.itemId == R.id.take_photo) {
                requestCameraPermission()
            }
            true
        })
        builderMenu.inflateMenu(R.menu.pick_image)
        builderMenu.menu.findItem(R.id.from_gallery).title = localiser.getString("timeline.labels.from_gallery")
        builderMenu.menu.findItem(R.id.take_photo).title = localiser.getString("timeline.labels.take_photo")
        view!!.findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.showWithSheetView(builderMenu)
    }

    /**
     * Opens the customer or worker job modal depending on role, passing level, feature id, the job
     * id and the full job JSON.
     */
    private fun openJobModal(job: Job) {
        if(isCustomer) {
            val intent = Intent(getContext(), CustomerJobModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.putLevel(level)
            builder.putString("feature_id", featureId)
            builder.putString("item_id", job.id)
            builder.putString("item", job.toString())
            builder.build()
            activity?.startActivity(intent)
        }
        else {
            val intent = Intent(getContext(), WorkerJobModalActivity::class.java)
            val builder = IntentBuilder(intent)
            builder.putLevel(level)
            builder.putString("feature_id", featureId)
            builder.putString("item_id", job.id)
            builder.putString("item", job.toString())
            builder.build()
            activity?.startActivity(intent)
        }

    }

    /**
     * Creates a .png file and shares it through a FileProvider whose authority is the package
     * name, so the camera app writes the full image there. The file is kept in imageFile so the
     * request-1000 result can upload it.
     */
    private fun launchCameraIntent() {
        val file: File = FileUtils.createFile(requireActivity(), level, ".png")
        imageFile = file
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val builder = IntentBuilder(pictureIntent)
        builder.putParcelable(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, file))
        builder.build()
        pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 1000: camera capture, handled in onActivityResult
        startActivityForResult(pictureIntent, 1000)

    }

    /**
     * After the fine-location permission is granted, requests a location and writes it into
     * selectedRow as longitude then latitude. For example, longitude 103.8 and latitude 1.35 give
     * the value "103.8,1.35".
     */
    private fun fetchLocation() {
        val mDialog = Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        LocationSettingsHelper.requestLocation(activity, localiser, io.nlopez.smartlocation.OnLocationUpdatedListener { location ->
                            selectedRow!!.setValue(location.longitude.toString()+","+location.latitude)
                            rowAdapter!!.notifyDataSetChanged()
                        })
                    }
                })

        mDialog.check()
    }

    private fun uploadImage(uri: Uri?) {
        val bucket = accountModel!!.storageConfig().bucket()
        val region = accountModel!!.storageConfig().identityPoolId()
        val identityProvider = CognitoIdentityProvider(activity, level,"AWS_ACCOUNT_ID", region, Regions.AP_SOUTHEAST_1)
        val configuration = AwsEndpoints.configuration(requireActivity())
        val credentialsProvider = CognitoCachingCredentialsProvider(requireActivity(),identityProvider,Regions.AP_SOUTHEAST_1, configuration)
        val s3 = AmazonS3Client(credentialsProvider, configuration)
        s3.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        val transferUtility = TransferUtility(s3, requireActivity())
        val id = UserApi(requireActivity(), level).currentUser()!!.id
        val accountId = "${level.identifier()}/$id"
        val file = "users/documents/$accountId/${Date().time}_${FileUtils.fileName(requireActivity().contentResolver, uri!!)}"
        val localFile: File
        // If the URI cannot be turned into a local path, the error goes to Sentry and the method
        // returns before any upload starts or the overlay is shown.
        try {
            localFile = File(FileUtils.path(requireActivity(), uri)!!)
        } catch (e: Exception) {
            io.sentry.Sentry.capture(e)
            return
        }
        val observer: TransferObserver? = transferUtility.upload(bucket, file, localFile)

        // Progress is ignored; only the COMPLETED state writes the row value, and errors hide the
        // overlay and show a toast only while the fragment is attached.
        val transferListener = object: TransferListener {

            override fun onProgressChanged(i: Int, l: Long, l1: Long) {}

            override fun onStateChanged(i: Int, transferState: TransferState) {
                if (TransferState.COMPLETED == transferState) {
                    view?.findViewById<RelativeLayout>(R.id.overlay)?.visibility = View.GONE
                    selectedRow!!.setValue("https://$bucket/"+file)
                    rowAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onError(i: Int, ex: Exception) {
                view?.findViewById<RelativeLayout>(R.id.overlay)?.visibility = View.GONE
                if (isAdded) {
                    ToastUtils.error(activity, "Failed to upload file")
                }
            }

        }
        observer!!.setTransferListener(transferListener)
        view!!.findViewById<RelativeLayout>(R.id.overlay)!!.visibility = View.VISIBLE
    }

    /**
     * Writes the bitmap as a random-UUID .png into the level's image directory and points
     * imageFile at it; the bitmap is returned unchanged. An IOException from finding the directory
     * goes to the caller, which shows a failure toast.
     */
    @Throws(IOException::class)
    private fun saveBitmapToFile(final_bitmap: Bitmap): Bitmap {
        val dir: File
        try {
            dir = FileUtils.getImageDir(requireActivity(), level)
        } catch (e: IOException) {
            throw e
        }

        val file = File(dir, UUID.randomUUID().toString() + ".png")
        FileUtils.saveBitmap(final_bitmap, file)

        imageFile = File(file.path)
        return final_bitmap
    }

    /**
     * Base-class view hook: builds the list and adapter, sets the button label and hides the
     * progress indicator.
     */
    override fun initViews2() {
        // The list and adapter must exist before updateFinishLabel runs.
        setupList()
        updateFinishLabel()
        fadeOutProgress()
    }

    /**
     * Wires the next, previous and store-search buttons; each handler reads state set by onCreate
     * and setupList.
     */
    override fun initData() {
        view!!.findViewById<RelativeLayout>(R.id.next_container)!!.setOnClickListener(View.OnClickListener {
            // Checks only the rows of the visible step, with the full list passed along; only the
            // first missing field is reported and the step does not change.
            val validationErrors = filterRowsForStep().findMissingRequired(rows)
            if (validationErrors.size > 0) {
                ToastUtils.warning(activity, "${validationErrors.get(0).label()} ${localiser.getString("job_form.message.empty")}")
                return@OnClickListener
            }
            val invalidErrors = filterRowsForStep().findOutOfRange(rows)
            if (invalidErrors.size > 0) {
                ToastUtils.warning(activity, "${invalidErrors.get(0).label()} ${localiser.getString("job_form.message.invalid")}")
                return@OnClickListener
            }
            // Same step count as updateFinishLabel; on the last step the button asks for
            // confirmation and submits instead of advancing.
            val count = fieldList!!.size + if (jobList!!.size == 0 && storeList!!.size == 0) 0 else 1
            if (stepIndex == (count - 1)) {
                var message: String
                if (!isCustomer) {
                    message = jobTransition.workerConfirmMessage()
                } else {
                    message = jobTransition.customerConfirmMessage()
                }
                // With no role-specific confirm message on the transition, the text falls back to
                // the localised confirm label followed by the transition title.
                if(StringUtils.isEmpty(message) ) {
                    message = "${localiser.getString("job_form.labels.confirm")} ${jobTransition.title}"
                }
                AlertDialog.Builder(requireActivity()).apply {
                    setMessage(message)
                    setTitle(localiser.getString("job_form.labels.confirm"))
                    setPositiveButton(localiser.getString("job_form.labels.submit")) { _, _ ->
                        submitJob()
                    }
                    setCancelable(true)
                    setNegativeButton(localiser.getString("global.labels.cancel")) { dialog, _ ->
                        dialog.dismiss()
                    }
                    show()
                }
            } else {
                // Advancing tells the adapter the new step and redraws, so the next step's rows
                // replace the current ones.
                stepIndex++
                rowAdapter!!.setStep(stepIndex)
                rowAdapter!!.notifyDataSetChanged()
                updateFinishLabel()
            }
        })
        view!!.findViewById<RelativeLayout>(R.id.previous_container)!!.setOnClickListener(View.OnClickListener {
            // Going back stops at step 0; no validation runs when moving backward.
            if (stepIndex != 0) {
                stepIndex--
                rowAdapter!!.setStep(stepIndex)
                rowAdapter!!.notifyDataSetChanged()
                updateFinishLabel()
            }
        })
        // Store search: the button is disabled and dimmed to half opacity until a reply arrives,
        // so the lookup cannot be started twice. The typed code is looked up, then the found id is
        // validated, and either success message lets the user reveal the form.
        view!!.findViewById<Button>(R.id.workforce_store_search)!!.setOnClickListener(View.OnClickListener {
                view!!.findViewById<Button>(R.id.workforce_store_search)!!.isEnabled = false
                view!!.findViewById<Button>(R.id.workforce_store_search)!!.alpha = 0.5f
                storeRepository!!.getWorkforceStore(view!!.findViewById<EditText>(R.id.workforce_store_code)!!.text.toString(), object: LoadCallback<IdentifiedRecord>() {
                    override fun onFailure(messages: List<String>?) {
                        if (isAdded) {
                            view!!.findViewById<Button>(R.id.workforce_store_search)!!.isEnabled = true
                            view!!.findViewById<Button>(R.id.workforce_store_search)!!.alpha = 1f
                            ConfirmDialog.show(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object: LoadCallback<Boolean>() {
                                override fun onSuccess(result: Boolean) {

                                }

                                override fun onFailure(messages: List<String>?) {

                                }

                            })
                        }
                    }

                    override fun onSuccess(result: IdentifiedRecord) {
                        if (isAdded) {
                            // storeId is set from the lookup before validation runs.
                            storeId = result.id
                            storeRepository!!.validateStore(storeId!!, object: LoadCallback<JSONObject>() {
                                override fun onFailure(messages: List<String>?) {
                                    if (isAdded) {
                                        view!!.findViewById<Button>(R.id.workforce_store_search)!!.isEnabled = true
                                        view!!.findViewById<Button>(R.id.workforce_store_search)!!.alpha = 1f
                                        ConfirmDialog.show(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object: LoadCallback<Boolean>() {
                                            override fun onSuccess(result: Boolean) {

                                            }

                                            override fun onFailure(messages: List<String>?) {

                                            }
                                        })
                                    }
                                }

                                override fun onSuccess(result: JSONObject) {
                                    if (isAdded) {
                                        view!!.findViewById<Button>(R.id.workforce_store_search)!!.isEnabled = true
                                        view!!.findViewById<Button>(R.id.workforce_store_search)!!.alpha = 1f
                                        // A count above zero, with 0 when the field is absent,
                                        // gives the already-selected message; otherwise the
                                        // success message. Confirming either one shows the list
                                        // and bottom bar and hides the search.
                                        val count: Int = JsonParser.getInt(result, "count", 0)
                                        if (count > 0) {
                                            ConfirmDialog.show(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_already_selected"), object: LoadCallback<Boolean>() {
                                                override fun onSuccess(result: Boolean) {
                                                    view!!.findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
                                                    view!!.findViewById<LinearLayout>(R.id.bottom_bar)!!.visibility = View.VISIBLE
                                                    view!!.findViewById<RelativeLayout>(R.id.workforce_store_select_container)!!.visibility = View.GONE
                                                }

                                                override fun onFailure(messages: List<String>?) {

                                                }
                                            })
                                        } else {
                                            ConfirmDialog.show(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_successfully_selected"), object: LoadCallback<Boolean>() {
                                                override fun onSuccess(result: Boolean) {
                                                    view!!.findViewById<RecyclerView>(R.id.list)!!.visibility = View.VISIBLE
                                                    view!!.findViewById<LinearLayout>(R.id.bottom_bar)!!.visibility = View.VISIBLE
                                                    view!!.findViewById<RelativeLayout>(R.id.workforce_store_select_container)!!.visibility = View.GONE
                                                }

                                                override fun onFailure(messages: List<String>?) {

                                                }
                                            })
                                        }
                                    }
                                }

                            })
                        } else if (view != null) {
                            // Reached when the lookup succeeds after the fragment is detached but
                            // its view still exists: the button is re-enabled and the not-found
                            // dialog shown.
                            view!!.findViewById<Button>(R.id.workforce_store_search)!!.isEnabled = true
                            view!!.findViewById<Button>(R.id.workforce_store_search)!!.alpha = 1f
                            ConfirmDialog.show(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object: LoadCallback<Boolean>() {
                                override fun onSuccess(result: Boolean) {

                                }

                                override fun onFailure(messages: List<String>?) {

                                }

                            })
                        }
                    }

                })
        })
    }

    fun reloadData() {}

    /**
     * Routes results by request code: 1002 puts the signature result's data extra into
     * selectedRow; 1001 copies the picked image into app storage and uploads the copy; 1000
     * uploads the photo the camera wrote to imageFile; a UCrop result uploads the cropped output.
     * A non-OK result on 1000, 1001 or the crop request shows a failure toast, while a non-OK 1002
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1003 || requestCode == 1011) {
            // Crop requests need no handling here
        }
        else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            selectedRow!!.setValue(data!!.getStringExtra("data")!!)
            rowAdapter!!.notifyDataSetChanged()
        }
        else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val selectedImage = data.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImage)
                    saveBitmapToFile(bitmap)
                    // The upload gets a file URI for the saved copy rather than the picked content
                    // URI, so the path lookup in uploadImage resolves to app storage.
                    uploadImage(Uri.fromFile(File(imageFile!!.absolutePath)))
                }
                catch (ioe: IOException) {
                    ToastUtils.error(activity, localiser.getString("global.message.image_setting_failure"))
                    ioe.printStackTrace()
                }

            } else {
                ToastUtils.error(activity, localiser.getString("global.message.image_setting_failure"))
            }
        }
        else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The camera has already written to imageFile, so this only uploads it; any
                    // failure, including a missing file, ends in a toast.
                    uploadImage(Uri.fromFile(File(imageFile!!.absolutePath)))
                } catch (e: Exception) {
                    ToastUtils.error(activity, localiser.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }
            } else {
                ToastUtils.error(activity, localiser.getString("global.message.image_setting_failure"))
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = UCrop.getOutput(data!!)
                uploadImage(resultUri)
            } else {
                ToastUtils.error(activity, localiser.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * Reads the job and transition JSON and the feature id from the arguments, and each missing
     * one throws. The role chooses the worker or customer field lists for this transition.
     * jobPermissions comes from this feature's config in the current organisation, which must
     * contain the feature.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments!!
        job = Job(JsonParser.parseObject(args.getString("job")!!))
        jobTransition = StateTransition(JsonParser.parseObject(args.getString("job_transition")!!))
        featureId = args.getString("feature_id")
        isCustomer = args.getBoolean("is_customer", false)
        selectStore = args.getBoolean("select_store", false)
        formRepository = JobsFeature(requireActivity(), featureId!!, level)
        formModel = formRepository!!.getFromRepository()
        if (!isCustomer) {
            val toId = jobTransition
            storeList = formModel!!.workerFields(toId)
            val toId2 = jobTransition
            fieldList = formModel!!.workerJobTypes(toId2)
            val toId3 = jobTransition
            jobList = formModel!!.workerAdditionalFields(toId3)
        } else {
            val toId = jobTransition
            storeList = formModel!!.customerFields(toId)
            val toId2 = jobTransition
            fieldList = formModel!!.customerJobTypes(toId2)
            val toId3 = jobTransition
            jobList = formModel!!.customerAdditionalFields(toId3)
        }
        // Prefilling from the job lets an existing job with a store skip the store search in
        // setupList.
        storeId = job!!.workforceStoreId
        accountModel = OrganisationRepository(requireActivity(), level).currentOrganisation
        jobPermissions = JobsConfig(accountModel!!.getFeature(featureId!!)!!.featureConfig)
        localiser = LocalizedStringProvider(requireActivity(), level)
        storeRepository = JobRepository(requireActivity(), featureId!!, level)
    }

    /**
     * Unregisters from EventBus to pair with the registration in onViewCreated, so no event
     * reaches a fragment without a view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * A row asking for an image or signature stores itself as selectedRow first, so the result
     * goes back to the right row. Other rows get the image source choice, where isSelected selects
     * the gallery-or-camera sheet and false goes straight to the camera.
     */
    fun onEvent(event: FormItemFlagHolder) {
        selectedRow = event.formItem
        // The customer signs on the signature pad (result 1002, its file path) instead.
        if (event.formItem.key == "customer_signature") {
            val intent = Intent(activity, SignatureModalActivity::class.java)
            IntentBuilder(intent).apply { putLevel(level); putString("feature_id", featureId); putString("item", job!!.toString()); build() }
            startActivityForResult(intent, 1002)
            return
        }
        showImageSourceSheet(event.isSelected)
    }

    /**
     * Registering here and unregistering in onDestroyView limits EventBus delivery to the time the
     * view exists, which the event handlers rely on when they touch views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * A row asking for a location stores itself as selectedRow, then the permission check and
     * location request start.
     */
    fun onEvent(event: FormItemHolder) {
        selectedRow = event.formItem
        fetchLocation()
    }

    /**
     * Rebuilds rows and adapter from the job's stored values at the current step.
     */
    fun onEvent(event: WorkforcePlaceholder) {
        setupList()
    }
}
