/*
 * Builds one square swatch per entry of COLORS in a horizontal row. A tap compares that colour
 * with the selected shape's colour; if they differ, it sets the colour on the shape and then tells
 * the delegate. With no selected shape, taps do nothing. The page keeps no typing state, so
 * endEditing and setHost do nothing.
 */
package com.bosch.measuringmaster.ui.popover;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bosch.measuringmaster.R;
import com.bosch.measuringmaster.model.PictureShapeModel;

/**
 * Popover page with the colours a shape on a picture can be drawn in. Tapping a colour gives it
 * to the selected shape (undoable).
 */
public class MenuSelectPictureColorView extends LinearLayout implements MenuPopoverItem {

    /**
     * Told the new colour only after it has been set on the shape.
     */
    public interface MenuPictureColorDelegate {
        void onColorChanged(int color);
    }

    /** The colours offered, the default yellow first. */
    private static final int[] COLORS = new int[]{0xFFFAE42A, 0xFFE20015, 0xFF78BE20, 0xFF005691, 0xFFFFFFFF, 0xFF000000};

    private final MenuPictureColorDelegate delegate;
    private PictureShapeModel selectedShape;

    public MenuSelectPictureColorView(Context context, MenuPictureColorDelegate delegate) {
        super(context);
        this.delegate = delegate;
        setOrientation(HORIZONTAL);
        int size = getResources().getDimensionPixelSize(R.dimen.color_swatch_size);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onColorSelected(color);
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            // Margins are a quarter of the swatch size on each side, e.g. 40 px swatches get 10 px
            // margins and 20 px between neighbours.
            params.setMargins(size / 4, size / 4, size / 4, size / 4);
            addView(swatch, params);
        }
    }

    private void onColorSelected(int color) {
        // Tapping the shape's current colour changes nothing, and the delegate is not called.
        if (selectedShape != null && selectedShape.getColor() != color) {
            selectedShape.setColor(color);
            if (delegate != null) {
                delegate.onColorChanged(color);
            }
        }
    }

    /**
     * Filled by MenuPopover when a non-null shape is selected; until then it stays null and taps
     * are ignored.
     */
    public void setSelectedShape(PictureShapeModel selectedShape) {
        this.selectedShape = selectedShape;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.colors);
    }

    @Override
    public void endEditing() {
    }

    @Override
    public void setHost(BasePopover host) {
    }
}
