/*
 * Holds Presentation models parsed from a JSON array in array order and looks one up by id.
 */
package io.aida.plato.models;

import io.aida.plato.components.lists.ComparableArrayList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class PresentationList extends ComparableArrayList<Presentation> {
    public PresentationList() {
    }

    @Override
    public ComparableArrayList<Presentation> copyEmpty() {
        PresentationList list = new PresentationList();
        list.addAll(this);
        return list;
    }

    /**
     * Scans the list in order and compares getId2 with equals. The first match wins when ids
     * repeat, and null comes back when none matches, so callers must check the result.
     */
    public final Presentation findById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Presentation presentation : this) {
            if (Intrinsics.areEqual(presentation.getId2(), id)) {
                return presentation;
            }
        }
        return null;
    }

    public PresentationList(JSONArray presentations) {
        super();
        Intrinsics.checkNotNullParameter(presentations, "presentations");
        int length = presentations.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = JsonParser.INSTANCE.getObjectAt(presentations, i);
            // A null element from getObjectAt makes the whole construction fail.
            Intrinsics.checkNotNull(object);
            add(new Presentation(object));
        }
    }

}
