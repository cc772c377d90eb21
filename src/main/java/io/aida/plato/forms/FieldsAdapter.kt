/*
 * Builds every row in code when it is bound. shown() filters the shared FormItemList against the
 * current step and each item's dependency, and its result feeds getItemCount, getItemViewType and
 * onBindViewHolder alike. bind empties a row and refills it with a label and the input chosen by
 * createInput. Inputs write into their FormItem through listeners. Spinner, check box and switch
 * changes also post notifyDataSetChanged, so rows whose dependency now holds or fails appear or
 * vanish. selectedPosition is the one mutable field the date/time picker result relies on.
 */
package io.aida.plato.forms

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.base.ColorTheme
import io.aida.plato.base.ViewHolderBase
import io.aida.plato.repository2.LoadCallback
import io.aida.plato.util.DateTimePickerDialog
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray

/**
 * Edits a form: one row per shown FormItem (not of the hidden type, its dependency met and, after
 * setStep, on that step), with the item's label and an input that fits its type: a text field
 * (text, e-mail, phone, number, store code), a spinner (dropdown, select, radio), check boxes
 * (multi-select, checkbox), a switch (boolean, switch), a button opening the date/time picker
 * (date, time), a button asking the hosting form for a file (file: FormItemFlagHolder on the event
 * bus) or the device's location (location: FormItemHolder) or one text field per row of a list
 * (list; the value is a JSON array of strings).
 * A header shows its label only.
 * Every edit is written into the FormItem at once (setValue), so the caller reads the values from
 * its own FormItemList. A choice that changes another field's dependency re-draws the form.
 */
class FieldsAdapter(private val context: Context, private val fragmentManager: FragmentManager,
                    private val items: FormItemList, private val level: Level) :
    RecyclerView.Adapter<FieldsAdapter.FieldViewHolder>() {

    /**
     * The theme follows the adapter's level and styles each label and button right after it is
     * created.
     */
    private val themer = ColorTheme(context, level)
    /**
     * Companion holding the type constants that shown and createInput compare item.type against.
     */
    private val types = FormItem.Companion
    /**
     * null shows the items of every step; a number keeps only the items whose step() equals it.
     */
    private var step: Int? = null

    /** The row whose value is being picked (the date/time picker writes its result there). */
    private var selectedPosition = 0

    /**
     * Only stores the step and sends no notify, so rows already bound stay until the next data
     * change.
     */
    fun setStep(step: Int) {
        this.step = step
    }

    /**
     * selectedPosition is an index into shown(), not into the full FormItemList.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    /**
     * setPosition, setSortOrder, setMode, setStartIndex and setAdapterMode each store the same
     * selectedPosition and do nothing else.
     */
    fun setPosition(position: Int) = setSelectedPosition(position)

    fun setSortOrder(position: Int) = setSelectedPosition(position)

    fun setMode(position: Int) = setSelectedPosition(position)

    fun setStartIndex(position: Int) = setSelectedPosition(position)

    fun setAdapterMode(position: Int) = setSelectedPosition(position)

    /**
     * Evaluated anew on every call, so a value stored through setValue shows or hides dependent
     * items at the next count or bind. For example, with step 2, an item of step 1 is left out
     * even when its dependency holds. Hidden-type items are never rows, but matchesDependency
     * still receives them in the full list.
     */
    private fun shown(): List<FormItem> = items.filter { item ->
        item.type != types.hiddenType && item.matchesDependency(items) &&
            (step == null || item.step() == step)
    }

    override fun getItemCount(): Int = shown().size

    /**
     * The item's type is the view type, so the RecyclerView pools rows per field type; each row's
     * content is still rebuilt in bind.
     */
    override fun getItemViewType(position: Int): Int = shown()[position].type

    /**
     * viewType is not read: every row starts as an empty vertical LinearLayout that fills the
     * width, and bind adds its content.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // 8 dp converted to pixels for the device density, used on all four sides.
        val padding = ImageUtils.dpToPx(context, 8)
        row.setPadding(padding, padding, padding, padding)
        return FieldViewHolder(row)
    }

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        // position indexes the filtered list, the same one getItemCount counted.
        holder.bind(shown()[position], position)
    }

    inner class FieldViewHolder(private val row: LinearLayout) : ViewHolderBase(row) {

        fun bind(item: FormItem, position: Int) {
            // A recycled row still holds the previous item's views and listeners; removing them
            // first keeps an old listener from writing into a different item.
            row.removeAllViews()
            val label = TextView(context)
            // Required items get " *" after the label, e.g. "Name *".
            label.text = if (item.required) item.label + " *" else item.label
            row.addView(label)
            val input = createInput(item, position)
            // A type with no branch in createInput, such as a header, gives null and leaves the
            // row with its label alone.
            if (input != null) row.addView(input)
            themer.styleBackgroundTexts(listOf(label))
        }

        private fun createInput(item: FormItem, position: Int): View? {
            // Branches are tried in order and the first match wins; unknownType and JOB_STORE_LIST
            // both get the multi-line text field.
            return when (item.type) {
                types.textType, types.emailType, types.phoneType, types.numberType, types.unknownType -> textInput(item)
                types.dropdownType, types.selectType, types.radioType -> spinner(item)
                types.multiSelectType, types.checkboxType -> checkBoxes(item)
                types.booleanType, types.switchType -> switch(item)
                types.dateType, types.timeType -> pickerButton(item, position)
                types.typeList() -> textRows(item)
                FormItem.JOB_STORE_LIST -> textInput(item)
                types.fileType -> eventButton(item, io.aida.plato.activities.workforce.FormItemFlagHolder(item, true))
                types.locationType -> eventButton(item, io.aida.plato.activities.workforce.FormItemHolder(item))
                else -> null
            }
        }

        private fun textInput(item: FormItem): View {
            val edit = EditText(context)
            // The text is set before the watcher is added, so filling the field does not write the
            // value back.
            edit.setText(item.value)
            // Email, phone and number choose their keyboard; every other type gets multi-line
            // text.
            edit.inputType = when (item.type) {
                types.emailType -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                types.phoneType -> InputType.TYPE_CLASS_PHONE
                types.numberType -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            edit.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Each change stores the whole current text; a null Editable stores the empty
                    // string.
                    item.setValue(s?.toString() ?: "")
                }
            })
            return edit
        }

        private fun textRows(item: FormItem): View {
            val box = LinearLayout(context)
            box.orientation = LinearLayout.VERTICAL
            // An empty value parses as "[]", and an empty array still gets one blank field so
            // there is somewhere to type.
            val rows = JsonParser.parseArray(item.value.ifEmpty { "[]" })
            val values = (0 until rows.length()).map { rows.optString(it) }.toMutableList()
            if (values.isEmpty()) values.add("")
            values.forEachIndexed { index, text ->
                val edit = EditText(context)
                edit.setText(text)
                edit.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // values is shared by all fields of this row. Each edit replaces its own
                        // index and re-serialises the whole list: ["a","b"] with the second field
                        // changed to "c" becomes ["a","c"].
                        values[index] = s?.toString() ?: ""
                        item.setValue(JSONArray(values).toString())
                    }
                })
                box.addView(edit)
            }
            return box
        }

        private fun spinner(item: FormItem): View {
            val spinner = Spinner(context)
            val options = item.options
            // A null option name shows as an empty entry, so names and options keep the same
            // indexes.
            val names = options.map { it.name ?: "" }
            spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names)
            // The stored value is an option id; with no match the spinner stays on its first
            // entry.
            val selected = options.indexOfFirst { it.id == item.value }
            if (selected >= 0) spinner.setSelection(selected)
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                    val value = options[index].id ?: ""
                    // The spinner also reports its first selection after layout, and this guard
                    // skips the write and the redraw when the reported id is already stored. A
                    // stored value that matches no option therefore becomes the first option's id
                    // at that point.
                    if (value != item.value) {
                        item.setValue(value)
                        // Posted, so the redraw runs after this callback returns; the new value
                        // can change which items meet their dependency.
                        row.post { notifyDataSetChanged() }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
            return spinner
        }

        private fun checkBoxes(item: FormItem): View {
            val box = LinearLayout(context)
            box.orientation = LinearLayout.VERTICAL
            // The value is a comma-separated list of option ids. Spaces around ids and empty parts
            // are dropped, so "a, ,b" gives [a, b].
            val chosen = item.value.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()
            for (option in item.options) {
                val check = CheckBox(context)
                check.text = option.name
                // Set before the listener is attached, so restoring the state writes nothing.
                check.isChecked = chosen.contains(option.id)
                check.setOnCheckedChangeListener { _, checked ->
                    if (checked) chosen.add(option.id ?: "") else chosen.remove(option.id)
                    // chosen is shared by this row's boxes. Checking c after [a, b] stores
                    // "a,b,c", and then unchecking a stores "b,c".
                    item.setValue(chosen.joinToString(","))
                    row.post { notifyDataSetChanged() }
                }
                box.addView(check)
            }
            return box
        }

        private fun switch(item: FormItem): View {
            val switch = Switch(context)
            // Only "true", in any letter case, turns the switch on; an empty or any other value
            // leaves it off.
            switch.isChecked = item.value.toBoolean()
            switch.setOnCheckedChangeListener { _, checked ->
                item.setValue(checked.toString())
                row.post { notifyDataSetChanged() }
            }
            return switch
        }

        /**
         * A file (image, signature) or a location: the hosting form picks it on the event and sets
         * the value.
         */
        private fun eventButton(item: FormItem, event: Any): View {
            val button = Button(context)
            // Shows the stored value once there is one, otherwise the label.
            button.text = item.value.ifEmpty { item.label }
            themer.styleButtons(listOf(button))
            button.setOnClickListener {
                // Only posts the holder on the default EventBus. The button text changes only when
                // the row is bound again.
                de.greenrobot.event.EventBus.getDefault().post(event)
            }
            return button
        }

        private fun pickerButton(item: FormItem, position: Int): View {
            val button = Button(context)
            button.text = item.value
            themer.styleButtons(listOf(button))
            button.setOnClickListener {
                // Kept in the shared field because the result arrives later through the callback;
                // a setter called in between moves where the result goes.
                selectedPosition = position
                val picker = DateTimePickerDialog()
                val args = Bundle()
                args.putString("level", level.toJson())
                // Only the date type hides the time; the time type shows it.
                args.putBoolean("show_time", item.type != types.dateType)
                // An empty value is left out of the arguments.
                if (item.value.isNotEmpty()) args.putString("value", item.value)
                picker.arguments = args
                picker.setResultCallback(object : LoadCallback<String>() {
                    override fun onSuccess(value: String) {
                        // Filtered again when the result arrives. If the form has since lost rows
                        // and the index is out of range, the result is dropped.
                        val shown = shown()
                        if (selectedPosition < shown.size) {
                            shown[selectedPosition].setValue(value)
                            // Redraws just this row, so its button shows the picked value.
                            notifyItemChanged(selectedPosition)
                        }
                    }

                    override fun onFailure(errors: List<String>?) {}
                })
                picker.show(fragmentManager, "date_time_picker")
            }
            return button
        }
    }
}
