/*
 * Shows one card per room in filteredRooms, with avatar image, name and seat texts. The fragment
 * passes in the full room list, and filterRooms replaces the shown subset before redrawing. Each
 * view holder styles its card once when it is created, and binding only fills in the room's data.
 */
package io.aida.plato.activities.nunify.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import agency.tango.android.avatarview.loader.ImageLoaderBase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.ids.ResourceIds;
import io.aida.plato.models.Meetup;
import io.aida.plato.models.MeetupList;
import io.aida.plato.orgdf728d55224141bfb833d558c7fa43ad.R;
import io.aida.plato.base.ColorTheme;
import io.aida.plato.base.ViewHolderBase;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.image.AvatarLoader;
import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * Lists rooms from a MeetupList and filters them by name. The rooms list itself is never changed
 * here.
 */
public final class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.RoomViewHolder> {
    private final Level level;
    private final ColorTheme cardStyler;
    private final AvatarLoader avatarLoader;
    private final Context context;
    private final MeetupList rooms;

    /**
     * This list drives both the item count and the binding, and each filter call replaces it with
     * a new list.
     */
    private MeetupList filteredRooms;
    private final LayoutInflater inflater;


    @Override
    public int getItemCount() {
        return filteredRooms.size();
    }


    public void filterRooms(String s) {
        // Blank text shows a copy of the full list. Any other text is matched by
        // MeetupList.filterByName, and notifyDataSetChanged redraws every card.
        if (StringUtils.isBlank(s)) {
            filteredRooms = rooms.copy();
        } else {
            filteredRooms = rooms.filterByName(s);
        }
        notifyDataSetChanged();

    }


    public RoomsAdapter(Context context, MeetupList rooms, Level level) {
        this.context = context;
        this.rooms = rooms;
        this.level = level;
        // The empty list is replaced on the next line by a copy of the rooms.
        filteredRooms = new MeetupList();
        this.filteredRooms = this.rooms.copy();

        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.cardStyler = new ColorTheme(this.context, this.level);
        this.avatarLoader = new AvatarLoader();
    }

    @Override
    public void onBindViewHolder(RoomViewHolder holder, int position) {
        // Positions refer to the filtered list, so the same room can sit at a different position
        // after a filter change.
        Object item = this.filteredRooms.get(position);

        Meetup room = (Meetup) item;
        ImageLoaderBase avatarImageLoader = this.avatarLoader;
        item = holder.itemView;
        avatarImageLoader.loadImage((AvatarView) ((View) item).findViewById(ResourceIds.image), room.getCoverUrl(), room.getName());

        item = holder.itemView;
        ((TextView) ((View) item).findViewById(ResourceIds.name)).setText(room.getName());
        item = holder.itemView;
        ((TextView) ((View) item).findViewById(ResourceIds.seats_available)).setText("Seats " + room.getCapacityText());
        item = holder.itemView;
        ((TextView) ((View) item).findViewById(ResourceIds.seats_occupied)).setText("Taken " + room.getAttendeeCountText());
    }


    @Override
    public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated without attaching it to the parent, because RecyclerView attaches
        // it itself.
        View view = this.inflater.inflate(R.layout.nunify_room_card, parent, false);
        return new RoomViewHolder(view);
    }

    public final class RoomViewHolder extends ViewHolderBase {

        private final View view;


        /**
         * Styles the two seat labels as body text and the name as the title, then gives the
         * separator a gradient. The styling depends only on the theme, so it runs once per holder
         * and not on each bind.
         */
        public void styleCard() {
            ColorTheme styler = cardStyler;
            View cardView = itemView;
            List textViews = CollectionsKt.listOf(new TextView[]{
                    (TextView) cardView.findViewById(ResourceIds.seats_available),
                    (TextView) cardView.findViewById(ResourceIds.seats_occupied)});

            List titleViews = CollectionsKt.listOf((TextView) cardView.findViewById(ResourceIds.name));
            styler.styleCardAll(cardView, textViews, titleViews);
            styler = cardStyler;
            cardView = itemView;
            cardView = cardView.findViewById(ResourceIds.seperator);
            styler.styleGradientCard(cardView);
        }

        public RoomViewHolder(View view) {
            super(view);
            this.view = view;
            styleCard();
        }
    }
}
