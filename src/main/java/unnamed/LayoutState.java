/*
 * Cursor state for one RecyclerView layout pass: adapter position, step direction, available
 * space, layout direction and line bounds. hasMore checks that the position lies within the
 * state's item count. next fetches that position's view from the recycler and then steps the
 * position by itemDirection. next does not check the range, so callers test hasMore first.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LayoutState {
        public boolean recycle = true;
        public int available;
        public int currentPosition;
        public int itemDirection;
        public int layoutDirection;
        public int startLine = 0;
        public int endLine = 0;
        public boolean stopInFocusable;
        public boolean infinite;

        public boolean hasMore(RecyclerView.State state) {
            // False for negative positions as well as those at or past the item count, so stepping
            // past either end stops the loop.
            return this.currentPosition >= 0 && this.currentPosition < state.getItemCount();
        }

        public View next(RecyclerView.Recycler recycler) {
            View view = recycler.getViewForPosition(this.currentPosition);
            // For example, position 4 with itemDirection -1 returns the view for 4 and leaves the
            // position at 3.
            this.currentPosition += this.itemDirection;
            return view;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("LayoutState{");
            builder.append("mAvailable=");
            builder.append(this.available);
            builder.append(", mCurrentPosition=");
            builder.append(this.currentPosition);
            builder.append(", mItemDirection=");
            builder.append(this.itemDirection);
            builder.append(", mLayoutDirection=");
            builder.append(this.layoutDirection);
            builder.append(", mStartLine=");
            builder.append(this.startLine);
            builder.append(", mEndLine=");
            builder.append(this.endLine);
            builder.append('}');
            return builder.toString();
        }
    }
