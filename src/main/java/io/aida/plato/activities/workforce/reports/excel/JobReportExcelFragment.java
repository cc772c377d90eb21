/*
 * Shows a date-scoped job report as a scrollable spreadsheet grid, with a collapsible calendar to
 * pick the date. onCreate reads the feature id, an optional report JSON and a report id from the
 * arguments. loadReport then either uses the parsed report or fetches the job config to find it,
 * and populateTable asks a JobReportFeature for the sections of selectedDate and rebuilds the
 * TableView from them. The calendar only writes pendingDate; the apply button copies it into
 * selectedDate and reloads, while the arrow buttons change selectedDate directly and reload.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easyandroidanimations.library.FadeOutAnimation;
import com.easyandroidanimations.library.FadeInAnimation;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import io.aida.plato.base.StarterFragment;
import io.aida.plato.components.events.ComponentEvent;
import io.aida.plato.models.JobConfig;
import io.aida.plato.models.ReportColumn;
import io.aida.plato.models.Layout;
import io.aida.plato.models.JobSection;
import io.aida.plato.models.JobSectionList;
import io.aida.plato.models.NotificationTemplate;
import io.aida.plato.models.User;
import io.aida.plato.models.NotificationTemplateList;
import io.aida.plato.repository2.JobReportFeature;
import io.aida.plato.repository2.JobsFeature;
import io.aida.plato.repository2.LoadCallback;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.LoginGuard;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class JobReportExcelFragment extends StarterFragment {

	private String featureId;
	private NotificationTemplate report;
	private String jobReportId;
	private JobReportFeature loader;
	private LinearLayout tableContainer;
	private View mask;
	private View monthContainer;
	private TextView monthText;
	private MaterialCalendarView calendarView;
	private View calendarContainer;
	private Button cancelButton;
	private Button applyButton;
	private ImageView prevMonthView;
	private ImageView nextMonthView;
	/**
	 * Date whose report is shown; it starts as now and is reset to now by loadReport.
	 */
	private Date selectedDate = new Date();
	/**
	 * Date picked in the calendar but not yet applied; only the apply button copies it into
	 * selectedDate.
	 */
	private Date pendingDate = new Date();
	private SimpleDateFormat dateFormat;
	private HashMap viewCache;
	/**
	 * Replaced with a new adapter on every successful load.
	 */
	private JobReportTableAdapter tableAdapter;

	/**
	 * Clears the old table and syncs the calendar and label to selectedDate before fetching, so
	 * the header shows the new date even while data loads or if the fetch fails.
	 */
	private void populateTable() {
		tableContainer.removeAllViews();
		calendarView.setSelectedDate(selectedDate);
		calendarView.setCurrentDate(selectedDate);
		monthText.setText(dateFormat.format(selectedDate));
		LoginGuard.requireLogin(getActivity(), getLevel(), new Action() {
			@Override
			public final void execute() {
				final JobReportFeature requestLoader = new JobReportFeature(JobReportExcelFragment.this.requireActivity(), featureId,
						JobReportExcelFragment.this.getLevel());
				// Storing the new loader lets callbacks detect that they are stale, since
				// onSuccess compares loader with the instance that made its request.
				loader = requestLoader;
				loader.fetchReport(selectedDate, report, new LoadCallback<JobSectionList>() {
					@Override
					public void onSuccess(JobSectionList data) {
						// Skips drawing if the view is gone or a newer populateTable call replaced
						// loader; after two quick taps on next, only the second response is drawn.
						if (JobReportExcelFragment.this.isViewReady() && loader == requestLoader) {
							tableContainer.removeAllViews();
							// Inflating with tableContainer as root attaches the layout to it, and
							// findViewById then finds the TableView inside.
							TableView tableView = (TableView) LayoutInflater.from(JobReportExcelFragment.this.getActivity())
									.inflate(R.layout.job_report_excel_table_view, tableContainer)
									.findViewById(R.id.content_container);
							ReportColumn cornerColumn = null;
							List cellRows;
							List columnHeaders;
							List rowHeaders;
							// Worked example: columns [A, B, C] give corner A and column headers
							// [B, C]; a row whose groups yield [x, y, z] gets row header x and
							// cells [y, z], so cellCount is 2.
							if (!data.isEmpty()) {
								rowHeaders = new ArrayList<>();
								cellRows = new ArrayList<>();
								List<ReportColumn> columns = data.getColumns();
								int padIndex = 0;
								// The first report column fills the top-left corner cell; columns
								// must be non-empty here or get(0) throws.
								cornerColumn = columns.get(0);
								columnHeaders = columns.subList(1, columns.size());
								int cellCount = 0;
								for (JobSection row : data.getRows()) {
									ArrayList cells = new ArrayList<>();
									Iterator<Layout> iterator = row.getGroups().iterator();
									// cellCount is reset for each row, so after the loop it holds
									// the cell count of the last data row, which the summary row
									// is matched against.
									cellCount = 0;
									// The first column of each row serves as its row header
									boolean first = true;
									while (iterator.hasNext()) {
										for (ReportColumn column : iterator.next().getColumns()) {
											if (first) {
												rowHeaders.add(column);
												first = false;
												continue;
											}
											cells.add(column);
											cellCount++;
										}
									}
									cellRows.add(cells);
								}
								// The summary row, if present, becomes the last row, and its first
								// column is its row header as for the data rows.
								JobSection summaryRow = data.getSummaryRow();
								if (summaryRow != null) {
									List summaryCells = new ArrayList<>();
									Iterator<Layout> iterator = summaryRow.getGroups().iterator();
									while (iterator.hasNext()) {
										summaryCells.addAll(iterator.next().getColumns());
									}
									if (!summaryCells.isEmpty()) {
										rowHeaders.add(summaryCells.get(0));
										List trimmedCells = summaryCells.subList(1, summaryCells.size());
										// Pad or trim the summary row to the cell count of the data rows
										if (trimmedCells.size() < cellCount) {
											// With cellCount 2 and summary [s, t], trimmedCells is
											// [t], so one column with empty name and value is
											// appended; with [s, t, u, v] it is cut to [t, u].
											// Appending to the subList also writes into
											// summaryCells.
											int missing = cellCount - trimmedCells.size();
											for (; padIndex < missing; padIndex++) {
												JsonBuilder builder = new JsonBuilder();
												builder.put("name", "");
												builder.put("value", "");
												JSONObject object = builder.build();
												trimmedCells.add(new ReportColumn(object));
											}
										} else if (trimmedCells.size() > cellCount) {
											trimmedCells = trimmedCells.subList(0, cellCount);
										}
										cellRows.add(trimmedCells);
									}
								}
							} else {
								// An empty report gives the adapter null lists and a null corner
								// column.
								rowHeaders = null;
								cellRows = null;
								columnHeaders = null;
							}
							// The adapter gets the corner column that was taken from the first
							// report column.
							tableAdapter = new JobReportTableAdapter(JobReportExcelFragment.this.requireActivity(),
									JobReportExcelFragment.this.getLevel(), cornerColumn);
							tableView.setAdapter(tableAdapter);
							AbstractTableAdapter adapter = tableAdapter;
							adapter.setAllItems(columnHeaders, rowHeaders, cellRows);
							tableView.setTableViewListener(new ITableViewListener() {
								@Override
								public void onCellClicked(RecyclerView.ViewHolder cellView, int column, int row) {
									// Indices go into cellRows by row, then by column, so the
									// summary row, when present, is the last row.
									ReportColumn cell = (ReportColumn) ((List) cellRows.get(row)).get(column);
									ToastUtils.showTextToast(JobReportExcelFragment.this.getActivity(),
											cell.getDisplayValue(JobReportExcelFragment.this.getLocaliser()));
								}

								@Override
								public void onColumnHeaderClicked(RecyclerView.ViewHolder columnHeaderView, int column) {
									ReportColumn header = (ReportColumn) columnHeaders.get(column);
									ToastUtils.showTextToast(JobReportExcelFragment.this.getActivity(), header.getName());
								}

								@Override
								public void onRowHeaderClicked(RecyclerView.ViewHolder rowHeaderView, int row) {
									ReportColumn header = (ReportColumn) rowHeaders.get(row);
									ToastUtils.showTextToast(JobReportExcelFragment.this.getActivity(),
											header.getDisplayValue(JobReportExcelFragment.this.getLocaliser()));
								}

								@Override
								public void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column) {
								}

								@Override
								public void onCellLongPressed(RecyclerView.ViewHolder cellView, int column, int row) {
								}

								@Override
								public void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row) {
								}
							});
						}
					}

					@Override
					public void onFailure(List<String> errors) {
						// The message is fixed; the errors list is not shown.
						ToastUtils.showInfoToast(JobReportExcelFragment.this.getActivity(), "Report fetch failed");
					}
				});
			}
		});
	}

	private void loadReport() {
		// Every load starts from the current date, dropping any earlier selection.
		this.selectedDate = new Date();
		// When no report was passed in, the report is the one with jobReportId from the job config
		// that passes filterForUser for the current user. If none match or the load fails, no table
		// is shown.
		if (this.report == null && this.jobReportId != null) {
			this.getUserService().getCurrentUser();
			// The job config is fetched so the report can be looked up by id among the reports
			// that filterForUser returns for the current user.
			new JobsFeature(this.requireActivity(), this.featureId, this.getLevel()).fetchRemote(new LoadCallback<JobConfig>() {
				@Override
				public void onSuccess(JobConfig data) {
					if (JobReportExcelFragment.this.isViewReady()) {
						User user = JobReportExcelFragment.this.getUserService().getCurrentUser();
						NotificationTemplateList jobReports = data.getJobReports();
						ArrayList reports = jobReports.filterForUser(user);
						// Each candidate whose id equals jobReportId is assigned and drawn; the
						// loop does not stop at the first match.
						for (Object candidate : reports) {
							if (jobReportId.equals(((NotificationTemplate) candidate).getId())) {
								report = (NotificationTemplate) candidate;
								populateTable();
							}
						}
					}
				}

				@Override
				public void onFailure(List<String> errors) {
					// Toasts only while the view still exists.
					if (JobReportExcelFragment.this.isViewReady()) {
						ToastUtils.showInfoToast(JobReportExcelFragment.this.getActivity(), "Report load failed");
					}
				}
			});
		} else {
			this.populateTable();
		}
	}

	@Override
	protected void initViews2() {
		// loadReport only starts the work, and fadeOutProgress runs right after it rather than
		// from the load callbacks.
		this.loadReport();
		this.fadeOutProgress();
	}

	@Override
	public void refresh(ComponentEvent event) {
		// Delegates to onContentShown, which does nothing here.
		this.onContentShown();
	}

	@Override
	public void onContentShown() {

	}

	@Override
	public void initData() {
		// Both calendar listeners only set pendingDate; the table reloads only through apply or
		// the arrow buttons.
		calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public final void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
				pendingDate = date.getDate();
			}
		});
		// Paging to another month also sets pendingDate, so applying without tapping a day uses
		// the date that the month change reports.
		calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public final void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
				pendingDate = date.getDate();
			}
		});
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Commits the picked date and reloads; cancel below leaves selectedDate untouched,
				// so a picked date is thrown away.
				selectedDate = pendingDate;
				FadeOutAnimation animation = new FadeOutAnimation(calendarContainer);
				animation.setDuration(150L);
				animation.animate();
				populateTable();
				// This hides the mask once the picker collapses.
				mask.setVisibility(View.GONE);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				FadeOutAnimation animation = new FadeOutAnimation(calendarContainer);
				animation.setDuration(150L);
				animation.animate();
				mask.setVisibility(View.GONE);
			}
		});
		// Tapping the date label opens the picker with a 150 ms fade-in.
		monthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				FadeInAnimation animation = new FadeInAnimation(calendarContainer);
				animation.setDuration(150L);
				animation.animate();
				// This shows the mask behind the expanded calendar.
				mask.setVisibility(View.VISIBLE);
			}
		});
		prevMonthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Going through a Calendar makes the day arithmetic roll over month and year ends.
				CalendarDay from = CalendarDay.from(selectedDate);
				Calendar calendar = from.getCalendar();
				// This steps back one day, not one month.
				calendar.add(Calendar.DATE, -1);
				selectedDate = CalendarDay.from(calendar).getDate();
				populateTable();
			}
		});
		nextMonthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				// Same arithmetic as the previous button, one day forward.
				CalendarDay from = CalendarDay.from(selectedDate);
				Calendar calendar = from.getCalendar();
				calendar.add(Calendar.DATE, 1);
				selectedDate = CalendarDay.from(calendar).getDate();
				populateTable();
			}
		});
	}

	@Override
	public void initViews() {
		// Views come from requireView, so this must run once the view exists; initData, refresh
		// and populateTable rely on these fields.
		this.tableContainer = (LinearLayout) this.requireView().findViewById(R.id.table_view_container);
		this.getThemer().styleGradientCard(this.requireView());
		this.mask = this.requireView().findViewById(R.id.mask);
		this.monthContainer = this.requireView().findViewById(R.id.month_container);
		this.monthText = (TextView) this.requireView().findViewById(R.id.month_text);
		this.calendarView = (MaterialCalendarView) this.requireView().findViewById(R.id.calendar);
		this.calendarContainer = this.requireView().findViewById(R.id.calendar_container);
		this.cancelButton = (Button) this.requireView().findViewById(R.id.calendar_cancel);
		this.applyButton = (Button) this.requireView().findViewById(R.id.calendar_apply);
		this.prevMonthView = (ImageView) this.requireView().findViewById(R.id.prev_month);
		this.nextMonthView = (ImageView) this.requireView().findViewById(R.id.next_month);
	}

	@Override
	public void refresh() {
		// Applies theme colors; the calendar selection color is its arrow color at 30% alpha.
		this.getThemer().applyPrimaryCard(this.monthContainer);
		this.monthText.setTextColor(this.getThemer().accentColor());
		this.calendarContainer.setBackgroundColor(this.getThemer().whiteColor());
		this.applyButton.setBackgroundColor(this.getThemer().whiteColor());
		this.cancelButton.setBackgroundColor(this.getThemer().whiteColor());
		this.applyButton.setTextColor(this.getThemer().accentColor());
		this.cancelButton.setTextColor(this.getThemer().linkColor());
		this.calendarView.setSelectionColor(ImageUtils.applyAlpha(this.calendarView.getArrowColor(), 0.3F));
		this.prevMonthView.setImageBitmap(ImageUtils.loadTintedBitmap(this.requireActivity(), R.drawable.previous_black, this.getThemer().linkColor()));
		this.nextMonthView.setImageBitmap(ImageUtils.loadTintedBitmap(this.requireActivity(), R.drawable.next_black, this.getThemer().linkColor()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments must be set, as JobReportModalActivity does; feature_id and job_report_id come
		// back null when absent.
		Bundle args = this.getArguments();
		this.featureId = args.getString("feature_id");
		// The label shows day, abbreviated month and year separated by " - ", in the default
		// locale.
		this.dateFormat = new SimpleDateFormat("dd - MMM - y");
		String reportJson = args.getString("job_report");
		this.jobReportId = args.getString("job_report_id");

		// A non-blank job_report JSON gives the report directly, so loadReport skips the config
		// fetch.
		if (StringUtils.hasText(reportJson)) {
			JsonParser parser = JsonParser.INSTANCE;
			JSONObject object = parser.parseObject(reportJson);
			this.report = new NotificationTemplate(object);
		}
	}

	@Override
	public void clearCache() {
		// viewCache may be null, so it is checked first.
		if (this.viewCache != null) {
			this.viewCache.clear();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the cache once the view is torn down.
		clearCache();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.job_report_excel;
	}
}
