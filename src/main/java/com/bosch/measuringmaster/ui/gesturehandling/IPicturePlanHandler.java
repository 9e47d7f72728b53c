package com.bosch.measuringmaster.ui.gesturehandling;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.WallDrawAngleModel;
import com.bosch.measuringmaster.model.WallLineModel;
import com.bosch.measuringmaster.model.WallRectModel;

/**
 * interface for a view that supports hit tests of the drawn lines, rects, angles and circle rects
 */
public interface IPicturePlanHandler {
    /**
     * All four tests take the same position, tolerance and segment flag, so a caller can try them
     * in turn with one set of arguments.
     */
    public WallLineModel hitLineTest(CGPoint position, float tolerance, boolean includeSegments);
    public WallRectModel hitRectTest(CGPoint position, float tolerance, boolean includeSegments);
    public WallDrawAngleModel hitAngleTest(CGPoint position, float tolerance, boolean includeSegments);
    public WallRectModel hitCircleRectTest(CGPoint position, float tolerance, boolean includeSegments);
}
