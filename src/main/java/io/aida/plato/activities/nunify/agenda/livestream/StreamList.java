/*
 * Keeps the video tiles of a live session in an ArrayList, with at most one tile per uid, and
 * updates them as users join, leave or change their stream state. Most operations find a tile by a
 * linear scan for the first matching uid, then change its flags and re-render it through
 * removeVideoViews followed by render. A shared changed flag becomes true when a tile switches to
 * or from screen sharing, when a tile with video is removed, or when markEnded first sets
 * hasVideo. It stays true until setChanged(false) is called. The Object-typed overrides pass
 * VideoTile arguments to the ArrayList versions and return -1 or false for anything else.
 */
package io.aida.plato.activities.nunify.agenda.livestream;

import android.app.Activity;

import io.agora.rtc.RtcEngine;
import io.aida.plato.models.SessionLiveUserList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class StreamList extends ArrayList<VideoTile> {

    private boolean changed;

    public StreamList() {
    }

    public final void setAudioMuted(int uid, boolean mute) {
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile s = (VideoTile) match;
        if (s != null) {
            // The tile is touched only when both isVisible() and isBroadcasting() differ from
            // mute. For example, with visible and broadcasting both false and mute true, the tile
            // becomes visible and is re-rendered; with either flag already true, nothing happens.
            boolean videoChanged = s.isVisible() == mute || s.isBroadcasting() == mute;
            if (!videoChanged) {
                s.setVisible(mute);
                s.removeVideoViews();
                s.render();
            }
        }
    }

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }

    public final void setVideoMuted(int uid, boolean mute) {
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile s = (VideoTile) match;
        // Here the tile changes only when its broadcasting flag differs from mute; it is then set
        // to mute and the video views are rebuilt.
        if (s != null && s.isBroadcasting() != mute) {
            s.setBroadcasting(mute);
            s.removeVideoViews();
            s.render();
        }
    }

    // A stream with the same uid is replaced in place instead of being added twice
    @Override
    public boolean add(VideoTile element) {
        Intrinsics.checkNotNullParameter(element, "element");
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            VideoTile it = (VideoTile) match;
            // Because areEqual compares the boxed uids, a tile with a null uid replaces an
            // existing null-uid tile rather than being appended.
            if (Intrinsics.areEqual(it.getUid(), element.getUid())) {
                break;
            }
        }
        VideoTile stream = (VideoTile) match;
        if (stream == null) {
            return super.add(element);
        } else {
            // indexOf uses the override below, which resolves through ArrayList.indexOf and
            // VideoTile equality.
            int index = indexOf(stream);
            set(index, element);
            return true;
        }
    }

    public final VideoTile updateStream(int uid, String suid, SessionLiveUserList liveUsers) {
        Intrinsics.checkNotNullParameter(suid, "suid");
        Intrinsics.checkNotNullParameter(liveUsers, "liveUsers");
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile s = (VideoTile) match;
        if (s != null) {
            // The screen state is read before and after setStreamId, because assigning the stream
            // id and matching users can change whether the tile counts as a screen share.
            boolean wasScreen = s.isScreenStream();

            s.setStreamId(suid);
            boolean hasUser = s.matchUser(liveUsers);
            boolean isScreen = s.isScreenStream();

            // The tile is re-rendered when its screen state flipped, or when it has video and
            // matchUser reported a match. Only a flip sets changed, because it changes which
            // layout arrangement applies.
            if (wasScreen != isScreen || (s.hasVideo() && hasUser)) {
                s.removeVideoViews();
                s.render();

                if (wasScreen != isScreen) {
                    changed = true;
                }
            }
        }

        // Returns the matching tile, or null when no tile has this uid.
        return s;
    }

    public final void updateAll(SessionLiveUserList liveUsers) {
        Intrinsics.checkNotNullParameter(liveUsers, "liveUsers");

        Iterator iterator = iterator();

        while (iterator.hasNext()) {
            VideoTile it = (VideoTile) iterator.next();
            // Tiles without a uid or stream id are skipped. updateStream never adds or removes
            // elements, so iterating here cannot break the iterator.
            if (it.getUid() != null && it.getStreamId() != null) {
                updateStream(it.getUid(), it.getStreamId(), liveUsers);
            }
        }
    }

    public final void addStream(int uid, boolean isLocal, Activity context, RtcEngine rtcEngine) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rtcEngine, "rtcEngine");

        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile s = (VideoTile) match;
        // A uid that is already present is left as it is, so repeated join events do not reset an
        // existing tile's local flag.
        if (s == null) {
            VideoTile stream = new VideoTile(context, rtcEngine);
            stream.setUid(uid);
            stream.setLocal(isLocal);
            add(stream);
        }
    }

    public final void releaseAll() {
        // Only the tiles' views are released; the tiles stay in the list.
        for (VideoTile stream : this) {
            stream.releaseViews();
        }
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof VideoTile) ? -1 : indexOfStream((VideoTile) element);
    }

    public boolean containsStream(VideoTile element) {
        return super.contains(element);
    }

    public final VideoTile findByUid(int uid) {
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }

        return (VideoTile) match;
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof VideoTile) ? -1 : lastIndexOfStream((VideoTile) element);
    }

    public int indexOfStream(VideoTile element) {
        return super.indexOf(element);
    }

    public int lastIndexOfStream(VideoTile element) {
        return super.lastIndexOf(element);
    }

    public final StreamList getActive() {
        Collection<VideoTile> activeStreams = new ArrayList<>();

        for (VideoTile it : this) {
            if (it.hasVideo()) {
                activeStreams.add(it);
            }
        }

        // The result is a new list that shares the same tile objects and starts with changed
        // false. The copy constructor does not go through the add override, so tiles are copied in
        // their existing order.
        return new StreamList(activeStreams);
    }

    public final boolean isChanged() {
        return changed;
    }

    @Override
    public final int size() {
        return count();
    }

    public int count() {
        return super.size();
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof VideoTile) ? false : containsStream((VideoTile) element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof VideoTile) ? false : this.removeStream((VideoTile) element);
    }

    public boolean removeStream(VideoTile element) {
        return super.remove(element);
    }

    public final void removeByUid(int uid) {
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile stream = (VideoTile) match;

        if (stream != null) {
            // This removes the first element equal to the tile found by uid.
            this.remove(stream);

            // Removing a tile without video leaves changed untouched.
            if (stream.hasVideo()) {
                changed = true;
            }
        }
    }

    public final void markEnded(int uid) {
        Object match;
        Iterator iterator = iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            Integer tileUid = ((VideoTile) match).getUid();
            if (tileUid != null && tileUid.intValue() == uid) {
                break;
            }
        }
        VideoTile s = (VideoTile) match;
        // hasVideo is only set when it is currently false, so repeat calls do not set changed
        // again.
        if (s != null && !s.hasVideo()) {
            s.setHasVideo(true);
            changed = true;
        }
    }

    public StreamList(Collection<VideoTile> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }
}
