package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public final class ImageFrameList extends ArrayList<ImageFrame> {

    public ImageFrameList() {
    }

    public ImageFrameList(JSONArray post) {
        super();

        int len = post.length();

        for (int i = 0; i < len; i ++) {
            add(new ImageFrame(Objects.requireNonNull(JsonParser.INSTANCE.getObject(post, i))));
        }

        // Sorted by ImageFrame's natural order after parsing, so JSON array order is lost.
        Collections.sort(this);
    }
}
