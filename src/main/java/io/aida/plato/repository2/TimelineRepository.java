/*
 * Loads the timeline through a TimelineItemCache and filters each result before the caller sees
 * it. Posts whose ids are in the locally stored hidden list are dropped. A profile card is put
 * first when the feature's timeline settings ask for it. searchHashtags queries the feature's
 * hashtags URL with the search text and returns a TagList.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.activities.timeline.TimelineSettings;
import io.aida.plato.repository.StringListStore;
import io.aida.plato.repository.TimelineItemCache;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonAccessor;
import io.aida.plato.models.Post;
import io.aida.plato.models.ProfileItem;
import io.aida.plato.models.ScheduleItem;
import io.aida.plato.models.DeletedPostIdList;
import io.aida.plato.models.TagList;
import io.aida.plato.models.ScheduleItemList;
import io.aida.plato.models.User;
import io.aida.plato.data.loader.BaseRemoteRepository;
import io.aida.plato.util.ApiRequestBuilder;
import io.aida.plato.util.ResultCallback;
import io.aida.plato.util.json.JsonParser;

import java.util.Iterator;
import java.util.Objects;

public final class TimelineRepository extends BaseRemoteRepository<ScheduleItemList> {
    public TimelineRepository(Context context, String endPoint, Level level) {
        super(context, endPoint, level, new TimelineItemCache(context, endPoint, level));
    }

    @Override
    protected String getResourcePath() {
        return "timeline_items";
    }

    @Override
    public void loadAsync(final FragmentCallback<ScheduleItemList> callback) {
        // The wrapper keeps the caller's fragment and replaces the result; it always delivers with
        // hasUpdatedData true, whatever flag it received.
        FragmentCallback<ScheduleItemList> filteringCallback = new FragmentCallback<ScheduleItemList>(callback.getFragment()) {
            @Override
            public void onResult(boolean hasUpdatedData, ScheduleItemList localTimelineItems) {
                ScheduleItemList cleanUpdated = new ScheduleItemList();
                // Hidden post ids are read again from the store for every result delivered.
                StringListStore hiddenPostIdsStore = new StringListStore(TimelineRepository.this.getContext(), TimelineRepository.this.getEndpoint(), TimelineRepository.this.getLevel());
                DeletedPostIdList hiddenPostIds = hiddenPostIdsStore.getAll();
                boolean isLocalListChanged = false;
                // hidden posts are left out of the list
                Iterator it = localTimelineItems.iterator();
                while (it.hasNext()) {
                    ScheduleItem otherItem = (ScheduleItem) it.next();
                    // Only items whose subtitle equals the Post type are checked against the
                    // hidden ids. Items P1(post), P2(post) and E1 with hidden {P2} leave P1 and E1
                    // and set the changed flag.
                    if (Objects.equals(otherItem.getSubtitle(), Post.COMPANION.getType()) && hiddenPostIds.contains(otherItem.getId())) {
                        isLocalListChanged = true;
                    } else {
                        cleanUpdated.add(otherItem);
                    }
                }
                // If no hidden post appeared in this result, the whole stored list is cleared, so
                // a later result containing those posts shows them again.
                if (!isLocalListChanged) {
                    hiddenPostIdsStore.clear();
                }
                ScheduleItemList filteredItems = new ScheduleItemList(cleanUpdated);
                // The feature config is looked up in the app database under the endpoint on each
                // result.
                Feature feature = TimelineRepository.this.getLevel().createDatabase(TimelineRepository.this.getContext()).getApp().getFeature(TimelineRepository.this.getEndpoint());
                JsonAccessor config = feature.getFeatureConfig();
                if (new TimelineSettings(config).isShowProfileCard()) {
                    // Index 0 puts the profile card ahead of every timeline item.
                    filteredItems.add(0, new ProfileItem());
                }
                callback.deliverResult(true, filteredItems);
            }
        };
        super.loadAsync(filteringCallback);
    }

    public final void searchHashtags(String searchText, final IndexedCallback<TagList> callback) {
        User user = getContextProvider().getCurrentUser();
        String url = getLevel().buildFeatureJsonUrl(getEndpoint(), "hashtags");
        com.koushikdutta.ion.builder.Builders.Any.B request = ApiRequestBuilder.create(getContext(), getLevel(), user).get(url).addQuery("search", searchText);
        ResultCallback resultCallback = new ResultCallback(getLevel()) {
            @Override
            protected void onError(int code, String message) {
                callback.onFailure(code, null);
            }

            @Override
            protected void onResponse(String result) {
                // Success always reports code 200 rather than the response status; errors pass the
                // code but no data.
                callback.onSuccess(200, new TagList(JsonParser.INSTANCE
                        .parseArray(result)));
            }
        };
        request.asString().withResponse().setCallback(resultCallback);
    }
}
