/*
 * Adds gaps around items placed by GreedoLayoutManager, using its RowCalculator to find where rows
 * begin. Each item gets spacing on its right and bottom. Only items in the first row also get it
 * on top, and only the first item of each row gets it on the left, so every gap, inner or outer,
 * is one spacing wide.
 */
package app.ui.greedo;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrora.a500pxdownloader.ui.greedolayout.GreedoLayoutManager;

import java.util.Objects;

public class GreedoItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * In pixels, like the offsets it fills; the no-argument constructor keeps 64.
     */
    public int spacing = 64;

    public GreedoItemDecoration() {
    }

    public GreedoItemDecoration(int itemSpacing) {
        spacing = itemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Row data comes only from GreedoLayoutManager, so any other layout manager is rejected
        // with an IllegalArgumentException.
        if (!(parent.getLayoutManager() instanceof GreedoLayoutManager)) {
            throw new IllegalArgumentException(String.format("The %s must be used with a %s", GreedoItemDecoration.class.getSimpleName(), GreedoLayoutManager.class.getSimpleName()));
        }

        GreedoLayoutManager layoutManager = (GreedoLayoutManager)parent.getLayoutManager();
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        int position;
        if (holder != null) {
            position = holder.getAbsoluteAdapterPosition();
        } else position = -1;

        // The -1 from a null holder also equals NO_POSITION; such a view keeps whatever outRect
        // already held.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        outRect.top = 0;
        outRect.bottom = spacing;
        outRect.left = 0;
        outRect.right = spacing;

        Objects.requireNonNull(layoutManager);
        // getRowIndex and getRowStart may compute further rows on demand. That computation throws
        // a RuntimeException unless the calculator already has its content width and aspect ratio
        // provider set.
        RowCalculator rowCalculator = layoutManager.rowCalculator;

        boolean isFirstRow = rowCalculator.getRowIndex(position) == 0;
        // Example with spacing 64: the first item of row 0 gets 64 on all four sides. The next
        // item in that row gets left 0 and 64 on the other sides. The first item of row 1 gets top
        // 0 and 64 on the left, right and bottom.
        boolean rowStartsWithPosition = rowCalculator.getRowStart(rowCalculator.getRowIndex(position)) == position;

        if (isFirstRow) {
            outRect.top = spacing;
        }

        if (rowStartsWithPosition) {
            outRect.left = spacing;
        }
    }
}
