/*
 * Builds a form for booking time slots and sends what the user picks to a slot repository, in one
 * of two modes chosen by the "for_me" argument. In the "for_me" mode, buildSlots offers start
 * time, duration, an optional end time and an optional repeat. submitSlots then cuts the chosen
 * range into duration-long slots with buildSlotList, copies them day by day or week by week, and
 * posts them as one array. Otherwise only start and duration are asked for, and sendRequest sends
 * a single slot request for the given user. onCreate must set config, forMe and minDate before
 * setupList runs, since buildSlots reads all three.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import de.greenrobot.event.EventBus;
import io.aida.plato.activities.workforce.WorkforcePlaceholder;
import io.aida.plato.base.StarterFragment;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.BookingSettings;
import io.aida.plato.models.NamedGroup;
import io.aida.plato.models.NamedGroupList;
import io.aida.plato.models.PlatoApp;
import io.aida.plato.models.MeetingList;
import io.aida.plato.models.User;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.repository2.IndexedCallback;
import io.aida.plato.repository2.OrganisationRepository;
import io.aida.plato.repository2.SlotRepository;
import io.aida.plato.util.NiceDateUtil;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.forms.FieldsAdapter;
import io.aida.plato.forms.FormItem;
import io.aida.plato.forms.FormItemList;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * A simple {@link Fragment} subclass.
 */
public final class NewSlotFragment extends StarterFragment {


  /**
   * Form items for the current mode; submitSlots, buildSlotList and sendRequest read the user's
   * answers from it by key ("start_time", "duration", "repeat_day", "end_time", "repeat_month",
   * "end_date"). setupList replaces it each time it runs.
   */
  private FormItemList slots = new FormItemList();

  /**
   * User the single-slot request in sendRequest is addressed to; parsed from the optional "user"
   * argument.
   */
  private User user;

  /**
   * Optional user whose id goes into the request as "requestor_id"; when it is set, sendRequest
   * shows invite-specific messages.
   */
  private User requestor;

  /**
   * Booking settings of the current organisation: the duration choices and the flags that decide
   * which form items appear and whether an end time is read.
   */
  private BookingSettings config;

  private FieldsAdapter slotAdapter;

  /**
   * Handed to the adapter each time setupList rebuilds the form.
   */
  private int selectedPosition;

  private SlotRepository slotsService;

  /**
   * Earliest day offered for booking, from the "min_date" argument, which defaults to today.
   */
  private LocalDate minDate;

  /**
   * True for the mode that creates slots with submitSlots, false for the mode that sends one
   * request with sendRequest.
   */
  private boolean forMe;

  // Views already looked up, by id
  private HashMap<Integer, View> viewCache;

  @Override
  protected int getLayoutResId() {
    return R.layout.new_slot;
  }

  @Override
  public void initViews() {

  }

  @Override
  protected void initViews2() {
    setupList();
    fadeOutProgress();
  }

  @Override
  public void initData() {
    ((Button)findView(ResourceIds.request)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (forMe) {
          submitSlots();
        }
        else {
          sendRequest();
        }
      }
    });

  }

  @Override
  public void refresh() {
    Button request = (Button) findView(ResourceIds.request);
    request.setText(getLocaliser().getString("new_slot.labels.create"));
    // Colours the bottom sheet and the request button through the themer, after the button label
    // is set from the localiser.
    getThemer().styleGradientCard((BottomSheetLayout) findView(ResourceIds.bottomsheet));
    getThemer().styleButtonsPlain(CollectionsKt.listOf((Button) findView(ResourceIds.request)));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Assumes arguments were supplied; "user" and "requestor" are JSON strings and may be absent,
    // leaving those fields null.
    Bundle arguments = getArguments();

    String userJson = arguments.getString("user");
    if (userJson != null) {
      JSONObject userObject = JsonParser.INSTANCE.parseObject(userJson);
      this.user = new User(userObject);
    }

    String requestorJson = arguments.getString("requestor");
    if (requestorJson != null) {
      JSONObject requestorObject = JsonParser.INSTANCE.parseObject(requestorJson);
      this.requestor = new User(requestorObject);
    }

    forMe = arguments.getBoolean("for_me", false);
    // The default is today formatted as day-month-year, so both the given value and the default go
    // through the same parser.
    minDate = NiceDateUtil.fromDayMonthYear(arguments.getString("min_date",
        NiceDateUtil.toDayMonthYear(LocalDate.now())));

    // Loaded here so that buildSlots and submitSlots can read the booking settings when the view
    // is built.
    config = new OrganisationRepository(requireActivity(), getLevel()).getCurrentOrganisation().getBookingSettings();
    slotsService = new SlotRepository(requireActivity(), getLevel());

  }

  @Override
  public void onDestroyView() {
    // Pairs with the register call in onViewCreated, so the fragment gets events only while its
    // view exists.
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
    // Drops cached views from the destroyed hierarchy, so a recreated view is not served old
    // references.
    clearCache();
  }

  @SuppressWarnings("UnusedDeclaration")
  public void onEvent(WorkforcePlaceholder placeholder) {
    setupList();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus.getDefault().register(this);
  }

  public View findView(int id) {
    // Looks views up once per id and caches them. Before the view exists it returns null and
    // caches nothing.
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
  public void clearCache() {
    HashMap<Integer, View> cache = this.viewCache;
    if (cache != null) {
      cache.clear();
    }
  }

  private void submitSlots() {
    String start_time = slots.getValueByKey("start_time");
    // The start is a full date-time with zone, taken from the time picker in the form.
    ZonedDateTime startTime = NiceDateUtil.fromFullDateTime(start_time);
    ZonedDateTime endTime;

    // Rejects a start later than one calendar month from now, which matches the max_date that
    // buildSlots gives the picker.
    if (startTime.compareTo(ZonedDateTime.now().plusMonths(1)) >0) {
      ToastUtils.showError(getActivity(), "Start date must be within 30 days from now");
      return;
    }

    // An end time is read only when the user repeats within the day or the settings always show
    // it; otherwise one slot of the chosen duration is built.
    if (StringsKt.equals(slots.getValueByKey("repeat_day"), "Yes", false) || config.isAlwaysShowEndTime()) {
      String termination = slots.getValueByKey("end_time");
      if (termination == null) {
        ToastUtils.showError(getActivity(), "Start date must be within 30 days from now");
        return;
      }

      // The end field holds only a 24-hour time, so it is put on the start's date in the system
      // zone. A start at 10:00 with end "09:00" is rejected below.
      endTime = LocalDateTime.of(startTime.toLocalDate(), NiceDateUtil.from24HrTime(termination)).atZone(ZoneId.systemDefault());
      if (startTime.compareTo(endTime) >= 0) {
        ToastUtils.showError(getActivity(), "End time must be after start time");
        return;
      }
    } else {
      endTime = startTime;
    }

    // The slots for the first day; repeats below add shifted copies of the same range to this
    // list.
    ArrayList<JSONObject> slots = buildSlotList(startTime, endTime);

    if (StringsKt.equals(this.slots.getValueByKey("repeat_month"), "EveryDay", false) ||
        StringsKt.equals(this.slots.getValueByKey("repeat_month"), "EveryWeek", false)) {

      String until = this.slots.getValueByKey("end_date");
      LocalDate untilDate = NiceDateUtil.fromYearMonthDate(until);
      // Round-trips the start date through the year-month-date format to get a plain LocalDate
      // that can be compared with the end date.
      LocalDate currentDate = NiceDateUtil.fromYearMonthDate(NiceDateUtil.toYearMonthDate(startTime.toLocalDate()));

      // The end date must be strictly after the start date and no more than one month after it.
      if (currentDate.compareTo(untilDate) >= 0) {
        ToastUtils.showError(getActivity(), "End date must be after start date");
        return;
      }

      if (untilDate.compareTo(currentDate.plusMonths(1)) > 0) {
        ToastUtils.showError(getActivity(), "End date must be within 30 days of start date");
        return;
      }

      if(StringsKt.equals(this.slots.getValueByKey("repeat_month"), "EveryDay", false)) {
        // Advances the date before building, so the start day itself is not built twice. From the
        // 1st until the 4th, copies are built for the 2nd, 3rd and 4th, shifted by i days from the
        // original times.
        for(long i = 1; currentDate.compareTo(untilDate) < 0; i++) {
          currentDate = currentDate.plusDays(1);
          ZonedDateTime currentStartTime = startTime.plusDays(i);
          ZonedDateTime currentEndTime = endTime.plusDays(i);
          slots.addAll(buildSlotList(currentStartTime, currentEndTime));
        }
      } else if(StringsKt.equals(this.slots.getValueByKey("repeat_month"), "EveryWeek", false)) {
        // Same stepping by weeks: from the 1st until the 15th, copies land on the 8th and the
        // 15th.
        for(long i = 1; currentDate.compareTo(untilDate) < 0; i++) {
          currentDate = currentDate.plusWeeks(1);
          ZonedDateTime currentStartTime = startTime.plusWeeks(i);
          ZonedDateTime currentEndTime = endTime.plusWeeks(i);
          slots.addAll(buildSlotList(currentStartTime, currentEndTime));
        }
      }
    }

    JsonArrayBuilder builder = new JsonArrayBuilder();
    for (JSONObject slot : slots) {
      builder.add(slot);
    }

    JsonBuilder wrapper = new JsonBuilder();
    // The server receives all slots as one array under the "_json" key.
    wrapper.putArray("_json", builder.build());
    JSONObject data = wrapper.build();

    slotsService.createSlots(data, new IndexedCallback<MeetingList>() {
      @Override
      public void onFailure(int code, List<String> result) {
        // HTTP 409 gets the validation message; any other failure code gets the generic error.
        if (code == HttpURLConnection.HTTP_CONFLICT) {
          ToastUtils.showError(getActivity(), getLocaliser().getString("new_slot.message.validation"));
        }
        else {
          ToastUtils.showError(getActivity(), getLocaliser().getString("new_slot.message.error"));
        }
      }

      @Override
      public void onSuccess(int code, MeetingList data) {
        ToastUtils.showSuccess(getActivity(), getLocaliser().getString("new_slot.message.success"));
        Activity activity = getActivity();
        if(activity != null) {
          // On success the hosting activity is closed; the null check covers a fragment that has
          // already been detached.
          activity.finish();
        }
      }
    });
  }

  private ArrayList<JSONObject> buildSlotList(ZonedDateTime startTime, ZonedDateTime endTime) {
    ZonedDateTime endTimeForNextSlot;
    ArrayList<JSONObject> slots = new ArrayList<>();
    // Duration is in minutes, parsed from the selected option id, which buildSlots sets to the
    // integer value of each configured slot length.
    int duration = Integer.parseInt(this.slots.getValueByKey("duration"));

    // Always emits at least one slot, even when endTime equals startTime. It stops once a slot
    // reaches or passes endTime: 10:00–11:00 with 30 minutes gives 10:00–10:30 and 10:30–11:00,
    // while 40 minutes gives 10:00–10:40 and 10:40–11:20.
    do {
      endTimeForNextSlot = startTime.plusMinutes(duration);

      JsonBuilder builder = new JsonBuilder();
      builder.putString("date", NiceDateUtil.toYearMonthDate(startTime.toLocalDate()));
      builder.putString("start_time", NiceDateUtil.toFullDateTime(startTime));
      builder.putString("end_time", NiceDateUtil.toFullDateTime(endTimeForNextSlot));
      slots.add(builder.build());

      if (endTimeForNextSlot.compareTo(endTime) >= 0) {
        break;
      }
      startTime = endTimeForNextSlot;
    } while (true);

    return slots;
  }

  private void sendRequest() {
    String startTimeString = slots.getValueByKey("start_time");
    ZonedDateTime startTime = NiceDateUtil.fromFullDateTime(startTimeString);

    int duration = Integer.parseInt(slots.getValueByKey("duration"));

    // A request is always for exactly one slot of the chosen duration; no end time or repeat is
    // read in this mode.
    ZonedDateTime endTime = startTime.plusMinutes(duration);

    JsonBuilder builder = new JsonBuilder();
    builder.putString("date", NiceDateUtil.toYearMonthDate(startTime.toLocalDate()));
    builder.putString("start_time", NiceDateUtil.toFullDateTime(startTime));
    builder.putString("end_time", NiceDateUtil.toFullDateTime(endTime));
    if (requestor != null) {
      builder.putString("requestor_id", requestor.getId());
    }
    JSONObject data = builder.build();

    slotsService.requestSlot(user, data, new IndexedCallback<Appointment>() {
      @Override
      public void onFailure(int code, List<String> result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
          return;
        }
        // Looks up the current app to check whether invitations are enabled.
        PlatoApp app = getLevel().getAppRepository(activity).getCurrentApp();

        // With a requestor and invitations enabled, HTTP 400 gets the invite-specific message;
        // otherwise 409 gets the validation message and anything else the generic error.
        if (requestor != null && code == HttpURLConnection.HTTP_BAD_REQUEST
            && app.getFeatures().isInvitationsEnabled()) {
          ToastUtils.showError(getActivity(), getLocaliser().getString("appointment.message.validation_error_invite"));
        }
        else if (code == HttpURLConnection.HTTP_CONFLICT) {
          ToastUtils.showError(getActivity(), getLocaliser().getString("new_slot.message.validation"));
        }
        else {
          ToastUtils.showError(getActivity(), getLocaliser().getString("new_slot.message.error"));
        }
      }

      @Override
      public void onSuccess(int code, Appointment data) {
        if (requestor != null) {
          ToastUtils.showSuccess(getActivity(), getLocaliser().getString("appointment.message.invite_success"));
        }
        else {
          ToastUtils.showSuccess(getActivity(), getLocaliser().getString("slot_request.message.success"));
        }

        Activity chosenFriendsActivity = getActivity();
        if(chosenFriendsActivity != null) {
          // Reports RESULT_OK to whichever activity started this one, then closes it; both steps
          // are skipped once the fragment is detached.
          chosenFriendsActivity.setResult(Activity.RESULT_OK);
        }
        Activity requestSpotActivity = getActivity();
        if(requestSpotActivity != null) {
          requestSpotActivity.finish();
        }
      }
    });
  }

  private void setupList() {
    FragmentActivity activity = getActivity();
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

    // Rebuilding replaces every item, so answers already entered go back to their defaults.
    slots = buildSlots();

    slotAdapter = new FieldsAdapter(
        requireActivity(), getChildFragmentManager(),
        slots, getLevel());
    slotAdapter.setSelectedPosition(selectedPosition);

    // The list view is looked up through the cache and given its layout manager, fixed size and
    // wrapped adapter.
    RecyclerView list = (RecyclerView) findView(ResourceIds.list);
    list.setLayoutManager(layoutManager);
    ((RecyclerView) findView(ResourceIds.list)).setHasFixedSize(true);
    ((RecyclerView) findView(ResourceIds.list)).setAdapter(wrapAdapter(slotAdapter));
  }

  private FormItemList buildSlots() {
    if (forMe) {
      // Each configured slot length becomes a choice whose id and name are both its integer value,
      // e.g. 30 gives id "30" and name "30".
      List<? extends Number> hours = config.getSlots();
      List<NamedGroup> groups = new ArrayList<>(hours.size());
      for(Number hour: hours) {

        JsonBuilder builder = new JsonBuilder();
        builder.putString("id", String.valueOf(hour.intValue()));
        builder.putString("name", String.valueOf(hour.intValue()));
        JSONObject data = builder.build();
        NamedGroup group;

        group = new NamedGroup(data);
        groups.add(group);

      }
      JsonBuilder builder;
      builder = new JsonBuilder();
      builder.putString("id", "Yes");
      builder.putString("name", (getLocaliser().getString("new_slot.labels.yes")));
      JSONObject data = builder.build();
      NamedGroup yes = new NamedGroup(data);

      builder = new JsonBuilder();
      builder.putString("id", "No");
      builder.putString("name", (getLocaliser().getString("new_slot.labels.no")));
      data = builder.build();
      NamedGroup no = new NamedGroup(data);

      // The ids "Yes", "No", "Never", "EveryDay" and "EveryWeek" must match the strings
      // submitSlots compares against; only the names are localised. The variables yes and no are
      // reused below for "Never" and "EveryDay".
      List<NamedGroup> yesno = CollectionsKt.listOf(yes, no);

      builder = new JsonBuilder();
      builder.putString("id", "Never");
      builder.putString("name", (getLocaliser().getString("new_slot.labels.never")));
      data = builder.build();
      yes = new NamedGroup(data);

      builder = new JsonBuilder();
      builder.putString("id", "EveryDay");
      builder.putString("name", (getLocaliser().getString("new_slot.labels.every_day")));
      data = builder.build();
      no = new NamedGroup(data);

      builder = new JsonBuilder();
      builder.putString("id", "EveryWeek");
      builder.putString("name", (getLocaliser().getString("new_slot.labels.every_week")));
      data = builder.build();

      ZonedDateTime creationdate = minDate.atStartOfDay().atZone(ZoneId.systemDefault());

      List <NamedGroup> freqGroups = CollectionsKt.listOf(yes, no, new NamedGroup(data));

      JsonBuilder startOptions = new JsonBuilder();
      // Start picker limits are now through one month from now, in five-minute steps, matching the
      // check in submitSlots.
      startOptions.putString("min_date", NiceDateUtil.toFullDateTime(ZonedDateTime.now()));
      startOptions.putString("max_date", NiceDateUtil.toFullDateTime(ZonedDateTime.now().plusMonths(1)));
      startOptions.putBoolean("five_minute_interval", true);

      FormItem slot = new FormItem(
          "start_time",
          getLocaliser().getString("new_slot.labels.start_time"),
          FormItem.Companion.getTimeType(), true,
          0,
          new NamedGroupList(),
          -1,
          -1,
          NiceDateUtil.toFullDateTime(ZonedDateTime.now()),
          null,
          null,
          null,
          startOptions.build(),
          false
      );

      // Defaults to the first duration choice, so config.getSlots() must be non-empty, because
      // first throws on an empty list. The last flag is true only when there is a single choice.
      FormItem duration = new FormItem(
          "duration",
          getLocaliser().getString("new_slot.labels.duration"),
          FormItem.Companion.getSelectType(),
          true,
          0,
          new NamedGroupList(groups),
          -1,
          -1,
          CollectionsKt.first(groups).getId(),
          null,
          null,
          null,
          null,
          config.getSlots().size() == 1
      );

      FormItem multipleDay = new FormItem(
          "repeat_day",
          getLocaliser().getString("new_slot.labels.repeat_within_day"),
          FormItem.Companion.getSelectType(),
          true,
          0,
          new NamedGroupList(yesno),
          -1,
          -1,
          "No",
          null,
          null,
          null,
          null,
          false
      );

      // The later of now and the start of minDate; it seeds the default end time and the range of
      // the end date.
      ZonedDateTime now = NiceDateUtil.laterOf(ZonedDateTime.now(), creationdate);

      // Tied to repeat_day with the value "Yes", or left with no such link when the settings
      // always show an end time. This mirrors the condition under which submitSlots reads
      // end_time.
      FormItem endTime = new FormItem(
          "end_time",
          getLocaliser().getString("new_slot.labels.end_time"),
          FormItem.Companion.getTimeType(),
          true,
          0,
          new NamedGroupList(),
          -1,
          -1,
          NiceDateUtil.to24HrTime(now),
          new FormItemList(),
          config.isAlwaysShowEndTime() ? null : "repeat_day",
          CollectionsKt.listOf("Yes"),
          new JSONObject(),
          false
      );

      FormItem repeats = new FormItem(
          "repeat_month",
          getLocaliser().getString("new_slot.labels.repeats"),
          FormItem.Companion.getSelectType(),
          true,
          0,
          new NamedGroupList(freqGroups),
          -1,
          -1,
          "Never",
          null,
          null,
          null,
          null,
          false
      );

      JsonBuilder endDateOptions = new JsonBuilder();
      endDateOptions.putString("min_date", NiceDateUtil.toDayMonthYear(now.toLocalDate()));
      endDateOptions.putString("max_date", NiceDateUtil.toDayMonthYear(now.plusMonths(1).toLocalDate()));

      // Tied to repeat_month with the values "EveryDay" or "EveryWeek", the same choices for which
      // submitSlots reads end_date. Its picker spans one month from the default date.
      FormItem endDate = new FormItem(
          "end_date",
          getLocaliser().getString("new_slot.labels.end_date"),
          FormItem.Companion.getDateType(),
          true,
          0,
          new NamedGroupList(),
          -1,
          -1,
          NiceDateUtil.toYearMonthDate(now.toLocalDate()),
          new FormItemList(),
          "repeat_month",
          CollectionsKt.listOf("EveryDay", "EveryWeek"),
          endDateOptions.build(),
          false
      );

      List<FormItem> firstPart = CollectionsKt.listOf(slot, duration);
      // The order is start and duration, then the repeat-within-day choice unless the end time is
      // always shown, then end time, then repeat and end date only when multiple days are allowed.
      List<FormItem> secondPart = config.isAlwaysShowEndTime() ? CollectionsKt.listOf(endTime) :
          CollectionsKt.listOf(multipleDay, endTime);
      List<FormItem> thirdpart = config.isAllowMultipleDays() ? CollectionsKt.listOf(repeats, endDate) :
          CollectionsKt.<FormItem>emptyList();

      return new FormItemList(CollectionsKt.plus(CollectionsKt.plus(firstPart, secondPart), thirdpart));
    }
    else {
      Calendar date = Calendar.getInstance();
      date.getTimeInMillis();

      // In request mode the earliest start is five minutes from now or the start of minDate,
      // whichever is later; the picker allows one month from there.
      ZonedDateTime creationdate = ZonedDateTime.now()
          .plusMinutes(5);
      ZonedDateTime earliest = NiceDateUtil.laterOf(ZonedDateTime
          .of(minDate != null ? minDate.atStartOfDay() : null, ZoneId.systemDefault()), creationdate);

      List<? extends Number> hours = config.getSlots();
      List<NamedGroup> groups = new ArrayList<>(hours.size());

      for(Number hour: hours) {

        JsonBuilder builder = new JsonBuilder();
        builder.putString("id", String.valueOf(hour.intValue()));
        builder.putString("name", String.valueOf(hour.intValue()));
        JSONObject data = builder.build();
        NamedGroup group;

        group = new NamedGroup(data);
        groups.add(group);

      }

      JsonBuilder startOptions = new JsonBuilder();
      startOptions.putString("min_date", NiceDateUtil.toFullDateTime(earliest));
      startOptions.putString("max_date", NiceDateUtil.toFullDateTime(earliest.plusMonths(1)));
      startOptions.putBoolean("five_minute_interval", true);

      FormItem slot = new FormItem(
          "start_time",
          getLocaliser().getString("new_slot.labels.start_time"),
          FormItem.Companion.getTimeType(), true,
          0,
          new NamedGroupList(),
          -1,
          -1,
          NiceDateUtil.toFullDateTime(earliest),
          null,
          null,
          null,
          startOptions.build(),
          false
      );

      // Same duration choices as the other mode, defaulting to the first, so an empty
      // config.getSlots() fails here too.
      FormItem duration = new FormItem(
          "duration",
          getLocaliser().getString("new_slot.labels.duration"),
          FormItem.Companion.getSelectType(),
          true,
          0,
          new NamedGroupList(groups),
          -1,
          -1,
          CollectionsKt.first(groups).getId(),
          null,
          null,
          null,
          null,
          false);

      // Only start time and duration are asked for, the two values sendRequest reads.
      List<FormItem> items = CollectionsKt.listOf(slot, duration);

      return new FormItemList(items);
    }
  }

}
