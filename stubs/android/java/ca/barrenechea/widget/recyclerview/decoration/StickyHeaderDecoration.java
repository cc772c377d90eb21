// Stand-in for header-decor, ca.barrenechea.widget.recyclerview.decoration (not served by any registry here): only the members this app calls.
package ca.barrenechea.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first item of each header group, and keeps the header of the top
 * group stuck to the top of the list until the next header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    public static final long NO_HEADER_ID = -1L;

    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    @SuppressWarnings("rawtypes")
    private final StickyHeaderAdapter adapter;
    private final boolean renderInline;

    @SuppressWarnings("rawtypes")
    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this(adapter, false);
    }

    /** With renderInline the headers are drawn over the items instead of taking room above them. */
    @SuppressWarnings("rawtypes")
    public StickyHeaderDecoration(StickyHeaderAdapter adapter, boolean renderInline) {
        this.adapter = adapter;
        this.renderInline = renderInline;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerHeight = 0;
        if (position != RecyclerView.NO_POSITION && hasHeader(position) && showHeaderAboveItem(position)) {
            headerHeight = heightForLayout(getHeader(parent, position).itemView);
        }
        outRect.set(0, headerHeight, 0, 0);
    }

    private boolean showHeaderAboveItem(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    private boolean hasHeader(int position) {
        return adapter.getHeaderId(position) != NO_HEADER_ID;
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder cached = headerCache.get(key);
        if (cached != null) return cached;
        RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
        View header = holder.itemView;
        adapter.onBindHeaderViewHolder(holder, position);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int width = params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), height);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        headerCache.put(key, holder);
        return holder;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        long previousHeaderId = NO_HEADER_ID;
        for (int layoutPosition = 0; layoutPosition < count; layoutPosition++) {
            View child = parent.getChildAt(layoutPosition);
            int adapterPosition = parent.getChildAdapterPosition(child);
            if (adapterPosition == RecyclerView.NO_POSITION || !hasHeader(adapterPosition)) continue;
            long headerId = adapter.getHeaderId(adapterPosition);
            if (headerId == previousHeaderId) continue;
            previousHeaderId = headerId;
            View header = getHeader(parent, adapterPosition).itemView;
            int left = child.getLeft();
            int top = headerTop(parent, child, header, adapterPosition, layoutPosition);
            int save = canvas.save();
            canvas.translate(left, top);
            header.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    private int headerTop(RecyclerView parent, View child, View header, int adapterPosition, int layoutPosition) {
        int headerHeight = heightForLayout(header);
        int top = (int) child.getY() - headerHeight;
        if (layoutPosition == 0) {
            long currentId = adapter.getHeaderId(adapterPosition);
            for (int i = 1; i < parent.getChildCount(); i++) {
                View next = parent.getChildAt(i);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition == RecyclerView.NO_POSITION) continue;
                if (adapter.getHeaderId(nextPosition) != currentId) {
                    int offset = (int) next.getY() - (headerHeight + getHeader(parent, nextPosition).itemView.getHeight());
                    if (offset < 0) return offset;
                    break;
                }
            }
            top = Math.max(0, top);
        }
        return top;
    }

    private int heightForLayout(View header) {
        return renderInline ? 0 : header.getHeight();
    }
}
