package com.bosch.measuringmaster.ui.selector;

import com.bosch.measuringmaster.enums.WallDrawMode;
import com.bosch.measuringmaster.model.PointModel;
import com.bosch.measuringmaster.model.WallModel;

/**
 * A plan view that selects walls and keeps the state of the drawing tools.
 */
public interface IWallSelector {

	void selectWall(WallModel wall, boolean withoutDelegate);

	void deselectWall();

	WallModel getSelectedWall();

	void setWallDrawMode(WallDrawMode wallDrawMode);

	void setPolygonLastPoint(PointModel point);
}
