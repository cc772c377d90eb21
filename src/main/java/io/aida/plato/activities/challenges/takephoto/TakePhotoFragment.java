/*
 * Captures a photo for a challenge task and submits it. Once the views are set up, it asks for
 * camera permission and, if granted, starts the camera writing into a new PNG file. A successful
 * capture opens a square crop that overwrites that same file, and the cropped image is shown.
 * Submit saves a completed submission that points at the file, then closes the host activity.
 * photoFile is the state shared by these steps, and it is kept across recreation through the saved
 * instance state.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeSubmission;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.repository2.ChallengeTaskRepository;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public final class TakePhotoFragment extends StarterFragment {

    private String featureId;
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private ChallengeTaskRepository presenter;

    /**
     * Set when the camera opens and restored in onCreate; null means no capture has started, and
     * submit then does nothing.
     */
    private File photoFile;

    /**
     * Created lazily by findCachedView and emptied in onDestroyView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.challenge_task_photo;
    }

    @Override
    protected void initViews2() {
        // Only the grant callback is overridden, so on denial this listener takes no action and
        // the progress still fades out.
        requestCameraPermission();
        fadeOutProgress();
    }

    private void requestCameraPermission() {
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.CAMERA)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        openCamera();
                    }
                }).check();
    }

    private void openCamera() {
        try {
            // A new file is created for each camera launch, so a retry leaves the earlier file in
            // place unless the cancel branch removes it.
            photoFile = FileUtils.createFile(requireActivity(), getLevel(), ".png");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            IntentBuilder intentBuilder = new IntentBuilder(cameraIntent);

            // The FileProvider authority is the package name, and the camera app writes the full
            // image into photoFile and not into the returned Intent.
            intentBuilder.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName(), photoFile));
            intentBuilder.apply();

            // Lets the camera app write through the content URI it received.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 1000 is the one onActivityResult matches for the capture step.
            startActivityForResult(cameraIntent, 1000);
        } catch (Throwable throwable) {
            // Any failure, including an IOException from file creation, is rethrown unchanged
            // without being declared.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void initViews() {
        Button submit = (Button) findCachedView(ResourceIds.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (photoFile == null) {
                    return;
                }
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.putString("challenge_task_id", challengeTask.getId());
                jsonBuilder.putBoolean("is_complete", true);
                // The submission records the local absolute path of the cropped file, not a remote
                // address.
                jsonBuilder.putString("photo_url", photoFile.getAbsolutePath());
                // Converts milliseconds to whole seconds by integer division, so 12345 ms becomes
                // 12.
                jsonBuilder.putLong("timestamp", new Date().getTime() / 1000);

                ChallengeSubmission challengeSubmission = new ChallengeSubmission(jsonBuilder.build());
                presenter.saveAndSync(challengeSubmission);

                // Closing the host activity ends the modal as soon as the save is handed to the
                // repository.
                requireActivity().finish();
            }
        });
    }

    @Override
    public void refresh() {
        getThemer().styleButtonsPlain(Arrays.asList((Button) findCachedView(ResourceIds.submit)));

        // With a cover, its first item is used as the background image; without one, a gradient
        // card style is applied.
        if (this.challenge.hasCover()) {
            getThemer().loadBackgroundImage(requireView(), (String) this.challenge.getCover().getItems().get(0));
        } else {
            getThemer().styleGradientCard(requireView());
        }

        Button submit = (Button) findCachedView(ResourceIds.submit);
        submit.setText(getLocaliser().localise("image_task.labels.submit"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results arriving while the view is not ready are ignored entirely, including cropping
        // and cleanup.
        if (!isViewReady()) {
            return;
        }

        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String path = photoFile.getAbsolutePath();

                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getThemer().getPrimaryColor());
                options.setActiveWidgetColor(getThemer().getStatusBarColor());
                options.setStatusBarColor(getThemer().getAccentColor());
                options.setToolbarWidgetColor(getThemer().getOnPrimaryColor());
                // Source and destination are the same file, so the crop overwrites the capture and
                // photoFile keeps pointing at the final image.
                UCrop result = UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(path)));
                // A 1:1 ratio gives a square crop.
                result.withAspectRatio(1.0F, 1.0F);
                result.withOptions(options);

                // Started against the activity, so the REQUEST_CROP result arrives there, and the
                // host activity forwards it back to this method.
                result.start(requireActivity());
            } else {
                //if the result code is cancelled or failed to capture the image, remove the image file
                if (photoFile != null) {
                    // A cancelled or failed capture removes the empty file, closes the modal and
                    // shows a localized failure message.
                    photoFile.delete();
                    requireActivity().finish();
                    ToastUtils.showInfoToast(getActivity(), getLocaliser().localise("global.message.image_setting_failure"));
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the image view changes here; submit reads photoFile, which already holds
                // the cropped result.
                final Uri resultUri = UCrop.getOutput(data);
                AspectImageView photo = (AspectImageView) findCachedView(ResourceIds.image);
                photo.setImageURI(resultUri);
            } else {
                ToastUtils.showInfoToast(getActivity(), getLocaliser().localise("global.message.image_setting_failure"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the capture path after recreation, since the camera result may arrive in a new
        // fragment instance.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }

        Bundle extras = getArguments();
        featureId = extras.getString("feature_id");
        JSONObject taskObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge_task"));
        challengeTask = new ChallengeTask(taskObject);

        JSONObject challengeObject = JsonParser.INSTANCE.parseObject(extras.getString("challenge"));
        challenge = new Challenge(challengeObject);

        // The repository is scoped by feature id, challenge identity and level, and submit uses it
        // to save and sync.
        presenter = new ChallengeTaskRepository(requireActivity(), featureId, challenge.getIdentity(), getLevel());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onContentShown() {

    }

    /**
     * Looks up a view by id under the fragment root and remembers it. A null lookup is stored as
     * null and retried on the next call, and when there is no root view yet it returns null
     * without caching anything.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void initData() {

    }
    public void clearViewCache() {
        HashMap<Integer, View> viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here stops views from the destroyed hierarchy from being returned once a new
        // view is created.
        clearViewCache();
    }

    // Rethrows checked exceptions that the called code does not declare
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as it is; the
        // declared return type only lets callers write throw, and no value is ever returned.
        throw (T) thrown;
    }

}
