/*
 * Provides a codec priority list that the user reorders by dragging rows, with a divider row
 * separating ranked items above it from unranked items below. A touch on a row starts a drag: the
 * row is drawn into a translucent bitmap that a separate WindowManager overlay shows under the
 * finger, while the row's own contents are hidden. Each move reports the previous and new adapter
 * position to every registered listener. The built-in adapter is one of those listeners, and it
 * swaps neighbouring items so the dragged item follows the finger, moving the divider when it is
 * crossed. Releasing removes the overlay and sends onStopDrag and, when released over a row,
 * onDrop, while disabling the list mid-drag sends onCancelDrag so the adapter moves the item back.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipSettings.SipCodecSettings.Codec;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeBaseAdapter;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CodecsViewList extends ListView
{

    private static final String LOG_TAG = CodecsViewList.class.getSimpleName();
    /**
     * Recomputed in onLayout; when true a drag may start anywhere across the width, otherwise only
     * touches in the left three quarters start one and the rest reach the ListView's own
     * scrolling.
     */
    private boolean areAllItemsVisible = false;
    private int dragViewHeight;
    private int dragViewHalfHeight;
    /**
     * Half the row height minus the list's vertical offset on screen (raw Y minus local Y); drag()
     * adds it back to turn a local Y into the overlay window's Y.
     */
    private int dragPointOffset;
    /**
     * Adapter position the dragged item occupies now; it is updated after every move, so each
     * onDrag call reports a step from the last reported position.
     */
    private int draggedItemPosition;
    private int startPosition;
    private int endPosition;
    /**
     * Set by an ACTION_DOWN in the allowed area and cleared on release, on a down outside any row,
     * or by cancelDrag; while false, touch events go to ListView's normal handling.
     */
    private boolean isDragActive;
    /**
     * A set, so registering the same listener twice has no extra effect; notification order is not
     * defined.
     */
    private Set<DragAndDropListListener> dragAndDropListeners = new HashSet<DragAndDropListListener>();
    /**
     * Overlay image view owned by the window manager; it is non-null only between startDrag and
     * stopDrag/cancelDrag, and both check it before removing.
     */
    private View dragView;

    /**
     * Requires the dividerText attribute and throws InflateException without it; the list builds
     * its own adapter rather than taking one from outside.
     */
    public CodecsViewList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CodecsListView);

        String dividerItemText = attributes.getString(R.styleable.CodecsListView_dividerText);

        if (dividerItemText == null)
        {
            throw new InflateException("Divider text is not given");
        }

        attributes.recycle();

        DragAndDropAdapter adapter = new DragAndDropAdapter(context, dividerItemText);

        setAdapter(adapter);

        // Registering the adapter as a listener is what makes the data follow the finger; without
        // it only the floating copy would move.
        addDragAndDropListListener(adapter);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        //keep the scroll bar always visible
        super.setScrollbarFadingEnabled(false);
    }

    public void onViewOpen()
    {
    }

    public void addDragAndDropListListener(DragAndDropListListener listener)
    {
        dragAndDropListeners.add(listener);
    }

    public void removeDragAndDropListListener(DragAndDropListListener listener)
    {
        dragAndDropListeners.remove(listener);
    }

    public void initialize(Context context, DragAndDropListListener listListener)
    {
        addDragAndDropListListener(listListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
        {
            return false;
        }

        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        //only begin drag if the user touched the left 3/4 of the list if not all items are visible
        if (action == MotionEvent.ACTION_DOWN && (this.areAllItemsVisible || (x < getWidth() * 3 / 4)))
        {
            // Stays true for the rest of the gesture, so later MOVE and UP events are handled here
            // even when they fall outside the starting area.
            this.isDragActive = true;
        }

        if (!this.isDragActive)
        {
            return super.onTouchEvent(event);
        }

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // A touch below the last row or on padding gives INVALID_POSITION; the drag is
                // abandoned and returning false leaves the event unconsumed.
                this.startPosition = pointToPosition(x, y);
                if (this.startPosition == INVALID_POSITION)
                {
                    this.isDragActive = false;
                    return false;
                }
                // getChildAt counts only the children currently on screen, so the adapter position
                // is converted by subtracting the first visible position.
                View draggedView = getChildAt(this.startPosition - getFirstVisiblePosition());
                this.dragViewHeight = draggedView.getHeight();
                this.dragViewHalfHeight = this.dragViewHeight / 2;

                // Example: rows 80 high give a half height of 40; if the list sits 200 pixels down
                // the screen (raw Y minus local Y), the offset is 40 - 200 = -160.
                this.dragPointOffset = this.dragViewHalfHeight - ((int) event.getRawY() - y);

                startDrag(this.startPosition, x, y);
                // Called at once so the overlay gets the clamped, finger-centred placement; the
                // move here reports the same position twice, which the adapter ignores.
                drag(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                drag(x, y);
                break;
            // Any action other than down and move, such as ACTION_UP or ACTION_CANCEL, ends the
            // drag; the reordering already done during moves stays in the adapter.
            default:
                this.isDragActive = false;
                this.endPosition = pointToPosition(x, y);
                stopDrag(this.startPosition - getFirstVisiblePosition());
                // The drop is reported only when both the start and release points lie on rows;
                // listeners get onStopDrag with the last position first, then onDrop with start
                // and end.
                if (this.startPosition != INVALID_POSITION && this.endPosition != INVALID_POSITION)
                {
                    for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
                    {
                        dragAndDropListener.onStopDrag(draggedItemPosition);
                    }

                    for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
                    {
                        dragAndDropListener.onDrop(this.startPosition, this.endPosition);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (changed)
        {
            // Example: 6 items with last visible position 5 gives 6 <= 6, so every row fits and
            // drags may start across the full width; it is only recomputed when the bounds change.
            this.areAllItemsVisible = getAdapter().getCount() <= super.getLastVisiblePosition() + 1;
        }
    }

    /**
     * Removes any leftover overlay first so at most one exists, renders the row into a bitmap,
     * shows it in its own window, hides the real row's contents and every arrow, then notifies
     * listeners.
     */
    private void startDrag(int position, int x, int y)
    {
        stopDrag(position);
        this.draggedItemPosition = position;
        View draggedView = getChildAt(position - getFirstVisiblePosition());
        draggedView.setDrawingCacheEnabled(true);

        // Hidden before the row is drawn into the bitmap below, so the floating copy carries no
        // rank number.
        draggedView.findViewById(R.id.CodecsListItemRank).setVisibility(INVISIBLE);

        //Create a copy of the drawing cache so that it does not get recycled
        //by the framework when the list tries and clean up its cache
        int draggedViewWidth = draggedView.getWidth();
        int draggedViewHeight = draggedView.getHeight();

        // Same size as the row and ARGB_8888 so the alpha of the rounded background survives in
        // the translucent overlay.
        Bitmap dragBitmap = Bitmap.createBitmap(draggedViewWidth, draggedViewHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(dragBitmap);

        // Draw the actual contents of the appropriate list view row
        canvas.drawColor(Color.TRANSPARENT);

        Paint boxFill = new Paint();
        // Semi-transparent grey background drawn behind the row's contents with 10-pixel rounded
        // corners.
        boxFill.setARGB(0x7D, 0xaf, 0xaf, 0xaf);

        Paint boxStroke = new Paint();
        boxStroke.setARGB(0xc8, 0xff, 0xff, 0xff);
        boxStroke.setAntiAlias(true);
        boxStroke.setStyle(Paint.Style.STROKE);
        boxStroke.setStrokeWidth(4);

        canvas.drawRoundRect(new RectF(0, 0, draggedViewWidth, draggedViewHeight), 10, 10, boxFill);

        draggedView.draw(canvas);

        // Create a copy of the holding view
        WindowManager.LayoutParams dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP;
        dragLayoutParams.x = 0;
        // Provisional placement; drag() right after this replaces it with the clamped value.
        dragLayoutParams.y = y - this.dragPointOffset;

        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // FLAG_NOT_TOUCHABLE lets touches pass through the overlay, so the list keeps receiving
        // the move and up events, and FLAG_NOT_FOCUSABLE keeps input focus off it.
        dragLayoutParams.flags = 0
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        Context context = getContext();
        ImageView dragImageView = new ImageView(context);

        Helper.cleanupImageViewDrawable(dragImageView);
        dragImageView.setImageBitmap(dragBitmap);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The overlay becomes a separate window; it stays on screen until removeView in stopDrag
        // or cancelDrag.
        wm.addView(dragImageView, dragLayoutParams);
        this.dragView = dragImageView;

        // Only the floating copy shows the dragged item while the drag lasts; stopDrag and
        // cancelDrag make these views visible again.
        draggedView.findViewById(R.id.CodecsListItemArrow).setVisibility(INVISIBLE);
        draggedView.findViewById(R.id.CodecsListItemRank).setVisibility(INVISIBLE);
        draggedView.findViewById(R.id.CodecsListItemCodecName).setVisibility(INVISIBLE);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            childView.findViewById(R.id.CodecsListItemArrow).setVisibility(INVISIBLE);
        }

        // Sent after the overlay exists; the adapter records the dragged position and starts
        // hiding that row on refresh.
        for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
        {
            dragAndDropListener.onStartDrag(this.draggedItemPosition);
        }
    }

    /**
     * Moves the overlay, finds the row under the finger and reports the move from the last
     * position to it. Example: dragging from 2 with the finger over row 4 calls onDrag(2, 4) and
     * the adapter swaps 2 with 3, then 3 with 4. Over no row the current position is reused, so
     * nothing moves.
     */
    private void drag(int x, int y)
    {
        WindowManager.LayoutParams dragLayoutParams = (WindowManager.LayoutParams) this.dragView.getLayoutParams();
        // The local top is clamped between 0 and height minus row height so the copy stays within
        // the list. Example with the numbers above: y = 300 gives 260 + 40 + 160 = 460, which is
        // raw Y 500 minus 40, centring the copy on the finger.
        dragLayoutParams.y = Math.min(getHeight() - this.dragViewHeight, Math.max(0, (y - this.dragViewHalfHeight))) + this.dragViewHalfHeight - this.dragPointOffset;
        WindowManager windowManager = (WindowManager) (getContext().getSystemService(Context.WINDOW_SERVICE));
        windowManager.updateViewLayout(this.dragView, dragLayoutParams);

        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
        {
            position = draggedItemPosition;
        }

        for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
        {
            dragAndDropListener.onDrag(this.draggedItemPosition, position);
        }

        this.draggedItemPosition = position;
    }

    /**
     * Removes the overlay if one exists and makes arrow, rank and name visible on every child on
     * screen; with no overlay it only restores the views, which startDrag relies on.
     */
    private void stopDrag(int position)
    {
        if (this.dragView != null)
        {
            for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
            {
                dragAndDropListener.onStopDrag(position);
            }

            // Ensure to hide it first, otherwise the view might/will be drawn in the next cycle
            this.dragView.setVisibility(GONE);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.dragView);
            this.dragView = null;
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            childView.findViewById(R.id.CodecsListItemArrow).setVisibility(VISIBLE);
            childView.findViewById(R.id.CodecsListItemRank).setVisibility(VISIBLE);
            childView.findViewById(R.id.CodecsListItemCodecName).setVisibility(VISIBLE);
        }
    }

    /**
     * Used when the list is disabled mid-drag: listeners get the start and current positions so
     * the adapter can move the item back, then the overlay is removed and the views restored.
     */
    private void cancelDrag()
    {
        if (this.dragView != null)
        {
            int position = this.startPosition;
            for (DragAndDropListListener dragAndDropListener : dragAndDropListeners)
            {
                dragAndDropListener.onCancelDrag(position, draggedItemPosition);
            }

            // Ensure to hide it first, otherwise the view might/will be drawn in the next cycle
            this.dragView.setVisibility(GONE);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this.dragView);
            this.dragView = null;
        }

        this.isDragActive = false;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            childView.findViewById(R.id.CodecsListItemArrow).setVisibility(VISIBLE);
            childView.findViewById(R.id.CodecsListItemRank).setVisibility(VISIBLE);
            childView.findViewById(R.id.CodecsListItemCodecName).setVisibility(VISIBLE);
        }
    }

    /**
     * Disabled rows hide their arrows and disable the rank and name views; an active drag is
     * cancelled so no overlay stays behind.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            childView.findViewById(R.id.CodecsListItemArrow).setVisibility(enabled ? VISIBLE : INVISIBLE);
            childView.findViewById(R.id.CodecsListItemRank).setEnabled(enabled);
            childView.findViewById(R.id.CodecsListItemCodecName).setEnabled(enabled);
        }

        if (!enabled && this.isDragActive)
        {
            cancelDrag();
        }
    }

    /**
     * Positions are adapter positions. Per drag a listener gets onStartDrag, any number of onDrag
     * calls, then either onStopDrag with onDrop on release or onCancelDrag when the list is
     * disabled.
     */
    public interface DragAndDropListListener
    {
        public void onDrag(int fromPosition, int toPosition);

        public void onDrop(int fromPosition, int toPosition);

        public void onStartDrag(int position);

        public void onStopDrag(int position);

        public void onCancelDrag(int position, int previousPosition);
    }

    /**
     * Holds the three child views of one row and is stored as that row's tag so recycled rows skip
     * the lookups.
     */
    class ViewHolder
    {
        TextView rank;
        TextView name;
        ImageView arrow;
    }

    /**
     * An adapter to provide a ListView with a dynamic content list supporting a drag and drop operation
     * The contents of this list can be accessed by {@link DragAndDropAdapter#getItemsAboveDivider()}.
     *
     */
    public final class DragAndDropAdapter extends SafeBaseAdapter implements DragAndDropListListener
    {
        /**
         * Position of the null entry that stands for the divider row; entries before it are
         * ranked. It stays -1 until fillData runs.
         */
        private int dividerIndex = -1;
        private String dividerText = "";
        private LayoutInflater layoutInflater;
        private int[] viewRessourceIds;
        private int layoutRessourceId;
        /**
         * Position of the row hidden while dragIsActive is true; onDrag moves it with the item and
         * onCancelDrag resets it.
         */
        private int draggedItemIndex = -1;
        private boolean dragIsActive = false;
        // Represents the data that is included in the list
        private ArrayList<Codec> content;
        //An array of all views of the parent list view. This will be used in order to perform dynamic updates.
        private ViewHolder[] views;

        /**
         * @param context
         * @param dividerText The text shown in the divider row of this list
         */
        public DragAndDropAdapter(Context context, String dividerText)
        {
            this.layoutInflater = LayoutInflater.from(context);
            // The order arrow, rank, name matches indices 0, 1 and 2 read in getView.
            this.viewRessourceIds = new int[]{R.id.CodecsListItemArrow, R.id.CodecsListItemRank, R.id.CodecsListItemCodecName};
            this.layoutRessourceId = R.layout.view_settings_codec_priorities_list_item;
            this.content = new ArrayList<Codec>();
            this.views = new ViewHolder[0];
            this.dividerText = dividerText;
        }

        /**
         * Populates this adapter with data, which will be organized in the following way:
         *
         * <ul>
         * <li>Firstly, all the items of <code>dataAboveDivider</code></li>
         * <li>followed by one list element, which represents the divider item</li>
         * <li>finally, all the items of <code>dataBelowDivider</code></li>
         * </ul>
         *
         * @param dataAboveDivider
         * @param dataBelowDivider
         */
        public void fillData(List<Codec> dataAboveDivider, List<Codec> dataBelowDivider)
        {
            // Example: above [A, B] and below [C] give content [A, B, null, C], dividerIndex 2 and
            // four holder slots.
            this.content = new ArrayList<Codec>();
            content.addAll(dataAboveDivider);
            dividerIndex = dataAboveDivider.size();
            content.add(null);
            content.addAll(dataBelowDivider);

            // A fresh array with one slot per position, so holders from the previous data are
            // dropped and onDrag only sees rows bound since.
            views = new ViewHolder[content.size()];

            this.notifyDataSetChanged();
        }

        /**
         * For internal use only: Collects the items above the divider; the result is not used any further
         */
        public void evaluateData()
        {
            List<Codec> itemsAboveDivider = new LinkedList();
            Iterator<Codec> i = this.content.iterator();
            for (int index = 0; i.hasNext() && index < this.content.size(); index++)
            {
                if (index == dividerIndex)
                {
                    break;
                }
                itemsAboveDivider.add(i.next());
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a row only when no recycled view is supplied; either way its holder is
            // stored under this position so onDrag can refresh the row directly.
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(this.layoutRessourceId, null);
                ViewHolder holder = new ViewHolder();

                holder.arrow = (ImageView) convertView.findViewById(this.viewRessourceIds[0]);
                holder.rank = (TextView) convertView.findViewById(this.viewRessourceIds[1]);
                holder.name = (TextView) convertView.findViewById(this.viewRessourceIds[2]);

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            views[position] = holder;

            updateListItem(holder, position);

            return convertView;
        }

        @Override
        public int getCount()
        {
            return this.content.size();
        }

        @Override
        public Codec getItem(int position)
        {
            return this.content.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Updates the currently visible list elements, depending if an drag and drop operation is active or not
         */
        public void updateListItem(ViewHolder viewHolder, int position)
        {
            // Example with dividerIndex 2: positions 0 and 1 show "1." and "2.", the divider row
            // shows nothing, and position 3 shows "-"; the divider row's name is the divider text,
            // the rest use each codec's display value.
            viewHolder.rank.setText(position < dividerIndex ? String.format("%d.", position + 1) : position == dividerIndex ? "" : "-");
            viewHolder.name.setText(position != dividerIndex ? this.content.get(position).getValueForDisplay() : dividerText);

            // Visibility is only touched during a drag; afterwards the list's stopDrag or
            // cancelDrag restores it.
            if (dragIsActive)
            {
                if (position == draggedItemIndex)
                {
                    viewHolder.rank.setVisibility(View.INVISIBLE);
                    viewHolder.name.setVisibility(View.INVISIBLE);

                }
                else
                {
                    viewHolder.rank.setVisibility(View.VISIBLE);
                    viewHolder.name.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public void onStartDrag(int position)
        {
            dragIsActive = true;
            draggedItemIndex = position;
        }

        /**
         * The index is updated before reordering so the refreshed rows hide the dragged item at
         * its new place.
         */
        @Override
        public void onDrag(int fromIndex, int toIndex)
        {
            draggedItemIndex = toIndex;
            onDrag(fromIndex, toIndex, false);
        }

        /**
         * Moves the item at fromIndex to toIndex by adjacent swaps; longer moves recurse with
         * swapOnly set and refresh the whole range once. Example: [A, B, null, C] with divider 2,
         * moving 3 to 1 swaps 3 with 2 (divider becomes 3) then 2 with 1, giving [A, C, B, null].
         */
        private int onDrag(int fromIndex, int toIndex, boolean swapOnly)
        {
            if (fromIndex == toIndex)
            {
                return toIndex;
            }

            if (Math.abs(fromIndex - toIndex) > 1)
            {
                if (fromIndex < toIndex)
                {
                    int position = fromIndex;
                    for (; position < toIndex; position++)
                    {
                        onDrag(position, position + 1, true);
                    }
                }
                else
                {
                    int position = fromIndex;
                    for (; position > toIndex; position--)
                    {
                        onDrag(position, position - 1, true);
                    }
                }
            }
            else
            {
                // When a swap crosses the divider, the divider takes the other slot, so it always
                // points at the null entry.
                if (dividerIndex == fromIndex)
                {
                    dividerIndex = toIndex;
                }
                else if (dividerIndex == toIndex)
                {
                    dividerIndex = fromIndex;
                }

                Codec itemAtFromIndex = this.content.get(fromIndex);

                Codec itemAtToIndex = this.content.get(toIndex);

                this.content.set(fromIndex, itemAtToIndex);
                this.content.set(toIndex, itemAtFromIndex);
            }

            // Only the outermost call refreshes, covering every row between the two indices.
            if (!swapOnly)
            {
                // Update all items which have been dragged over
                int min = fromIndex < toIndex ? fromIndex : toIndex;
                int max = fromIndex < toIndex ? toIndex : fromIndex;
                for (int index = min; index <= max; index++)
                {
                    ViewHolder holder = views[index];
                    // Positions never bound by getView have no holder and are skipped.
                    if (holder == null)
                    {
                        // This is a normal use case - there are invisible views that don't need to be updated
                        continue;
                    }

                    updateListItem(holder, index);
                }
            }

            return toIndex;
        }

        /**
         * The content was already reordered during the moves, so the drop only ends the drag
         * state.
         */
        @Override
        public void onDrop(int fromIndex, int toIndex)
        {
            dragIsActive = false;
            evaluateData();
        }

        @Override
        public void onStopDrag(int fromIndex)
        {
            dragIsActive = false;
        }

        /**
         * Running the swaps in reverse order also restores the divider index. Example: a drag from
         * 1 to 3 swapped 1 with 2 and 2 with 3; moving 3 back to 1 swaps 3 with 2, then 2 with 1.
         */
        @Override
        public void onCancelDrag(int startIndex, int currentIndex)
        {
            // The item moves from its current index back to the start index.
            dragIsActive = false;
            draggedItemIndex = -1;
            onDrag(currentIndex, startIndex, false);
        }

        /**
         * Also re-lays out the list right away so visible rows rebind to the new data without
         * waiting for the next layout pass.
         */
        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
            CodecsViewList.this.layoutChildren();
        }

        /**
         * The sublist is backed by the current content, so later swaps show through it, while
         * fillData replaces the list it is tied to; it needs fillData first, since a divider index
         * of -1 is not a valid end.
         */
        public List<Codec> getItemsAboveDivider()
        {
            return this.content.subList(0, dividerIndex);
        }

        public int getDividerIndex()
        {
            return this.dividerIndex;
        }
    }
}
