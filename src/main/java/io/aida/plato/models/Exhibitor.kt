/*
 * Reads an exhibitor from JSON, with nested users, gallery, documents, categories and a company
 * object, and exposes the company's fields through pass-through getters. Search and sorting both
 * go by the company display name, and the category titles can be joined into one comma-separated
 * line.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.functional.CollectionFilter
import io.aida.plato.util.functional.FieldMapperBase
import io.aida.plato.util.functional.Reducer
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

@Suppress("unused")
class Exhibitor constructor(jsonObject : JSONObject) : JsonModel(jsonObject.toString()), Comparable<Exhibitor>, StringMatcher {
    /**
     * Both id and identity are required; a missing key throws here.
     */
    val id : String = JsonParser.getString(jsonObject, "id")!!
    val identity : String = JsonParser.getString(jsonObject, "identity")!!
    val hall : String? = JsonParser.getString(jsonObject, "hall")
    val stall : String? = JsonParser.getString(jsonObject, "stall")
    /**
     * The call-to-action fields default to empty, which hasCallToAction treats as absent.
     */
    val ctaText : String = JsonParser.getStringOrDefault(jsonObject, "cta_text", "")
    val ctaLink : String = JsonParser.getStringOrDefault(jsonObject, "cta_link", "")
    val users = UserList(JsonParser.getArray(jsonObject, "users"))
    val contactName : String = JsonParser.getStringOrDefault(jsonObject, "contact_name", "")
    val galleryItems = GalleryList(JsonParser.getArray(jsonObject, "gallery_items"))
    val documents = ChoiceCollection(JsonParser.getArray(jsonObject, "documents"))
    /**
     * A missing company becomes an empty object, so the company getters below read from an empty
     * Company rather than failing here.
     */
    val company = Company(JsonParser.getObjectOrDefault(jsonObject, "company", JSONObject()))
    val categories = ExhibitorCategoryList(JsonParser.getArray(jsonObject, "categories"))

    override fun matches(filter: String): Boolean  {
        // An empty filter matches everything; otherwise this is a case-insensitive substring test
        // on the display name, which must not be null.
        return (StringUtils.isEmpty(filter) || companyDisplayName!!.toLowerCase().contains(filter.toLowerCase()))
    }

    val categoryNames : String
        get() {
            // Titles map to strings, a null title to empty, and the joiner adds ", " only once the
            // accumulated text is non-empty, so "Food" then "Tech" gives "Food, Tech".
            return CollectionFilter.reduce(CollectionFilter.map(categories,
                    CategoryTitleMapper()),
                    CategoryJoiner(), "")
        }

    override fun compareTo(another: Exhibitor): Int {
        // Only the first letter is compared, case-insensitively, so "Acme" and "apex" rank equal;
        // the display name must be non-null and non-empty.
        val first = companyDisplayName!!.toUpperCase()[0]
        val second = another.companyDisplayName!!.toUpperCase()[0]
        return if (first == second) {
            0
        } else if (first < second) {
            -1
        } else {
            1
        }
    }

    val companyName : String?
        get() = this.company.about

    val companyWebsite : String?
        get() = this.company.getWeb()

    val companyPages : Gallery
        get() = this.company.pages

    val companyCover : StringList
        get() = this.company.cover

    val companyPhone : String?
        get() = this.company.phone

    val companyDocuments : ChoiceCollection
        get() = this.company.documents

    val companyEmail : String?
        get() = this.company.email

    val companyTagline : String?
        get() = this.company.logoUrl

    val companyDisplayName : String?
        get() = this.company.getName()

    // Shown and dialled as the phone number.
    val companyCategory : String?
        get() = this.company.phone

    // Shown and opened as the web link.
    val companyDescription : String?
        get() = this.company.getWeb()

    fun hasCallToAction(): Boolean {
        return ctaLink.isNotBlank() && ctaText.isNotBlank()
    }

    private class CategoryJoiner : Reducer<String, String>() {

        override fun reduce(input: String, reduced: String): String {
            return if (!StringUtils.isEmpty(reduced)) reduced + ", " + input else input
        }
    }

    private class CategoryTitleMapper : FieldMapperBase<ExhibitorCategory, String>() {

        override fun map(input: ExhibitorCategory): String {
            return input.title ?: ""
        }
    }

    val email : String?
        get() = this.company.email
}
