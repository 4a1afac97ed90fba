package app.ui.greedo;

import java.util.ArrayList;
import java.util.List;

/**
 * Packs items into rows contentWidth pixels wide, growing each row until its height drops to
 * targetRowHeight or below. Results are only appended, never recomputed, so call clear() when the
 * width or the items change.
 */
public class RowCalculator {

    /** The target height of each row in pixels */
    public int targetRowHeight = 600;

    /** Width of the container holding all the rows */
    public int contentWidth = -1;

    /** Holds the width & height of each item */
    public List<ItemSize> items;

    /** Store information about indices of the first item in a row */
    public List<Integer> rowStarts;

    /** Store information of which row the item is in */
    public List<Integer> rowIndices;

    /** A simple interface that provides aspect ratios for items */
    public interface AspectRatioProvider {
        /**
         * @param i the position of the item
         * @return the item's aspect ratio
         */
        double getAspectRatio(int i);
    }

    public AspectRatioProvider aspectRatioProvider;

    public RowCalculator(AspectRatioProvider aspectRatioProvider) {
        this.aspectRatioProvider = aspectRatioProvider;
        items = new ArrayList<>();
        rowStarts = new ArrayList<>();
        rowIndices = new ArrayList<>();
    }

    /**
     * For example, height 432 with ratio 1.5 gives ceil(648.0) = 648.
     */
    public final int computeRowWidth(int rowHeight, double totalAspectRatio) {
        return (int) Math.ceil(rowHeight * totalAspectRatio);
    }

    /**
     * Computes rows on demand until the position has a recorded row.
     */
    public int getRowIndex(int position) {
        if (position >= rowIndices.size()) {
            computeRows(position);
        }

        return rowIndices.get(position);
    }

    /**
     * Extends one item at a time until the requested row exists.
     */
    public int getRowStart(int rowIndex) {
        if (rowIndex >= rowStarts.size()) {
            while (rowIndex >= rowStarts.size()) {
                computeRows(items.size() + 1);
            }
        }
        return rowStarts.get(rowIndex);
    }

    public final void computeRows(int minimumSize) {

        if (contentWidth == -1) {
            throw new RuntimeException("Invalid content width. Did you forget to set it?");
        }

        if (aspectRatioProvider == null) {
            throw new RuntimeException("Size calculator delegate is missing. Did you forget to set it?");
        }

        // Resumes after the items already sized. Row numbers continue after the last recorded row.
        int index = items.size();
        int rowNumber = 0;
        if (rowIndices.size() > 0) {
            rowNumber = rowIndices.get(rowIndices.size() - 1) + 1;
        }

        // Starting at Integer.MAX_VALUE keeps the loop running until a row closes, so a call never
        // stops mid-row.
        int rowHeight = Integer.MAX_VALUE;
        double totalAspectRatio = 0.0;
        List<Double> currentAspectRatios = new ArrayList<>();

        while (index <= minimumSize || rowHeight > targetRowHeight) {
            double aspectRatio = aspectRatioProvider.getAspectRatio(index);

            boolean isNewRow = false;
            // A negative ratio marks an item shown full width in its own row. It also closes the
            // pending row early.
            if (aspectRatio < 0) {
                isNewRow = true;
            } else {
                totalAspectRatio += aspectRatio;
                currentAspectRatios.add(aspectRatio);
            }

            computeRowWidth(rowHeight, totalAspectRatio);
            // For example, width 1080 with ratio 1.5 gives 720, which keeps the row open. Adding
            // ratio 1.0 gives 432, which closes it.
            rowHeight = (int) Math.ceil(contentWidth / totalAspectRatio);
            boolean isHeightWithinToleranceOfTarget = rowHeight <= targetRowHeight;

            if (isHeightWithinToleranceOfTarget || isNewRow) {
                int elements = currentAspectRatios.size();
                // A full-width item closes the pending row, if there is one, and starts its own.
                if (isNewRow && elements > 0) {
                    rowStarts.add(index - elements);
                }
                rowStarts.add(isNewRow ? index : index - elements + 1);

                // Per-item width adjustments; all stay zero
                int[] widthAdjustments = new int[elements];
                int itemsWidth = 0;
                for (int i = 0; i < elements; i++) {
                    if (isNewRow && !isHeightWithinToleranceOfTarget) {
                        // Pending items cut short by a full-width item get 75% of the target
                        // height, so 600 becomes 450.
                        rowHeight = (int) Math.ceil(targetRowHeight * 0.75);
                    }
                    // Capped so the row never exceeds contentWidth when ceil rounding overshoots.
                    int width = Math.min(contentWidth - itemsWidth, computeRowWidth(rowHeight, currentAspectRatios.get(i)) - widthAdjustments[i]);
                    items.add(new ItemSize(width, rowHeight));
                    rowIndices.add(rowNumber);
                    itemsWidth += width;
                }

                if (isNewRow) {
                    // The pending items, if any, hold the row before the full-width item's own.
                    if (elements > 0) rowNumber++;
                    // For example, ratio -2.0 at width 1080 gives height 540.
                    int height = (int) Math.ceil(contentWidth / Math.abs(aspectRatio));
                    items.add(new ItemSize(contentWidth, height));
                    rowIndices.add(rowNumber);
                }

                currentAspectRatios.clear();
                totalAspectRatio = 0.0;
                rowNumber++;
            }
            index++;
        }
    }

    /**
     * After this, the next computeRows starts again at item 0 and row 0.
     */
    public void clear(){
        items.clear();
        rowStarts.clear();
        rowIndices.clear();
    }
}
