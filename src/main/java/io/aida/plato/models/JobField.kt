/*
 * Describes one configurable job form field parsed from JSON: its id, label, numeric data type
 * code, flags, option list, numeric range, dependencies on other fields and an optional linked
 * profile field. resolveValue turns a stored raw value into display text, and the data type code
 * picks how: a single option id, a comma-separated list of option ids, a list of profile field
 * option ids, or the raw value as it is. The alias methods at the end give the form the same data
 * under other names. containsState and containsTransition match stages and transitions by id.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class JobField(json: JSONObject) : JsonModel(json.toString()) {
    private val transitions: StateTransitionList
    val id: String
    val name: String
    @get:JvmName("positionValue")
    val position: Int
    private val dataType: Int
    private val mandatory: Boolean
    private val visibleToWorker: Boolean
    private val visibleToCustomer: Boolean
    val additionalFieldOptions: NamedGroupList
    /**
     * Only the first dependency is read, and it is cast to DependentField. With no dependencies
     * the list is a new empty one.
     */
    val dependencyValues: List<String>
        get() = if (hasDependencies()) (dependencies[0] as DependentField).values else ArrayList()

    /**
     * This names the parent field's value key, for example "additional_fields.7" when the first
     * dependency depends on field 7. It is null when there are no dependencies, and the !! throws
     * if the first dependency has no parent field id.
     */
    val additionalFieldKey: String?
        get() = if (hasDependencies()) {
            val fieldId = (dependencies[0]).dependentOnFieldId!!
            "additional_fields.$fieldId"
        } else null

    val userField: ProfileField?
    private val states: JobStageList

    val dataType2: Int
        get() = dataType

    /**
     * An id of "42" gives "additional_fields.42", the same key format that additionalFieldKey
     * builds for the parent field.
     */
    val fieldKey: String
        get() = "additional_fields.$id"

    private val config: LongRange
    private val dependencies: DependentFieldList

    init {
        // The !! throws NullPointerException if no id is read, so a field cannot be built without
        // one.
        id = JsonParser.getString(json, "id")!!
        name = JsonParser.getStringOrDefault(json, "name", "")
        position = JsonParser.getInt(json, "position", 0)
        dataType = JsonParser.getInt(json, "data_type", 0)
        mandatory = JsonParser.getBoolean(json, "mandatory", false)
        // The visibility flags default to true when their keys are missing, while mandatory
        // defaults to false.
        visibleToWorker = JsonParser.getBoolean(json, "visible_to_worker", true)
        visibleToCustomer = JsonParser.getBoolean(json, "visible_to_customer", true)
        transitions = StateTransitionList(JsonParser.getArray(json, "job_transitions"))
        states = JobStageList(JsonParser.getArray(json, "job_states"))
        additionalFieldOptions = NamedGroupList(JsonParser.getArray(json, "additional_job_field_options"))
        // A missing config object falls back to an empty one. configMin and configMax read from
        // the range built here.
        config = LongRange(JsonParser.getObjectOrDefault(json, "config", JSONObject()))
        dependencies = DependentFieldList(JsonParser.getArray(json, "dependencies"))
        // userField stays null unless the JSON carries an additional_user_field object. Data type
        // 6 relies on it in resolveValue.
        userField = if (JsonParser.getObject(json, "additional_user_field") == null) {
            null
        } else ProfileField(JsonParser.getObject(json, "additional_user_field")!!)
    }

    fun hasDependencies(): Boolean {
        return dependencies.isNotEmpty()
    }

    /**
     * Stages are compared by id rather than by object equality, so a separately parsed copy of a
     * stage still counts as contained.
     */
    fun containsState(state: JobStage): Boolean {
        for (jobState in states) {
            if (jobState.id == state.id) {
                return true
            }
        }
        return false
    }

    fun containsTransition(jobTransition: StateTransition): Boolean {
        for (transition in transitions) {
            if (transition.id == jobTransition.id) {
                return true
            }
        }
        return false
    }

    fun resolveValue(value: String): String? {
        var out = ""
        when {
            // These codes, and any code not listed (through else), show the stored value
            // unchanged.
            isDataType0 || isDataType3 || isDataType4 || isDataType5 || isDataType7 || isDataType8 || isDataType9 || isDataType10 -> return value
            // Type 1 stores one option id. The result is that option's name, or "" when no option
            // has that id.
            isDataType1 -> {
                for (option in additionalFieldOptions) {
                    if (option.id == value) {
                        return option.name
                    }
                }
                return ""
            }
            isDataType2 -> {
                // dropLastWhile removes only trailing empty pieces, so "1,2," becomes [1, 2]. An
                // empty piece in the middle stays, but it matches no option id.
                val ids = value
                    .split(",")
                    .dropLastWhile { it.isEmpty() }

                // The outer loop follows the order of the ids in the value, not the option order.
                // With options 1→Red and 3→Blue, the value "3,1" gives "Blue, Red", and a repeated
                // id repeats its name.
                for (id in ids) {
                    for (option in additionalFieldOptions) {
                        if (option.id == id) {
                            out += if (StringUtils.isNullOrEmpty(out)) {
                                option.name!!
                            } else {
                                ", " + option.name
                            }
                        }
                    }
                }
                return out
            }
            isDataType6 -> {
                // Type 6 looks the ids up in the linked profile field's options, using the same
                // comma join as type 2. When userField is null, apply is skipped and "" is
                // returned.
                userField?.apply {
                    val ids = value
                        .split(",")
                        .dropLastWhile { it.isEmpty() }

                    for (id in ids) {
                        for (option in this.additionalUserFieldOptions) {
                            if (option.id == id) {
                                out += if (StringUtils.isNullOrEmpty(out)) {
                                    option.name!!
                                } else {
                                    ", " + option.name
                                }
                            }
                        }
                    }
                }
                return out
            }
            else -> return value
        }
    }

    val isDataType0: Boolean
        get() = dataType == 0
    val isDataType1: Boolean
        get() = dataType == 1

    val isDataType2: Boolean
        get() = dataType == 2
    val isDataType3: Boolean
        get() = dataType == 3

    val isDataType4: Boolean
        get() = dataType == 4
    val isDataType5: Boolean
        get() = dataType == 5

    val isDataType6: Boolean
        get() = dataType == 6
    val isDataType7: Boolean
        get() = dataType == 7

    val isDataType8: Boolean
        get() = dataType == 8
    val isDataType9: Boolean
        get() = dataType == 9

    val isDataType10: Boolean
        get() = dataType == 10

    val isVisibleToCustomer: Boolean
        get() = visibleToCustomer

    val isVisibleToWorker: Boolean
        get() = visibleToWorker

    val isMandatory: Boolean
        get() = mandatory

    val configMax: Long
        get() = config.max
    val configMin: Long
        get() = config.min
    val position2: Int
        get() = position

    // The names the job form reads a field under: its value key, label, data type, range, options,
    // the parent field it depends on and the parent values that show it.
    fun fieldId(): String = fieldKey
    fun label(): String = name
    fun fieldType(): Int = dataType
    fun isRequired(): Boolean = mandatory
    fun minValue(): Long = config.min
    fun maxValue(): Long = config.max
    fun options(): NamedGroupList = additionalFieldOptions
    fun format(): String? = additionalFieldKey
    fun formatOptions(): List<String> = dependencyValues

    /** A data type 6 field offers the options of a user profile field (see resolveValue). */
    fun isStoreList(): Boolean = isDataType6
    fun optionSource(): ProfileField? = userField
}
