/*
 * Builds one attendee ticket from a JSON object, reading every field once in the init block, and
 * turns those fields into display strings for search, export and profile screens. matchesSearch
 * checks the full name and then every ticket code from getAllCodes. buildFieldMap puts in fixed
 * entries first and then one entry per profile field, and each of those values is resolved by
 * getFieldValue against the user's additional fields. The head-count helpers read the adults and
 * kids counts, and two of them add one for the ticket holder.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.functional.CollectionFilter
import io.aida.plato.util.functional.Predicate
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class AttendeeTicket(jsonObject : JSONObject) : JsonModel(jsonObject.toString()){
    val id : String
    val code: String
    val user : User
    val ticketType : Reference
    val firstName : String
    private val lastName : String
    private val email : String

    private val phone:String
    private val externalId:String
    private val adults : Int?
    private val kids : Int?
    private val alternateCodes: JSONArray
    val time: Double?

    init {
        // If JsonParser.getString yields null for code or id, the !! throws and construction
        // fails; the other fields fall back to defaults.
        code  = JsonParser.getString(jsonObject, "code")!!
        id  = JsonParser.getString(jsonObject, "id")!!
        // user and ticketType are built from an empty JSONObject when their keys are absent, so
        // later calls such as user.company and ticketType.name always have an object to read.
        user = User(JsonParser.getObjectOrDefault(jsonObject, "user", JSONObject()))
        ticketType = Reference(JsonParser.getObjectOrDefault(jsonObject, "ticket_type", JSONObject()))
        firstName = JsonParser.getStringOrDefault(jsonObject, "first_name", "")
        lastName = JsonParser.getStringOrDefault(jsonObject, "last_name", "")
        email = JsonParser.getStringOrDefault(jsonObject, "email", "")
        phone = JsonParser.getStringOrDefault(jsonObject, "phone", "")
        externalId = JsonParser.getStringOrDefault(jsonObject, "external_id", "")
        // Both counts default to 0, which the later !! in getAdultsPlusOne and getTotalCount
        // depend on.
        adults = JsonParser.getInt(jsonObject, "adults", 0)
        kids = JsonParser.getInt(jsonObject, "kids", 0)
        JsonParser.getObjectOrDefault(jsonObject, "additional_fields", JSONObject())
        // Read back by getAllCodes, which puts these codes ahead of the primary code.
        alternateCodes = JsonParser.getArray(jsonObject, "alternate_codes")
        time = JsonParser.getDouble(jsonObject, "time")
    }



    /**
     * Lowercases both sides on each call, so matching ignores case even when the key passed in is
     * not lowercased.
     */
    class AttendeeSearchFilter(private val searchText : String) : Predicate<String>() {
        @Override
        override fun test(input: String): Boolean {
            return input.toLowerCase().contains(searchText.toLowerCase())
        }
    }

    fun getUserField(id : String) : String{
       return JsonParser.getStringOrDefault(user.getAdditionalFields(), id, "")
    }

    /**
     * An empty searchText matches every ticket, because any string contains the empty string. For
     * example, "smi" matches the full name "John Smith" before any code is checked.
     */
    fun matchesSearch(searchText : String) : Boolean {
        val searchKey = searchText.toLowerCase()
        if(getFullName().toLowerCase().contains(searchKey)){
            return true
        }

        val searchedAlternateCodes = CollectionFilter.filter(getAllCodes(), AttendeeSearchFilter(searchKey))
        if(searchedAlternateCodes.isNotEmpty()){
            return true
        }

        return false
    }

    /**
     * Each call returns a new map. Profile fields are written last, so one whose name equals a
     * fixed key such as "Email" replaces that fixed value.
     */
    fun buildFieldMap(additionalUserFields: ProfileFieldList) : MutableMap<String, String> {
        val fields : MutableMap<String, String> = mutableMapOf()
        fields["First Name"] = firstName
        fields["Last Name"] = lastName
        fields["Full Name"] = getFullName()
        fields["Designation"] = user.designation
        fields["Company"] = user.company
        fields["Ticket Type"] = ticketType.name
        fields["Ticket Code"] = code
        fields["Email"] = email
        fields["Phone"] = phone
        fields["id"] = id
        fields["user_id"] = user.id
        fields["first_name"] = firstName
        fields["last_name"] = lastName
        fields["phone"] = phone
        fields["email"] = email
        fields["external_id"] = externalId
        fields["company"] = user.company
        fields["designation"] = user.designation

        for( additionalUserField in additionalUserFields){
            fields[additionalUserField.name] = getFieldValue(additionalUserField)
        }

        return fields
    }

    /**
     * For data type two, the stored value is a comma list of option ids, and the result is the
     * colours of the selected options in option order. For example, stored "a,c" with options a
     * red, b blue and c green gives "red,green". Data type one hands display lookup to the option
     * list, and any other type returns the raw stored string. The !! on the field id throws when
     * the id is null.
     */
    fun getFieldValue(additionalUserField: ProfileField) : String {
        val fieldValue = JsonParser.getStringOrDefault(user.getAdditionalFields(), additionalUserField.id!!, "")
        var value = ""
        if(additionalUserField.isDataTypeTwo) {
            // dropLastWhile strips trailing empty pieces, so "a,c," splits to [a, c].
            val selectedOptionsString = fieldValue.split(",").dropLastWhile { it.isEmpty() }
            for (i in 0..additionalUserField.getAdditionalUserFieldOptions().size - 1) {
                if (selectedOptionsString.contains(additionalUserField.getAdditionalUserFieldOptions().get(i).id)) {
                    if (StringUtils.isEmpty(value)) {
                        value = additionalUserField.getAdditionalUserFieldOptions().get(i).color
                    } else {
                        value = value + "," + additionalUserField.getAdditionalUserFieldOptions()
                            .get(i).color
                    }
                }
            }
        }else if(additionalUserField.isDataTypeOne){
            return additionalUserField.additionalUserFieldOptions.findDisplayValue(fieldValue)
        }else{
            value = fieldValue
        }

       return value
    }

    /**
     * Checks the flags in the order written and returns the first match, or "N/A" when no flag is
     * set.
     */
    fun getProfileValue(field : RegistrationField ) : String {
       return when {
            field.isFirstName -> {
                firstName
            }
            field.isLastName -> {
                lastName
            }
            field.isPhone -> {
                phone
            }
            field.isEmail -> {
                email
            }
            field.isExternalId -> {
                externalId
            }
            field.isDesignation -> {
                user.designation
            }
            field.isCompany -> {
               user.company
            }
            else -> "N/A"
        }
    }

    /**
     * With adults absent, this gives "1", which counts the ticket holder only.
     */
    fun getAdultsPlusOne() : String{
        return (adults!! + 1).toString()
    }

    fun getKidsCount() : String {
        return kids.toString()
    }

    /**
     * Counts the ticket holder as well as the guests, so 2 adults and 1 kid give "4".
     */
    fun getTotalCount() :  String{
        val sum = (adults!! + kids!! + 1)
        return sum.toString()
    }

    /**
     * The space is added only when lastName is non-empty. trim removes control characters and
     * spaces at both ends, so an empty first name with "Smith" gives "Smith".
     */
    fun getFullName() : String{
        var value = firstName
        if(StringUtils.isNotEmpty(lastName)){
            value  += " "
            value += lastName
        }
        return value.trim { it <= ' ' }
    }

    /**
     * Returns a new list on each call, with the alternate codes in array order and the primary
     * code last. An entry that yields null makes the !! throw.
     */
    fun getAllCodes(): MutableList<String> {
        val codes : MutableList<String> = mutableListOf()
        for(i in 0..alternateCodes.length() - 1){
            codes.add(JsonParser.getString(alternateCodes, i)!!)
        }
        codes.add(code)
        return codes
    }

}
