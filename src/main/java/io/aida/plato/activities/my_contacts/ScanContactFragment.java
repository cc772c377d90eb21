/*
 * Scans codes with the camera and turns a scanned code into a new contact. Once camera permission
 * is granted, the barcode view decodes continuously. Each new text is kept in scannedCode to
 * suppress repeats; it triggers a beep, shows a loading overlay and starts a search through
 * ContactsFeature. On success, a user not already among the local contacts is wrapped as a
 * UserNote with empty notes and category -1 and passed to AddContactModalActivity, while a known
 * user only gets a toast; on failure an error toast is shown. While the view is ready, both
 * outcomes hide the overlay and clear scannedCode after three seconds, and the scanner follows the
 * fragment's pause and resume.
 */
package io.aida.plato.activities.my_contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.User;
import io.aida.plato.models.UserNote;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ContactsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class ScanContactFragment extends StarterFragment {
    private HashMap viewCache;
    private BeepManager beepManager;
    /**
     * The last code handled. A result equal to it is ignored, so the continuous decoder does not
     * search the same code over and over while it stays in view.
     */
    private String scannedCode = "";
    private String featureId;
    /**
     * Built in onCreate from the feature id and level. It serves both the search by scanned code
     * and the local findById lookup.
     */
    private ContactsFeature myContactsService;

    private final void startScanner() {
        this.resumeScanner();
    }

    /**
     * The null check covers calls made while the fragment has no view, when findCachedView returns
     * null. The second lookup comes from the cache.
     */
    private final void resumeScanner() {
        if ((DecoratedBarcodeView) this.findCachedView(ResourceIds.barcode_scanner) != null) {
            ((DecoratedBarcodeView) this.findCachedView(ResourceIds.barcode_scanner)).resume();
        }

    }

    /**
     * Uses the same null guard as resumeScanner, so a pause with no view does nothing.
     */
    private final void pauseScanner() {
        if ((DecoratedBarcodeView) this.findCachedView(ResourceIds.barcode_scanner) != null) {
            ((DecoratedBarcodeView) this.findCachedView(ResourceIds.barcode_scanner)).pause();
        }

    }

    @Override
    protected void initViews2() {
        // Scanning starts and the progress indicator is hidden at once; searches show their own
        // overlay instead.
        this.startScanner();
        this.fadeOutProgress();
    }

    @Override
    public void onContentShown() {
        this.resumeScanner();
    }

    @Override
    public void initData() {
        // The decode callback is registered only when the CAMERA permission is granted. If it is
        // denied, no callback is set and nothing is ever searched.
        Dexter.withActivity(this.getActivity())
                .withPermission("android.permission.CAMERA")
                .withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                ((DecoratedBarcodeView) ScanContactFragment.this.findCachedView(ResourceIds.barcode_scanner))
                        .decodeContinuous(new BarcodeCallback() {
                    @Override
                    public void barcodeResult(BarcodeResult result) {
                        // Null text and repeats of scannedCode are dropped. Example: after code A
                        // is scanned, seeing A again before the three-second reset does nothing,
                        // while code B starts a new search at once.
                        if (result.getText() != null && !result.getText().equals(ScanContactFragment.this.scannedCode)) {
                            String text = result.getText();
                            ScanContactFragment.this.scannedCode = text;
                            ScanContactFragment.this.beepManager.playBeepSoundAndVibrate();
                            LinearLayout loadingContainer = (LinearLayout) ScanContactFragment.this.findCachedView(ResourceIds.loading_container);
                            // The loading overlay shows while the search
                            // runs.
                            loadingContainer.setVisibility(View.VISIBLE);
                            ScanContactFragment.this.myContactsService.searchContacts(ScanContactFragment.this.scannedCode, new LoadCallback<User>() {
                                @Override
                                public void onFailure(List<String> errors) {
                                    // When the view is not ready, this callback does nothing, and
                                    // the delayed reset of scannedCode is not scheduled.
                                    if (ScanContactFragment.this.isViewReady()) {
                                        LinearLayout container = (LinearLayout) ScanContactFragment.this.findCachedView(ResourceIds.loading_container);
                                        container.setVisibility(View.GONE);
                                        // Let the same code be scanned again after a short delay
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                ScanContactFragment.this.scannedCode = "";
                                            }
                                        }, 3000L);
                                        LocalizedStringProvider localiser = ScanContactFragment.this.getLocaliser();
                                        // The toast text comes from the localiser set up in
                                        // onCreate.
                                        ToastUtils.showInfoToast(ScanContactFragment.this.getActivity(), localiser.getString("my_contacts.message.qr_error"));
                                    }

                                }

                                @Override
                                public void onSuccess(User data) {
                                    if (ScanContactFragment.this.isViewReady()) {
                                        LinearLayout container = (LinearLayout) ScanContactFragment.this.findCachedView(ResourceIds.loading_container);
                                        container.setVisibility(View.GONE);
                                        // Same three-second reset as the failure path, so the same
                                        // code can be scanned again after success.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                ScanContactFragment.this.scannedCode = "";
                                            }
                                        }, 3000L);
                                        // Looks up the found user's id among the contacts the
                                        // service already holds; null means the user is not yet a
                                        // contact.
                                        UserNote contact = (UserNote) ScanContactFragment.this.myContactsService.findById(data.getId());
                                        if (contact == null) {
                                            // Builds the new contact as JSON: the user object
                                            // parsed from data's string form, empty notes and
                                            // category -1. The list screen's tag filter only keeps
                                            // categories 1 to 3, so a contact with category -1
                                            // appears only in the unfiltered list.
                                            JsonBuilder contactJsonBuilder = new JsonBuilder();
                                            JSONObject user = JsonParser.INSTANCE.parseObject(data.toString());
                                            contactJsonBuilder.putObject("user", user);
                                            contactJsonBuilder.putString("notes", "");
                                            contactJsonBuilder.putInt("category", -1);
                                            JSONObject contactJson = contactJsonBuilder.build();
                                            contact = new UserNote(contactJson);

                                            Intent intent = new Intent(ScanContactFragment.this.getActivity(), AddContactModalActivity.class);
                                            IntentBuilder intentBuilder = new IntentBuilder(intent);
                                            intentBuilder.withLevel(ScanContactFragment.this.getLevel());
                                            // The contact travels as a string, next to the feature
                                            // id, so the add screen targets the same feature.
                                            intentBuilder.putString("contact", contact.toString());
                                            intentBuilder.putString("feature_id", ScanContactFragment.this.featureId);
                                            intentBuilder.apply();
                                            ScanContactFragment.this.requireActivity().startActivity(intent);
                                        } else {
                                            // For a user who is already a contact, only a toast is
                                            // shown and no screen opens.
                                            ToastUtils.showInfoToast(ScanContactFragment.this.getActivity(),
                                                    ScanContactFragment.this.getLocaliser().getString("my_contacts.message.already_exists"));
                                        }
                                    }

                                }
                            });
                        }

                    }

                    @Override
                    public void possibleResultPoints(List<ResultPoint> resultPoints) {
                    }
                });
            }
        }).check();
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
        ColorTheme themer = this.getThemer();
        LinearLayout loadingContainer = (LinearLayout) this.findCachedView(ResourceIds.loading_container);
        // Only the loading text is styled along with the card; the second list passed is empty.
        List texts = Arrays.asList(new TextView[]{(TextView) this.findCachedView(ResourceIds.loading_text)});
        themer.styleCardAll(loadingContainer, texts, new ArrayList());
        ProgressWheel wheel = (ProgressWheel) this.findCachedView(ResourceIds.progress_wheel);
        wheel.setBarColor(this.getThemer().getProgressColor());
        ((ProgressWheel) this.findCachedView(ResourceIds.progress_wheel)).spin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String id;
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Here a null arguments bundle is allowed. The feature id is then null and is passed to
        // ContactsFeature as is.
        if (arguments != null) {
            id = arguments.getString("feature_id");
        } else {
            id = null;
        }

        this.featureId = id;
        // The localiser is set here so the search callbacks can read message strings.
        this.setLocaliser(new LocalizedStringProvider(this.requireActivity(), this.getLevel()));
        this.beepManager = new BeepManager(this.requireActivity());
        // The service needs the activity, the feature id read above and the level, so it is built
        // after those are available.
        this.myContactsService = new ContactsFeature(this.requireActivity(), this.featureId, this.getLevel());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The scanner is paused before super.onPause, so the camera preview stops while the
        // fragment is in the background; onResume restarts it after super.onResume.
        this.pauseScanner();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumeScanner();
    }

    /**
     * Same lazy id-to-view cache as the list screen: it returns null with nothing cached while
     * there is no view, and an id not found in the layout is looked up again on each call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here drops views of the destroyed layout, so lookups after the view is
        // recreated find the new views.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.scan_contact;
    }
}
