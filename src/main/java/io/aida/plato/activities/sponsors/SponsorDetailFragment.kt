/*
 * Shows the detail screen for one sponsor. onCreate parses the JSON string in the "sponsor"
 * argument into a WorkExperience and loads the current organisation's config. initViews then binds
 * the view fields, refresh applies theme colours and tinted icons, initViews2 fills the views from
 * the sponsor, and initData makes the phone, email and web cards open dial, mail and browser
 * intents. All these fields are lateinit, so sponsor and config must be set in onCreate and the
 * view fields must be bound in initViews before the other hooks touch them, or they throw
 * UninitializedPropertyAccessException.
 */
package io.aida.plato.activities.sponsors

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.base.StarterFragment
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.PlatoApp
import io.aida.plato.models.WorkExperience
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import java.util.Arrays

class SponsorDetailFragment : StarterFragment() {
    private lateinit var sponsor:WorkExperience
    private lateinit var title:TextView
    private lateinit var card:View
    private lateinit var coverImage: CoverImageView
    private lateinit var logoImage:ImageView
    private lateinit var emailCard:View
    private lateinit var email:TextView
    private lateinit var emailIcon:ImageView
    private lateinit var emailLabel:TextView
    private lateinit var cardSeparatorEmail: View
    private lateinit var webCard:View
    private lateinit var web:TextView
    private lateinit var webIcon:ImageView
    private lateinit var webLabel:TextView
    private lateinit var cardSeparatorWeb: View
    private lateinit var phoneCard: View
    private lateinit var phone:TextView
    private lateinit var phoneIcon:ImageView
    private lateinit var phoneLabel:TextView
    private lateinit var cardSeparatorPhone: View
    private lateinit var aboutCard:View
    private lateinit var aboutLabel:TextView
    private lateinit var about:TextView
    private lateinit var cardSeparatorAbout: View
    private lateinit var list:RecyclerView
    private lateinit var config: PlatoApp

    private var viewCache: HashMap<*, *>? = null
    override fun getLayoutResId(): Int =
        R.layout.sponsor

    /**
     * Copies the sponsor's data into the bound views. Optional sections are only ever hidden here,
     * never set back to VISIBLE, so a card stays shown only if the layout shows it by default and
     * the sponsor has a value for it.
     */
    private fun updateViews() {
        title.text = sponsor.name
        // The cover appears only when there is at least one URL. For example, a sponsor with an
        // empty cover URL list gets a GONE cover image and no setCover call.
        if (sponsor.cover.urls.size > 0) {
            coverImage.visibility = View.VISIBLE
            coverImage.setCover(sponsor.cover)
        } else {
            coverImage.visibility = View.GONE
        }
        // A sponsor without a logo gets the organisation's store placeholder image, so the logo
        // slot is never left empty.
        if (StringUtils.hasText(sponsor.logo)) {
            Picasso.get().load(sponsor.logo).into(logoImage)
        } else {
            Picasso.get().load(config.storeConfig.placeholder).into(logoImage)
        }
        // The about card is kept when hasText is true, while the email, phone and web cards are
        // dropped when isBlank is true.
        if (StringUtils.hasText(sponsor.about)) {
            about.text = sponsor.about
        } else {
            aboutCard.visibility = View.GONE
        }
        if (StringUtils.isBlank(sponsor.email)) {
            emailCard.visibility = View.GONE
        } else {
            email.text = sponsor.email
        }
        if (StringUtils.isBlank(sponsor.phone)) {
            phoneCard.visibility = View.GONE
        } else {
            phone.text = sponsor.phone
        }
        if (StringUtils.isBlank(sponsor.website)) {
            webCard.visibility = View.GONE
        } else {
            web.text = sponsor.website
        }

        // Labels are translated even for cards hidden above, so they are correct if such a card is
        // visible.
        aboutLabel.text = localiser.translate("global.labels.about")
        emailLabel.text = localiser.translate("global.labels.email")
        phoneLabel.text = localiser.translate("global.labels.phone")
        webLabel.text = localiser.translate("global.labels.web")
    }

    /**
     * Fills the views with sponsor data and then calls fadeOutProgress once that content is set.
     */
    override fun initViews2() {
        updateViews()
        fadeOutProgress()
    }

    override fun onContentShown() {

    }

    /**
     * Each listener reads sponsor at click time. A listener only matters while its card is
     * visible, which updateViews allows only when that field has a value.
     */
    override fun initData() {
        phoneCard.setOnClickListener { _ ->
            val uri = Uri.parse("tel:" + sponsor.phone)
            val intent = Intent(Intent.ACTION_DIAL, uri)
            requireActivity().startActivity(intent)
        }

        emailCard.setOnClickListener { _ ->
            val intent = Intent(Intent.ACTION_SEND)
            intent.data = Uri.parse("mailto:" + sponsor.email)
            intent.type = "message/rfc822"
            IntentBuilder(intent)
                .putStringArray(Intent.EXTRA_EMAIL, arrayOf(sponsor.email))
                .putString(Intent.EXTRA_SUBJECT, "")
                .putString(Intent.EXTRA_TEXT, "").build()
            requireActivity().startActivity(intent)
        }

        webCard.setOnClickListener { _ ->
            val url = sponsor.website
            val sponsorUrl: String
            if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                sponsorUrl = url
            } else {
                sponsorUrl = "http://" + sponsor.website
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(sponsorUrl))
            startActivity(browserIntent)
        }

    }

    /**
     * Looks every view up through requireView, so this must run after the fragment's view exists.
     * The RecyclerView is hidden at once and is not filled anywhere in this class.
     */
    override fun initViews() {
        card = requireView().findViewById(R.id.card)
        title = requireView().findViewById(R.id.title)
        coverImage = requireView().findViewById(R.id.cover_image)
        logoImage = requireView().findViewById(R.id.logo_image)
        emailCard = requireView().findViewById(R.id.email_card)
        email = requireView().findViewById(R.id.email)
        emailLabel = requireView().findViewById(R.id.email_label)
        webCard = requireView().findViewById(R.id.web_card)
        web = requireView().findViewById(R.id.web)
        webLabel = requireView().findViewById(R.id.web_label)
        phoneCard = requireView().findViewById(R.id.phone_card)
        phone = requireView().findViewById(R.id.phone)
        phoneLabel = requireView().findViewById(R.id.phone_label)
        aboutCard = requireView().findViewById(R.id.about_card)
        aboutLabel = requireView().findViewById(R.id.about_label)
        about = requireView().findViewById(R.id.about)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        emailIcon = requireView().findViewById(R.id.email_icon)
        webIcon = requireView().findViewById(R.id.web_icon)
        list = requireView().findViewById(R.id.list)
        list.visibility = View.GONE
        cardSeparatorWeb = requireView().findViewById(R.id.card_separator_web)
        cardSeparatorEmail = requireView().findViewById(R.id.card_separator_email)
        cardSeparatorPhone = requireView().findViewById(R.id.card_separator_phone)
        cardSeparatorAbout = requireView().findViewById(R.id.card_separator_about)
    }

    /**
     * Re-applies theme styling: the gradient background, card text colours, accent-coloured labels
     * and icons, and link-coloured separators.
     */
    override fun refresh() {
        themer.styleGradientCard(requireView())
        themer.styleCardAll(card, Arrays.asList(title), ArrayList())
        themer.styleCardAll(emailCard, Arrays.asList(email), ArrayList())
        themer.styleCardAll(phoneCard, Arrays.asList(phone),ArrayList())
        themer.styleCardAll(aboutCard, Arrays.asList<TextView>(aboutLabel, about),ArrayList())
        themer.styleCardAll(webCard, Arrays.asList(web),ArrayList())

        emailLabel.setTextColor(themer.accentColor())
        webLabel.setTextColor(themer.accentColor())
        phoneLabel.setTextColor(themer.accentColor())

        // Each icon is drawn from a black drawable tinted with the accent colour, so the icons
        // follow the theme.
        phoneIcon.setImageBitmap(ImageUtils.tint(requireActivity(),
            R.drawable.phone_black_filled, themer.accentColor()))
        emailIcon.setImageBitmap(ImageUtils.tint(requireActivity(),
            R.drawable.email_black_filled,themer.accentColor()))
        webIcon.setImageBitmap(ImageUtils.tint(requireActivity(),
            R.drawable.open_web_black_filled,themer.accentColor()))

        cardSeparatorWeb.setBackgroundColor(themer.linkColor())
        cardSeparatorPhone.setBackgroundColor(themer.linkColor())
        cardSeparatorAbout.setBackgroundColor(themer.linkColor())
        cardSeparatorEmail.setBackgroundColor(themer.linkColor())
    }

    override fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Requires arguments with a "sponsor" JSON string. A missing bundle or key fails at the !!
     * with a NullPointerException before any view work happens.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val args = arguments
        val sponsorJson = args!!.getString("sponsor")
        val json = JsonParser.parseObject(sponsorJson!!)
        this.sponsor = WorkExperience(json)
        // The organisation is looked up for this fragment's level. Its storeConfig.placeholder
        // supplies the fallback logo in updateViews.
        this.config =
            OrganisationRepository(requireActivity(), level).getCurrentOrganisation()
    }

    /**
     * Calls clearCache after the base class has torn down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
