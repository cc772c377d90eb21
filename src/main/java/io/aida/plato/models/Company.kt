/*
 * Builds a company model from a JSON object: text fields fall back to empty strings, and the
 * nested arrays are parsed into gallery, document, user and cover collections. The gallery items
 * are not taken as they stand; they are wrapped in a freshly built gallery object before parsing.
 * Building a company also changes the users it lists, because each parsed user gets this company
 * added to its companies collection. Companies sort by the first letter of their name and match
 * searches by a case-insensitive substring of the name.
 */
package io.aida.plato.models

import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

class Company(jsonObject: JSONObject) : JsonModel(jsonObject.toString()), Comparable<Company>, StringMatcher {
    val phone: String
    val about: String
    val email: String
    private val name: String
    private val web: String
    private val coverVideoUrl: String
    private val address: String
    val pages: Gallery
    val documents: ChoiceCollection
    val logoUrl: String?
    private val users: UserList
    val cover: StringList

    init {
        name = JsonParser.getStringOrDefault(jsonObject, "name", "")
        about = JsonParser.getStringOrDefault(jsonObject, "about", "")
        phone = JsonParser.getStringOrDefault(jsonObject, "phone", "")
        email = JsonParser.getStringOrDefault(jsonObject, "email", "")
        JsonParser.getString(jsonObject, "id")
        web = JsonParser.getStringOrDefault(jsonObject, "web", "")
        coverVideoUrl = JsonParser.getStringOrDefault(jsonObject, "cover_video_url", "")
        address = JsonParser.getStringOrDefault(jsonObject, "address", "")
        JsonParser.getDouble(jsonObject, "lat")
        JsonParser.getDouble(jsonObject, "lng")
        JsonParser.getDoubleOrDefault(jsonObject, "rating", 0.0)
        JsonParser.getInt(jsonObject, "rating_count", 0)

        // The wrapper gets a new random id each time a company is built, so two Company objects
        // made from the same JSON hold galleries with different ids.
        val json = JsonBuilder()
            .putString("id", UUID.randomUUID().toString())
            .putString("title", "products")
            .putArray("gallery_items", JsonParser.getArray(jsonObject, "gallery_items"))
            .build()
        pages = Gallery(json)
        documents = ChoiceCollection(JsonParser.getArray(jsonObject, "documents"))
        SponsorGroupList(JsonParser.getArray(jsonObject, "categories"))
        logoUrl = JsonParser.getString(jsonObject, "logo_url")
        users = UserList(JsonParser.getArray(jsonObject, "users"))
        cover = StringList(JsonParser.getArray(jsonObject, "cover"))

        // This loop has to run after users is assigned. Each user ends up holding a reference back
        // to this company, so building the same JSON twice adds two entries to every listed user's
        // companies.
        for (user in users) {
            user.companies.add(this)
        }

    }

    /**
     * Only the first character of the upper-cased name is compared, so "Acme" and "Apex" compare
     * as 0. "beta" sorts after "Acme" because 'B' is greater than 'A'.
     */
    override fun compareTo(another: Company): Int {
        val firstChar = name.uppercase(Locale.getDefault())[0]
        val secondChar = another.name.uppercase(Locale.getDefault())[0]
        return if (firstChar == secondChar) {
            0
        } else {
            if (firstChar < secondChar) -1 else 1
        }
    }

    /**
     * An empty needle matches every company. Otherwise both sides are lower-cased, so the needle
     * "ME" matches the name "Acme".
     */
    override fun matches(needle: String): Boolean {
        return if (!StringUtils.isNullOrEmpty(needle)) {
            name.lowercase(Locale.getDefault()).contains(needle.lowercase(Locale.getDefault()))
        } else true
    }

    fun getName(): String {
        return name
    }

    fun getWeb(): String {
        return web
    }

    fun getCoverVideoUrl(): String {
        return coverVideoUrl
    }

    fun getAddress(): String {
        return address
    }

    fun getUsers(): UserList {
        return users
    }
}
