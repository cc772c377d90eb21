package io.aida.plato.info

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.ContentPage
import io.aida.plato.models.AnnouncementList
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * One tab of the info screen: the tab's sections as cards, or, for a tab without sections, its
 * content as a single card. Arguments: "tab" (the tab's JSON) and "tab_belongs_to" (its owner,
 * which names the sections key).
 */
class TabContentFragment : StarterFragment() {

    private lateinit var tab: ContentPage
    private lateinit var list: RecyclerView

    override fun getLayoutResId(): Int {
        return R.layout.faq
    }

    override fun initViews() {
        val args = requireArguments()
        tab = ContentPage(JsonParser.parseObject(args.getString("tab")!!), args.getString("tab_belongs_to", "info"))
        list = requireView().findViewById(R.id.list)
    }

    override fun initData() {
    }

    override fun refresh() {
        themer.styleGradientCard(requireView())
    }

    override fun initViews2() {
        val sections = if (tab.hasSections()) {
            tab.sections
        } else {
            val cards = JSONArray()
            if (StringUtils.isNotEmpty(tab.content)) {
                cards.put(JSONObject().put("content", tab.content))
            }
            AnnouncementList(cards)
        }
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = SectionAdapter(requireActivity(), sections, themer)
        fadeOutProgress()
    }
}
