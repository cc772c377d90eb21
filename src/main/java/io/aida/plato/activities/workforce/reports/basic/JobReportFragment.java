/*
 * Shows one job report for one day, with a calendar for choosing the day. onCreate reads
 * feature_id, an optional report JSON and an optional report id, and loads the JobConfig.
 * initViews binds the views, initData wires the calendar and buttons, and initViews2 starts
 * loadJobReport. That either resolves the report by id from a remote config fetch or uses the
 * parsed one; updateCalendarUi then shows selectedDate and fetches that day's sections into an
 * ItemsAdapter. Every date change goes back through updateCalendarUi, and only the newest fetch
 * may replace the list.
 */
package io.aida.plato.activities.workforce.reports.basic;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.FadeInAnimation;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.JobSectionList;
import io.aida.plato.models.NotificationTemplate;
import io.aida.plato.models.User;
import io.aida.plato.models.NotificationTemplateList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.JobReportFeature;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.ui.recycler.RecyclerViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class JobReportFragment extends StarterFragment {

    private ItemsAdapter adapter;
    private String featureId;
    private JobConfig jobModel;
    private NotificationTemplate jobReport;
    /**
     * Holds the loader of the latest fetch; callbacks compare against it to drop responses from
     * older fetches.
     */
    private JobReportFeature reportLoader;
    private RecyclerView recyclerView;
    private SimpleDateFormat dateFormat;
    private MaterialCalendarView calendarView;
    private TextView monthText;
    private View monthContainer;
    private Button cancelButton;
    private Button applyButton;
    private ImageView prevMonthButton;
    private ImageView nextMonthButton;
    private View calendarContainer;
    private HashMap findViewCache;
    private View mask;
    /**
     * Used to find the report in the remote config when no report JSON was passed.
     */
    private String jobReportId;
    private LinearLayoutManager layoutManager;
    /**
     * selectedDate is the day whose report is shown and fetched; pendingDate collects calendar
     * picks and only becomes selectedDate when Apply is pressed.
     */
    private Date selectedDate = new Date();
    private Date pendingDate = new Date();

    private final void loadJobReport() {
        // Each load starts again from the current day, discarding any day chosen earlier.
        selectedDate = new Date();

        // No report was passed in: use the first report the current user can see
        if (jobReport == null && jobReportId != null) {
            getUserService().getCurrentUser();
            FragmentActivity reqActivity = requireActivity();
            JobsFeature jobFeature = new JobsFeature(reqActivity, Objects.requireNonNull(featureId), getLevel());

            jobFeature.fetchRemote(new LoadCallback<JobConfig>() {

                @Override
                public void onSuccess(JobConfig jobConfig) {

                    // The fetch is asynchronous, so the view may already be gone when it returns;
                    // in that case the result is ignored.
                    if (isViewReady()) {
                        User user = getUserService().getCurrentUser();
                        NotificationTemplateList reports = jobConfig.getJobReports();
                        ArrayList filteredReports = reports.filterForUser(Objects.requireNonNull(user));

                        // If the user can see no report with jobReportId, jobReport stays null
                        // and nothing is fetched.
                        for (Object report : filteredReports) {
                            // Every match sets jobReport and starts a fetch, so with duplicate ids
                            // the last match is kept.
                            if (jobReportId.equals(((NotificationTemplate) report).getId())) {
                                jobReport = (NotificationTemplate) report;
                                updateCalendarUi();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(List<String> list) {
                    ToastUtils.showInfoToast(JobReportFragment.this.getActivity(), "Report fetch failed");
                }
            });

        } else {
            // Taken when jobReport was parsed in onCreate or no id was given; updateCalendarUi
            // needs jobReport to be non-null.
            updateCalendarUi();
        }
    }

    private void updateCalendarUi() {
        // The calendar's selection and its displayed month both follow selectedDate, so a day step
        // across a month boundary also turns the visible month.
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        monthText.setText(dateFormat.format(selectedDate));

        LoginGuard.ifLoggedIn(getActivity(), getLevel(), new Action() {
            @Override
            public final void run() {

                // A new loader per call lets the success callback tell this fetch apart from later
                // ones.
                reportLoader = new JobReportFeature(requireActivity(), Objects.requireNonNull(featureId), getLevel());
                JobReportFeature loader = reportLoader;
                // The date is captured now, so a fetch always asks for the day that was selected
                // when it started.
                Date date = selectedDate;
                // jobReport must be set at this point; requireNonNull throws NullPointerException
                // otherwise.
                NotificationTemplate report = Objects.requireNonNull(jobReport);
                loader.fetchReport(date, report, new LoadCallback<JobSectionList>() {
                    @Override
                    public void onFailure(List<String> list) {
                        ToastUtils.showInfoToast(JobReportFragment.this.getActivity(), "Report fetch failed");
                    }

                    @Override
                    public void onSuccess(JobSectionList jobSectionList) {

                        // Example: two quick taps on the next button start two fetches, and
                        // reportLoader then holds the second loader. If the first response arrives
                        // later, it fails this check and cannot overwrite the newer day.
                        if (isViewReady() && loader == reportLoader) {
                            // A fresh layout manager and adapter are built for every accepted
                            // result instead of updating the old adapter.
                            layoutManager = new LinearLayoutManager(getActivity());
                            // ItemsAdapter gets the report, the level, featureId and the jobModel
                            // loaded in onCreate; a null jobModel makes requireNonNull throw here.
                            adapter = new ItemsAdapter(requireActivity(), jobSectionList, Objects.requireNonNull(jobReport), getLevel(), Objects.requireNonNull(featureId), Objects.requireNonNull(jobModel));
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setHasFixedSize(true);
                            RecyclerView.Adapter wrapped = wrapAdapter(adapter);
                            recyclerView.setAdapter(wrapped);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void initViews2() {
        loadJobReport();
        // The progress indicator fades out right after loading starts, not when the fetch
        // completes.
        fadeOutProgress();
    }

    public void onEvent(ComponentEvent event) {
        // Any ComponentEvent only forwards to onContentShown, which does nothing here.
        onContentShown();
    }

    @Override
    public void initData() {
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public final void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Only pendingDate changes here; nothing is fetched until Apply.
                pendingDate = date.getDate();
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public final void onMonthChanged(MaterialCalendarView view, CalendarDay calendarDay) {
                // Paging the calendar to another month also sets pendingDate to the CalendarDay it
                // reports.
                pendingDate = calendarDay.getDate();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Apply commits the pending pick, hides the calendar over 150 ms, refetches for
                // the new day and removes the mask.
                selectedDate = pendingDate;
                FadeOutAnimation animation = new FadeOutAnimation(calendarContainer);
                animation.setDuration(150L);
                animation.animate();
                updateCalendarUi();
                mask.setVisibility(View.GONE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Cancel hides the calendar and the mask without touching selectedDate, so the
                // shown report stays as it was.
                FadeOutAnimation animation = new FadeOutAnimation(calendarContainer);
                animation.setDuration(150L);
                animation.animate();
                mask.setVisibility(View.GONE);
            }
        });
        monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Tapping the date text opens the calendar and shows the mask behind it.
                FadeInAnimation animation = new FadeInAnimation(calendarContainer);
                animation.setDuration(150L);
                animation.animate();
                mask.setVisibility(View.VISIBLE);
            }
        });
        prevMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Step the selected date back by one day
                CalendarDay from = CalendarDay.from(selectedDate);
                Calendar calendar = from.getCalendar();
                // Calendar.add rolls over month and year, so stepping back from the first of a
                // month lands on the last day of the previous month.
                calendar.add(Calendar.DATE, -1);
                selectedDate = CalendarDay.from(calendar).getDate();
                updateCalendarUi();
            }
        });
        nextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // Step the selected date forward by one day
                CalendarDay from = CalendarDay.from(selectedDate);
                Calendar calendar = from.getCalendar();
                calendar.add(Calendar.DATE, 1);
                selectedDate = CalendarDay.from(calendar).getDate();
                updateCalendarUi();
            }
        });
    }

    @Override
    public void initViews() {
        this.recyclerView = ((RecyclerView) this.requireView().findViewById(R.id.list));
        this.getThemer().styleGradientCard(this.requireView());
        this.mask = this.requireView().findViewById(R.id.mask);
        this.monthContainer = this.requireView().findViewById(R.id.month_container);
        this.monthText = ((TextView) this.requireView().findViewById(R.id.month_text));
        this.calendarView = ((MaterialCalendarView) this.requireView().findViewById(R.id.calendar));
        this.calendarContainer = this.requireView().findViewById(R.id.calendar_container);
        this.cancelButton = ((Button) this.requireView().findViewById(R.id.calendar_cancel));
        this.applyButton = ((Button) this.requireView().findViewById(R.id.calendar_apply));
        this.prevMonthButton = ((ImageView) this.requireView().findViewById(R.id.prev_month));
        this.nextMonthButton = ((ImageView) this.requireView().findViewById(R.id.next_month));
        RecyclerViews.disableChangeAnimations(this.recyclerView);
    }

    @Override
    public void refresh() {
        this.getThemer().applyPrimaryCard(this.monthContainer);
        this.monthText.setTextColor(this.getThemer().accentColor());
        this.calendarContainer.setBackgroundColor(this.getThemer().whiteColor());
        this.applyButton.setBackgroundColor(this.getThemer().whiteColor());
        this.cancelButton.setBackgroundColor(this.getThemer().whiteColor());
        this.applyButton.setTextColor(this.getThemer().accentColor());
        this.cancelButton.setTextColor(this.getThemer().linkColor());
        // The selection highlight reuses the calendar's arrow colour at 30% alpha (0.3F).
        this.calendarView.setSelectionColor(ImageUtils.withAlpha(this.calendarView.getArrowColor(), 0.3F));
        // Both day-step arrows are tinted with the theme's link colour, matching the Cancel text.
        this.prevMonthButton.setImageBitmap(ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.previous_black, this.getThemer().linkColor()));
        this.nextMonthButton.setImageBitmap(ImageUtils.tintedBitmap(this.requireActivity(), R.drawable.next_black, this.getThemer().linkColor()));
    }

    @Override
    public void onContentShown() { }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        this.featureId = arguments.getString("feature_id");
        // Formats the shown day as a two-digit day, a short month name and the year, separated by
        // " - ".
        this.dateFormat = new SimpleDateFormat("dd - MMM - y");
        String jobReport = arguments.getString("job_report");
        this.jobReportId = arguments.getString("job_report_id");
        // jobModel is read here and passed to every ItemsAdapter built later.
        this.jobModel = new JobsFeature(this.requireActivity(), Objects.requireNonNull(this.featureId), this.getLevel()).getFromRepository();

        // A valid report JSON wins over job_report_id: jobReport is then non-null, and
        // loadJobReport skips the remote lookup.
        if (StringUtils.isValid(jobReport)) {
            JSONObject json = JsonParser.INSTANCE.parseObject(Objects.requireNonNull(jobReport));
            this.jobReport = new NotificationTemplate(json);
        }
    }

    @Override
    public void clearCache() {
        if (this.findViewCache != null) {
            this.findViewCache.clear();
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.job_report;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }
}
