package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import io.aida.plato.components.lists.ComparableArrayList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Sponsor groups, sorted in natural order by the constructors that take data. Items are addressed
 * by a flat position across all groups.
 */
public final class SponsorGroupList extends ComparableArrayList<SponsorGroup> {
    public final int totalItemCount() {
        int count = 0;

        SponsorGroup group;
        for(Iterator<SponsorGroup> iterator = this.iterator(); iterator.hasNext(); count += group.getSponsors().size()) {
            group = iterator.next();
        }

        return count;
    }

    // Index of the category holding the flat item position, or -1.
    public final int categoryIndexOf(int index) {
        // For example, group sizes [2, 3] map positions 0–1 to 0, positions 2–4 to 1, and position
        // 5 or more to -1.
        int itemCount = 0;
        int categoryIndex = 0;
        Iterator<SponsorGroup> iterator = this.iterator();

        while(iterator.hasNext()) {
            SponsorGroup group = iterator.next();
            if (index - itemCount < group.getSponsors().size()) {
                return categoryIndex;
            }

            itemCount += group.getSponsors().size();
            ++categoryIndex;
        }

        return -1;
    }

    /**
     * Same mapping as categoryIndexOf. With sizes [2, 3], position 3 is item 1 of the second
     * group; a position past the total gives null.
     */
    public final WorkExperience itemAt(int index) {
        int itemCount = 0;
        Iterator<SponsorGroup> iterator = this.iterator();

        WorkExperience item;
        while(true) {
            if (iterator.hasNext()) {
                SponsorGroup group = iterator.next();
                if (index - itemCount >= group.getSponsors().size()) {
                    itemCount += group.getSponsors().size();
                    continue;
                }

                item = group.getSponsors().get(index - itemCount);
                break;
            }

            item = null;
            break;
        }

        return item;
    }

    @Override
    public ComparableArrayList<SponsorGroup> copyEmpty() {
        return new SponsorGroupList(this);
    }

    public SponsorGroupList(Collection<SponsorGroup> collection) {
        super(collection);
        Collections.sort(this);
    }

    public SponsorGroupList(JSONArray categories) {
        int i = 0;
        int length = categories.length();

        for(; i < length; ++i) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(categories, i);
            Intrinsics.checkNotNull(object);

            SponsorGroup group = new SponsorGroup(object);
            this.add(group);
        }

        Collections.sort(this);
    }

    public SponsorGroupList() {

    }

    public final SponsorGroupList filter2(String searchText) {
        SponsorGroupList result;

        // A blank search returns this list itself, not a copy.
        if (!StringsKt.isBlank(searchText)) {
            SponsorGroupList filtered = new SponsorGroupList();
            Iterator<SponsorGroup> iterator = this.iterator();

            while(iterator.hasNext()) {
                SponsorGroup group = iterator.next();
                JsonParser parser = JsonParser.INSTANCE;
                // Each group is rebuilt from its JSON text, so setting the filtered sponsors
                // leaves the original group untouched. Groups with no matches are still added.
                String groupJson = group.toString();
                SponsorGroup sponsorGroup = new SponsorGroup(parser.parseObject(groupJson));
                sponsorGroup.setSponsors(new WorkExperienceList(group.getSponsors().filter(searchText)));
                filtered.add(sponsorGroup);
            }

            result = filtered;
        } else {
            result = this;
        }

        return result;
    }
}
