/*
 * Shows the attendee list of the organisation's "Connect" feature. onCreate looks up that feature
 * and builds a ConnectSource for its id. initViews2 later passes the source, the feature and a
 * LiveData of users to a LoungeAttendeesPresenter, starts it and fades out the progress indicator,
 * so onCreate must have run first. showUserDialog opens an AttendeeProfileDialog for one user, and
 * onDestroyView empties the view cache.
 */
package io.aida.plato.activities.nunify.lounge;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import io.aida.plato.Level;
import io.aida.plato.activities.nunify.lounge.attendees.LoungeAttendeesPresenter;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.Feature;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.ConnectSource;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.UserApi;
import io.aida.plato.attendee.profile.AttendeeProfileDialog;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.LocalizedStringProvider;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.util.ArgumentsHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public final class AttendeesFragment extends StarterFragment {

    private Feature feature;
    private LoungeAttendeesPresenter loungeSectionAttendees;
    private ConnectSource connectService;
    private HashMap _$_findViewCache;
    /**
     * Created once per fragment instance, so every presenter built in initViews2 for this fragment
     * gets the same LiveData object, even after the view is recreated.
     */
    private MutableLiveData<List<User>> attendeesLiveData = new MutableLiveData<List<User>>();


    @Override
    public void onPauseCleanup() {
    }

    @Override
    public void onContentShown() {
    }

    @Override
    public void refresh(ComponentEvent event) {
    }

    /**
     * Does nothing when the fragment has no activity. Otherwise the dialog gets the level and the
     * string from user.toString() under the "user" key, and it is shown with the user's id as its
     * tag.
     */
    public void showUserDialog(User user) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                AttendeeProfileDialog profileDialog = new AttendeeProfileDialog();
                Bundle args = new Bundle();
                ArgumentsHelper.putLevel(args, this.getLevel());
                args.putString("user", user.toString());
                profileDialog.setArguments(args);
                profileDialog.loadContent();
                profileDialog.show(fragmentManager, user.getId());
                return;
            }
        }

    }

    @Override
    protected void initViews2() {
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        View root = this.requireView();
        ColorTheme colorTheme = this.getThemer();
        LocalizedStringProvider localiser = this.getLocaliser();
        UserApi dataService = this.getUserService();

        ConnectSource connectService = this.connectService;

        Feature feature = this.feature;
        // Set by onCreate; the check throws a NullPointerException rather than building a
        // presenter without a feature.
        Objects.requireNonNull(feature);
        MutableLiveData<List<User>> attendeesLiveData = this.attendeesLiveData;
        LoungeAttendeesPresenter presenter = new LoungeAttendeesPresenter(
                activity, this, level, root, colorTheme, localiser, dataService, connectService,
                feature, attendeesLiveData
        );

        loungeSectionAttendees = presenter;

        loungeSectionAttendees.start();
        fadeOutProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        Level level = this.getLevel();
        // Both the feature and its id are required: if the organisation has no "Connect" feature,
        // or that feature has no id, the requireNonNull checks below throw and fragment creation
        // fails.
        this.feature = new OrganisationRepository(
                activity,
                level
        ).getCurrentOrganisation().getFeatureByType("Connect");

        FragmentActivity connectActivity = this.requireActivity();
        Feature connectFeature = this.feature;
        Objects.requireNonNull(connectFeature);
        String featureId = connectFeature.getId();
        Objects.requireNonNull(featureId);
        Level connectLevel = this.getLevel();
        this.connectService = new ConnectSource(connectActivity, featureId, connectLevel);
        FragmentActivity organisationActivity = this.requireActivity();
        Level organisationLevel = this.getLevel();
        new OrganisationRepository(organisationActivity, organisationLevel);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clearCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so no cached View from the destroyed hierarchy carries
        // over into the next one.
        this.clearCache();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nunify_lounge_attendees;
    }
}
