/*
 * Shows one exhibitor's details in a fragment. onCreate parses the exhibitor from a JSON argument
 * and loads the current organisation. initViews looks up the views by id, and showExhibitor fills
 * them, hiding cards whose field is empty. initData attaches tap actions for dialing, email and
 * opening a link, and refresh applies theme colours, tinted icons and localised labels. Every view
 * field is nullable and read with !!, so any method touching views needs initViews to have run on
 * the created view first, while exhibitor and feature are set once in onCreate and read by all
 * later steps.
 */
package io.aida.plato.exhibitor

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.ChoiceCollection
import io.aida.plato.models.Exhibitor
import io.aida.plato.models.Gallery
import io.aida.plato.models.PlatoApp
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.repository2.OrganisationRepository
import io.aida.plato.util.ImageUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.StringUtils
import java.util.Arrays

class ExhibitorFragment : StarterFragment() {
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Current organisation from OrganisationRepository, set in onCreate; its storeConfig.cover is
     * the fallback image when the exhibitor has no companyTagline.
     */
    private var feature: PlatoApp? = null
    /**
     * Built in onCreate from the "exhibitor" argument; display code and click handlers read it
     * with !!, so they depend on onCreate having run.
     */
    private var exhibitor: Exhibitor? = null
    /**
     * Header card holding title, hall, stall and categories, which refresh styles as one unit.
     */
    private var cardView: View? = null
    private var hallText: TextView? = null
    private var stallText: TextView? = null
    private var titleText: TextView? = null
    private var logoImage: ImageView? = null
    private var contactPersonText: TextView? = null
    private var phoneText: TextView? = null
    private var emailText: TextView? = null
    private var aboutText: TextView? = null
    private var webText: TextView? = null
    private var addressText: TextView? = null
    /**
     * Cards in this group are hidden one by one in showExhibitor when their source field is empty;
     * phone, email and web cards also serve as tap targets in initData.
     */
    private var phoneCard: View? = null
    private var webCard: View? = null
    private var emailCard: View? = null
    private var addressCard: View? = null
    private var contactPersonCard: View? = null
    private var contactPersonIcon: ImageView? = null
    private var webIcon: ImageView? = null
    private var phoneIcon: ImageView? = null
    private var emailIcon: ImageView? = null
    /**
     * Separators receive only the theme link colour in refresh and are not hidden with their
     * cards.
     */
    private var separatorWeb: View? = null
    private var separatorAddress: View? = null
    private var separatorPhone: View? = null
    private var separatorEmail: View? = null
    private var separatorAbout: View? = null
    private var separatorContactPerson: View? = null
    private var contactPersonLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var emailLabel: TextView? = null
    private var aboutCard: View? = null
    private var aboutLabel: TextView? = null
    private var addressLabel: TextView? = null
    private var webLabel: TextView? = null
    private var productsCard: View? = null
    private var productsLabel: TextView? = null
    private var documentsCard: View? = null
    private var categoriesText: TextView? = null
    private var productsList: RecyclerView? = null
    private var separatorProducts: View? = null
    private var documentsLabel: TextView? = null
    private var documentsList: RecyclerView? = null

    /**
     * Copies exhibitor fields into the views. Each detail card is set to GONE when its field is
     * empty per StringUtils.isEmpty; otherwise only its text is set and its visibility is left as
     * is. For example, an empty contactName removes the contact person card and the space it took.
     */
    private fun showExhibitor() {

        titleText!!.text = exhibitor!!.companyDisplayName
        // The logo loads from companyTagline when it is non-empty; otherwise the organisation
        // cover is loaded, which requires feature to be non-null.
        if (StringUtils.isNotEmpty(exhibitor!!.companyTagline))
            Picasso.get().load(exhibitor!!.companyTagline).into(AspectImageTarget(activity, logoImage, true))
        else
            Picasso.get().load(feature!!.storeConfig.cover).into(AspectImageTarget(activity, logoImage, true))
        if (StringUtils.isEmpty(exhibitor!!.contactName))
            contactPersonCard!!.visibility = View.GONE
        else
            contactPersonText!!.text = exhibitor!!.contactName
        if (StringUtils.isEmpty(exhibitor!!.companyWebsite))
            addressCard!!.visibility = View.GONE
        else
            addressText!!.text = exhibitor!!.companyWebsite
        if (StringUtils.isEmpty(exhibitor!!.companyEmail))
            emailCard!!.visibility = View.GONE
        else
            emailText!!.text = exhibitor!!.companyEmail
        if (StringUtils.isEmpty(exhibitor!!.companyCategory))
            phoneCard!!.visibility = View.GONE
        else
            phoneText!!.text = exhibitor!!.companyCategory
        if (StringUtils.isEmpty(exhibitor!!.companyName))
            aboutCard!!.visibility = View.GONE
        else
            aboutText!!.text = exhibitor!!.companyName
        if (StringUtils.isEmpty(exhibitor!!.companyDescription))
            webCard!!.visibility = View.GONE
        else
            webText!!.text = exhibitor!!.companyDescription

        // Hall and stall use INVISIBLE rather than GONE, so the header keeps their space when
        // blank; the else branch sets VISIBLE again so a later call with a value shows them.
        if (StringUtils.isEmpty(exhibitor!!.stall))
            stallText!!.visibility = View.INVISIBLE
        else {
            stallText!!.text = exhibitor!!.stall
            stallText!!.visibility = View.VISIBLE
        }
        if (StringUtils.isEmpty(exhibitor!!.hall))
            hallText!!.visibility = View.INVISIBLE
        else {
            hallText!!.text = exhibitor!!.hall
            hallText!!.visibility = View.VISIBLE
        }
        val categories = exhibitor!!.categoryNames
        // Categories use GONE, collapsing the line entirely when categoryNames is empty.
        if (StringUtils.isEmpty(categories))
            categoriesText!!.visibility = View.GONE
        else {
            categoriesText!!.visibility = View.VISIBLE
            categoriesText!!.text = categories
        }

        // The products card is shown only when the gallery has at least one item; with size 0 it
        // is hidden and no adapter is built.
        if (exhibitor!!.companyPages.gallery.size == 0)
            productsCard!!.visibility = View.GONE
        else {
            productsCard!!.visibility = View.VISIBLE
            showProducts(exhibitor!!.companyPages)
        }
        // Documents follow the same rule: an empty companyDocuments hides the card and skips
        // showDocuments.
        if (exhibitor!!.companyDocuments.size == 0)
            documentsCard!!.visibility = View.GONE
        else {
            documentsCard!!.visibility = View.VISIBLE
            showDocuments(exhibitor!!.companyDocuments)
        }

    }

    /**
     * Builds a horizontal, non-reversed list; the DocumentAdapter is passed through wrapAdapter
     * before being attached. Each call creates a new layout manager and adapter, replacing
     * whatever the list held before.
     */
    private fun showDocuments(documents: ChoiceCollection) {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        var documentAdapter: DocumentAdapter? = DocumentAdapter(requireActivity(), documents, level)
        documentsList!!.layoutManager = layoutManager
        documentsList!!.adapter = wrapAdapter(documentAdapter!!)
    }

    /**
     * Same as showDocuments, but for the gallery using GalleryAdapter on productsList.
     */
    private fun showProducts(products: Gallery) {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

        var productsAdapter: GalleryAdapter? = GalleryAdapter(requireActivity(), products, level)
        productsList!!.layoutManager = layoutManager
        productsList!!.adapter = wrapAdapter(productsAdapter!!)
    }

    /**
     * Fills the views before calling fadeOutProgress, so content is already set when the progress
     * state ends.
     */
    override fun initViews2() {
        showExhibitor()
        fadeOutProgress()
    }

    /**
     * Attaches click handlers. The phone and email handlers catch and log any exception, such as
     * startActivity failing when no app can handle the intent.
     */
    override fun initData() {
        phoneCard!!.setOnClickListener {
            try {
                // Uses companyCategory as the number in a tel: URI with ACTION_DIAL, which opens
                // the dialer prefilled rather than placing the call; a null or empty value makes
                // the tap do nothing.
                if (exhibitor!!.companyCategory != null && !exhibitor!!.companyCategory!!.isEmpty()) {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel:" + exhibitor!!.companyCategory)
                    startActivity(callIntent)

                }
            } catch (ex: Exception) {
                Log.e("ExhibitorFragment", "Call Swahaa!", ex)
            }
        }

        emailCard!!.setOnClickListener {
            try {
                if (exhibitor!!.companyEmail != null && !exhibitor!!.companyEmail!!.isEmpty()) {
                    // Puts the address into EXTRA_EMAIL as a one-element array through
                    // IntentBuilder, then shows a chooser titled "Send Email" over the ACTION_SEND
                    // intent.
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.type = "plain/text"
                    val intentBuilder = IntentBuilder(emailIntent)
                    intentBuilder.putExtra(Intent.EXTRA_EMAIL, arrayOf(exhibitor!!.companyEmail))
                    intentBuilder.build()
                    startActivity(Intent.createChooser(emailIntent, "Send Email"))
                }
            } catch (ex: Exception) {
                Log.e("ExhibitorFragment", "Email Swahaa!", ex)
            }
        }

        webCard!!.setOnClickListener(View.OnClickListener {
            // Links without an http(s) scheme get "http://" in front
            val link = if (exhibitor!!.companyDescription != null &&
                    (exhibitor!!.companyDescription!!.startsWith("http://") || exhibitor!!.companyDescription!!.startsWith("https://")))
                exhibitor!!.companyDescription
            else
                "http://" + exhibitor!!.companyDescription

            val openWebPageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            startActivity(openWebPageIntent)
        })

    }


    /**
     * Every lookup goes through requireView(), so this must run after the fragment's view exists.
     * The ids must exist in the layout from getLayoutResId; findViewById returns null for a
     * missing id, and the later !! reads would then throw.
     */
    override fun initViews() {
        cardView = requireView().findViewById(R.id.card)
        titleText = requireView().findViewById(R.id.title)
        hallText = requireView().findViewById(R.id.hall)
        stallText = requireView().findViewById(R.id.stall)
        categoriesText = requireView().findViewById(R.id.categories)
        logoImage = requireView().findViewById(R.id.logo_image)

        contactPersonCard = requireView().findViewById(R.id.contact_person_card)
        contactPersonText = requireView().findViewById(R.id.contact_person)
        contactPersonIcon = requireView().findViewById(R.id.contact_person_icon)
        contactPersonLabel = requireView().findViewById(R.id.contact_person_label)

        phoneCard = requireView().findViewById(R.id.phone_card)
        phoneText = requireView().findViewById(R.id.phone)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        phoneLabel = requireView().findViewById(R.id.phone_label)

        emailText = requireView().findViewById(R.id.email)
        emailCard = requireView().findViewById(R.id.email_card)
        emailIcon = requireView().findViewById(R.id.email_icon)
        emailLabel = requireView().findViewById(R.id.email_label)

        addressText = requireView().findViewById(R.id.address)
        addressCard = requireView().findViewById(R.id.address_card)
        addressLabel = requireView().findViewById(R.id.address_label)

        aboutLabel = requireView().findViewById(R.id.about_label)
        aboutText = requireView().findViewById(R.id.about)
        aboutCard = requireView().findViewById(R.id.about_card)

        webText = requireView().findViewById(R.id.web)
        webCard = requireView().findViewById(R.id.web_card)
        webIcon = requireView().findViewById(R.id.web_icon)
        webLabel = requireView().findViewById(R.id.web_label)

        productsCard = requireView().findViewById(R.id.products_card)
        productsList = requireView().findViewById(R.id.products_list)
        productsLabel = requireView().findViewById(R.id.products_label)

        documentsCard = requireView().findViewById(R.id.documents_card)
        documentsList = requireView().findViewById(R.id.documents_list)
        documentsLabel = requireView().findViewById(R.id.documents_label)

        separatorContactPerson = requireView().findViewById(R.id.card_separator_contact_person)
        separatorWeb = requireView().findViewById(R.id.card_separator_web)
        separatorAddress = requireView().findViewById(R.id.card_separator_address)
        separatorEmail = requireView().findViewById(R.id.card_separator_email)
        separatorPhone = requireView().findViewById(R.id.card_separator_phone)
        separatorAbout = requireView().findViewById(R.id.card_separator_about)
        separatorProducts = requireView().findViewById(R.id.card_separator_products)
    }


    /**
     * Applies theme styling. Each card is styled with its text views and an empty extra-view list,
     * the gradient is applied to the whole root view, icons are redrawn tinted with the accent
     * colour, separators take the link colour and labels take localised text.
     */
    override fun refresh() {
        // The explicit TextView type argument lets nullable fields go into the list directly;
        // Arrays.asList accepts null entries.
        themer.styleCardAll(cardView!!, Arrays.asList<TextView>(titleText, hallText, stallText, categoriesText), ArrayList<View>())
        themer.styleGradientCard(requireView())
        themer.styleCardAll(emailCard!!, Arrays.asList(emailText!!), ArrayList<View>())
        themer.styleCardAll(phoneCard!!, Arrays.asList(phoneText!!), ArrayList<View>())
        themer.styleCardAll(aboutCard!!, Arrays.asList<TextView>(aboutLabel, aboutText), ArrayList<View>())
        themer.styleCardAll(webCard!!, Arrays.asList(webText!!), ArrayList<View>())
        themer.styleCardAll(addressCard!!, Arrays.asList<TextView>(addressText, addressLabel), ArrayList<View>())
        themer.styleCardAll(contactPersonCard!!, Arrays.asList(contactPersonText!!), ArrayList<View>())
        themer.styleCardAll(productsCard!!, Arrays.asList(productsLabel!!), ArrayList<View>())
        themer.styleCardAll(documentsCard!!, Arrays.asList(documentsLabel!!), ArrayList<View>())

        // Each icon is replaced by a bitmap of its drawable recoloured with the accent colour, so
        // calling refresh again after a theme change redraws them.
        contactPersonIcon!!.setImageBitmap(ImageUtils.coloredBitmap(requireActivity(), R.drawable.person_black_filled, themer.getAccentColor()))
        phoneIcon!!.setImageBitmap(ImageUtils.coloredBitmap(requireActivity(), R.drawable.phone_black_filled, themer.getAccentColor()))
        emailIcon!!.setImageBitmap(ImageUtils.coloredBitmap(requireActivity(), R.drawable.email_black_filled, themer.getAccentColor()))
        webIcon!!.setImageBitmap(ImageUtils.coloredBitmap(requireActivity(), R.drawable.open_web_black_filled, themer.getAccentColor()))
        separatorContactPerson!!.setBackgroundColor(themer.getLinkColor())
        separatorAddress!!.setBackgroundColor(themer.getLinkColor())
        separatorWeb!!.setBackgroundColor(themer.getLinkColor())
        separatorPhone!!.setBackgroundColor(themer.getLinkColor())
        separatorAbout!!.setBackgroundColor(themer.getLinkColor())
        separatorEmail!!.setBackgroundColor(themer.getLinkColor())
        separatorProducts!!.setBackgroundColor(themer.getLinkColor())
        emailLabel!!.setTextColor(themer.getAccentColor())
        webLabel!!.setTextColor(themer.getAccentColor())
        phoneLabel!!.setTextColor(themer.getAccentColor())
        contactPersonLabel!!.setTextColor(themer.getAccentColor())

        // Label text comes from the localiser by key; localiser is read with !!, so it must be set
        // before refresh runs.
        productsLabel!!.text = localiser!!.getString("exhibitor.labels.products")
        documentsLabel!!.text = localiser!!.getString("exhibitor.labels.brochures")
        aboutLabel!!.text = localiser!!.getString("global.labels.about")
        addressLabel!!.text = localiser!!.getString("global.labels.address")
        emailLabel!!.text = localiser!!.getString("global.labels.email")
        phoneLabel!!.text = localiser!!.getString("global.labels.phone")
        webLabel!!.text = localiser!!.getString("global.labels.web")
        contactPersonLabel!!.text = localiser!!.getString("exhibitor.labels.contact_person")
    }


    /**
     * Layout the view lookups in initViews depend on.
     */
    override fun getLayoutResId(): Int
        = R.layout.exhibitor

    /**
     * Requires an arguments bundle holding an "exhibitor" JSON string; a missing bundle or key
     * throws from !!. The parsed Exhibitor and the repository's current organisation are stored
     * here, before any view step runs in the fragment lifecycle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val exString = bundle!!.getString("exhibitor")!!
        val `object` = JsonParser.parseObject(exString)
        exhibitor = Exhibitor(`object`)
        bundle.getString("feature_id")
        // requireActivity needs the fragment to be attached, which holds during onCreate.
        val organisationRepository = OrganisationRepository(requireActivity(), level)
        feature = organisationRepository.currentOrganisation
    }

    override fun onContentShown() {
    }
    /**
     * viewCache may be null; clearing is skipped then.
     */
    override fun clearCache() {
        if(viewCache != null) {
            viewCache!!.clear();
        }
    }

    /**
     * Clears the view cache after the base class has torn down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView();
        clearCache() ;
    }

}
