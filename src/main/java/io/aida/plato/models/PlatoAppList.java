package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.aida.plato.util.functional.CollectionFilter;
import io.aida.plato.util.json.JsonParser;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * List of organisations. Lookups by id use getId, while contains, indexOf, lastIndexOf and remove
 * use the element's own equality.
 */
public final class PlatoAppList extends ArrayList<PlatoApp> {

    public PlatoAppList() {
    }

    public boolean containsOrganisation(final PlatoApp organisation) {
        return super.contains(organisation);
    }

    /**
     * Returns the max of the first entry whose id equals the given one's. It throws
     * RuntimeException when no entry matches, and checkNotNull fails if that entry's max is null.
     */
    public final long maxOf(PlatoApp organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        for (PlatoApp entry : this) {
            if (Intrinsics.areEqual(entry.getId(), organisation.getId())) {
                Long max = entry.getTimestamp();
                Intrinsics.checkNotNull(max);
                return max;
            }
        }
        throw new RuntimeException("Very bad!");
    }

    @Override
    public final boolean contains(Object obj) {
        // A non-PlatoApp argument returns false and never reaches the base list.
        return (obj instanceof PlatoApp) && containsOrganisation((PlatoApp) obj);
    }

    /**
     * Builds a new list, leaving this one unchanged.
     */
    public final PlatoAppList filterActive() {
        List selected = CollectionFilter.select(this, new OrganisationActiveFilter());
        Intrinsics.checkNotNullExpressionValue(selected, "Functional.select(this, …\n            }\n        })");
        return new PlatoAppList(selected);
    }

    public final PlatoAppList filterInactive() {
        List selected = CollectionFilter.select(this, new OrganisationInactiveFilter());
        Intrinsics.checkNotNullExpressionValue(selected, "Functional.select(this, …\n            }\n        })");
        return new PlatoAppList(selected);
    }

    public int baseSize() {
        return super.size();
    }

    /**
     * Matches by id rather than by equality, so a different instance with the same id counts as
     * present.
     */
    public final boolean hasOrganisation(final PlatoApp organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Iterator<PlatoApp> it = iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(it.next().getId(), organisation.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof PlatoApp) {
            return indexOfOrganisation((PlatoApp) obj);
        }
        return -1;
    }

    public int indexOfOrganisation(PlatoApp organisation) {
        return super.indexOf(organisation);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof PlatoApp) {
            return lastIndexOfOrganisation((PlatoApp) obj);
        }
        return -1;
    }

    /**
     * A null collection already fails inside the ArrayList constructor, before this check runs.
     */
    public PlatoAppList(Collection<PlatoApp> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public int lastIndexOfOrganisation(PlatoApp organisation) {
        return super.lastIndexOf(organisation);
    }

    /**
     * Shallow copy: the new list holds the same PlatoApp instances as this one.
     */
    public final PlatoAppList copy() {
        PlatoAppList organisationList = new PlatoAppList();
        organisationList.addAll(this);
        return organisationList;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof PlatoApp) {
            return removeOrganisation((PlatoApp) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return baseSize();
    }

    public boolean removeOrganisation(PlatoApp organisation) {
        return super.remove(organisation);
    }

    /**
     * Replaces only the first entry with the same id and keeps its position. If none matches, the
     * list is left unchanged and the organisation is not added.
     */
    public final void replaceOrganisation(PlatoApp organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        int size = size();
        int i = 0;
        while (true) {
            if (i < size) {
                if (Intrinsics.areEqual(get(i).getId(), organisation.getId())) {
                    break;
                }
                i++;
            } else {
                // -1 marks "no match", so the set below is skipped.
                i = -1;
                break;
            }
        }
        if (i != -1) {
            set(i, organisation);
        }
    }

    /**
     * Every array element must be an object, otherwise checkNotNull throws at the first one
     * getObjectAt returns null for.
     */
    public PlatoAppList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(object);
            add(new PlatoApp(object));
        }
    }
}
