package io.aida.plato.features

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.base.StarterFragment
import io.aida.plato.models.Feature
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R
import io.aida.plato.util.json.JsonParser

/**
 * The tab of a feature group (also the synthetic "more" tab): a grid of the group's sub-features,
 * each opening its feature. The group comes as the Feature's JSON in the "feature_group" argument.
 */
class FeatureGroupsGridFragment : StarterFragment() {

    private lateinit var featureGroup: Feature
    private lateinit var list: RecyclerView

    override fun getLayoutResId(): Int = R.layout.features_list

    override fun initViews() {
        featureGroup = Feature(JsonParser.parseObject(requireArguments().getString("feature_group")))
        list = requireView().findViewById(R.id.list)
        list.layoutManager = GridLayoutManager(requireActivity(), COLUMNS)
    }

    override fun initData() {
        list.adapter = FeatureAdapter(requireActivity(), level, featureGroup.subFeatures)
    }

    override fun initViews2() {
    }

    override fun refresh() {
        list.adapter?.notifyDataSetChanged()
    }

    companion object {
        private const val COLUMNS = 3
    }
}
