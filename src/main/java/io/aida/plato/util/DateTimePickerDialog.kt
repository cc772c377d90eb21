/*
 * A dialog that lets the user pick a day, and optionally an hour and minute, within a range, and
 * reports the choice as a formatted string to a LoadCallback. onCreate reads the level, range,
 * initial value and mode flags from the arguments. onCreateView then runs initPickers, bindButtons
 * and applyColors in that order, because the last two use the views found by initPickers. The day
 * picker holds an offset in days from minDate, and the OK button turns that offset, the hour and
 * the minute back into a date-time. setResultCallback must be called before OK for a result to be
 * delivered.
 */
package io.aida.plato.util

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.base.ColorTheme
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.json.JsonParser as JsonHelper
import io.sentry.Sentry
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import org.threeten.bp.temporal.ChronoUnit
import java.util.Locale

class DateTimePickerDialog : DialogFragment(){

    private lateinit var level: Level
    /**
     * Defaults to five years before now unless the min_date argument overrides it; maxDate
     * likewise defaults to five years after now.
     */
    private lateinit var minDate: ZonedDateTime
    private var value: ZonedDateTime = ZonedDateTime.now()
    private lateinit var maxDate: ZonedDateTime

    private var savedViews: HashMap<*, *>? = null
    private var containerView: View? = null

    private var datePicker: NumberPicker? = null
    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    private var okButton: Button? = null
    private var cancelButton: Button? = null

    private var resultCallback: LoadCallback<String>? = null
    /**
     * When true, the minute picker holds an index from 0 to 11, one for each five-minute step.
     */
    private var fiveMinuteInterval = false

    private val dateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH)

    private var showTime = true

    /**
     * The wheel color is set through reflection on a private NumberPicker field. Any failure is
     * reported to Sentry, and the EditText recoloring below still runs.
     */
    fun setPickerTextColor(picker: NumberPicker?, color: Int) {
        if (picker != null) {

            // Reflection on the picker's private field to recolor the selector wheel
            try {
                val wheelpaint = picker.javaClass.getDeclaredField("mSelectorWheelPaint")
                wheelpaint.isAccessible = true
                val paint = wheelpaint.get(picker) as Paint
                paint.color = color
            } catch (e: NoSuchFieldException) {
                Sentry.capture(e)
            } catch (e: IllegalAccessException) {
                Sentry.capture(e)
            } catch (e: IllegalArgumentException) {
                Sentry.capture(e)
            }

            // recolor the text of the picker's input field
            val child_count = picker.childCount
            for (i in 0 until child_count) {
                val child = picker.getChildAt(i)
                if (child is EditText) {
                    child.setTextColor(color)
                }
            }

            // Forces a redraw so the wheel is painted with the changed paint color.
            picker.invalidate()
        }
    }

    fun setResultCallback(callback: LoadCallback<String>?){
        resultCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The level argument is required: it is JSON text that the level factory turns into a
        // Level, and without it creation fails.
        val levelSt = arguments?.getString("level")
        if(levelSt != null) {
            level = Level.factory.fromJson(JsonHelper.parseObject(levelSt))
        } else{
            throw RuntimeException("Level should not be null")
        }

        // This has to be read before any parseDate call, because the parse format depends on
        // showTime.
        showTime = arguments?.getBoolean("show_time", true) ?: true
        val now = LocalDateTime.now()
        minDate = ZonedDateTime.of(now, ZoneId.systemDefault()).minusYears(5L)
        maxDate = ZonedDateTime.of(now, ZoneId.systemDefault()).plusYears(5L)

        arguments?.getString("min_date")?.let { minDate = parseDate(it) }
        arguments?.getString("max_date")?.let { maxDate = parseDate(it) }

        arguments?.getString("value")?.let { value = parseDate(it) }

        // getBoolean returns false when the key is absent, so this only keeps its default when
        // there are no arguments at all.
        arguments?.getBoolean("five_minute_interval")?.let{ fiveMinuteInterval = it}

        // value is kept if it lies strictly between the bounds or falls on the same calendar day
        // as either bound. For example, a value at 08:00 on minDate's day is kept even when
        // minDate is 10:00. Anything else is reset to minDate.
        val inMinRange = (value.year == minDate.year && value.dayOfYear == minDate.dayOfYear)

        val inRange = value.isAfter(minDate) && value.isBefore(maxDate)

        val inMaxRange = (value.year == maxDate.year && value.dayOfYear == maxDate.dayOfYear)

        if(!inMinRange && !inRange && !inMaxRange){
            value = minDate
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.date_time, container)
        initPickers(rootView)
        bindButtons(rootView)
        applyColors(rootView)
        return rootView
    }

    fun clearSavedViews() { savedViews?.clear() }

    override fun onDestroyView() {
        super.onDestroyView()
        clearSavedViews()
    }

    private fun applyColors(rootView: View){
        val context = requireActivity()
        val colorTheme = ColorTheme(context, level)
        // containerView is found by id in initPickers and must exist in the layout.
        colorTheme.applyPrimaryCard(containerView!!)
        setPickerTextColor(datePicker, colorTheme.linkColor())
        setPickerTextColor(hourPicker, colorTheme.linkColor())
        setPickerTextColor(minutePicker, colorTheme.linkColor())
        colorTheme.applyPrimaryCard(okButton!!)
        colorTheme.applyPrimaryCard(cancelButton!!)
        okButton?.setTextColor(colorTheme.linkColor())
        cancelButton?.setTextColor(colorTheme.linkColor())
    }

    private fun bindButtons(rootView: View){
        okButton?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {

                // In five-minute mode the picker index is scaled, so index 7 gives minute 35.
                var minute = minutePicker!!.getValue()
                if(fiveMinuteInterval) minute *= 5

                var result: ZonedDateTime? = null
                if(datePicker != null) {
                    // The offset is added to minDate, and only the resulting calendar date is
                    // combined with the picked hour and minute in the system zone.
                    val date = minDate.plusDays(datePicker!!.value.toLong())
                    // The hour is read even when the time pickers are hidden; in date-only mode
                    // the formatter leaves the time out.
                    result = LocalDateTime.of(date.year, date.month, date.dayOfMonth, hourPicker?.value!!, minute)
                            .atZone(ZoneId.systemDefault())
                }

                resultCallback?.onSuccess(currentFormatter().format(result))
                dismiss()
            }
        })

        cancelButton?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    private fun initPickers(rootView: View?){
        containerView = rootView?.findViewById(com.karumi.dexter.R.id.container)
        datePicker = rootView?.findViewById(R.id.date)
        hourPicker = rootView?.findViewById(R.id.hours)
        minutePicker = rootView?.findViewById(R.id.minutes)
        okButton = rootView?.findViewById(R.id.ok)
        cancelButton = rootView?.findViewById(R.id.cancel)

        val unit = ChronoUnit.DAYS

        // Counts complete days between the bounds, and this count becomes the last index of the
        // day picker.
        val days = unit.between(minDate, maxDate).toInt()

        datePicker?.minValue = 0
        datePicker?.maxValue = days

        // One label per index: the medium localized form of minDate plus that many days. This
        // gives days + 1 labels, matching the picker's range.
        val dateValues = (0..days).map { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(minDate.plusDays(it.toLong()))
        }

        datePicker?.displayedValues = dateValues.toTypedArray()

        // Wrapping is off, so scrolling stops at the first and last day instead of jumping from
        // one end to the other.
        datePicker?.wrapSelectorWheel = false
        // Calendar days are counted, so the time of day of minDate and value does not shift the
        // entry.
        datePicker?.value = unit.between(minDate.toLocalDate(), value.toLocalDate()).toInt()

        hourPicker?.minValue = 0
        hourPicker?.maxValue = 23
        hourPicker?.value = value.hour


        if(!fiveMinuteInterval) {
            minutePicker?.minValue = 0
            minutePicker?.maxValue = 59

            minutePicker?.value = value.minute
        } else {
            minutePicker?.minValue = 0
            minutePicker?.maxValue = 11
            // The labels are "00", "05" through "55", each zero-padded to two digits.
            val minutes = Array(12){""}
            (0..11).forEach {
                var minute = (it * 5).toString()
                if (minute.length < 2) minute = "0" + minute
                minutes[it] = minute
            }

            minutePicker?.displayedValues = minutes
            // The division rounds down, so 37 minutes selects index 7 and comes back as 35 when OK
            // is pressed.
            minutePicker?.value = value.minute/5

        }

        if(!showTime) {
            // In date-only mode only the day picker stays visible.
            hourPicker?.visibility = View.GONE
            minutePicker?.visibility = View.GONE
        }
    }

    private fun currentFormatter(): DateTimeFormatter{
        return if(showTime) dateTimeFormatter else dateFormatter
    }

    /**
     * Reads an ISO offset date-time when time is shown. Otherwise it reads dd/MM/yyyy through
     * DateUtils and places it at the start of that day in the system zone.
     */
    private fun parseDate(value: String): ZonedDateTime {
        return if(showTime)
            ZonedDateTime.parse(value, currentFormatter())
        else
            DateUtils.parseDayMonthYear(value).atStartOfDay().atZone(ZoneId.systemDefault())
    }

}
