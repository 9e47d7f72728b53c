package com.bosch.measuringmaster.ui.popover;

import com.bosch.measuringmaster.enums.WallSideSelection;

/**
 * Choice of a side of a wall; a picture has no wall sides, so only the listener is used.
 */
public class MenuSelectWallSideView {

    public interface MenuSelectWallSideDelegate {
        void onSelectWallSide(WallSideSelection option);
    }
}
