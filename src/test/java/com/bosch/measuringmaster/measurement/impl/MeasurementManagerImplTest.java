/*
 * Checks that each measurement is filed under the project selected when it is added, and that a
 * project also sees measurements its objects reference. It also checks that a second manager built
 * on the same application reads all of this back. The selected project is global state set through
 * MeasuringMasterApp, so what each addMeasurement and getMeasurements call does depends on the
 * selection made before it.
 */
package com.bosch.measuringmaster.measurement.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bosch.measuringmaster.app.MeasuringMasterApp;
import com.bosch.measuringmaster.model.measurement.DistanceMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementManagerImplTest {

    /**
     * Builds a result of type 1 with the given value, so the measurements in the test differ only
     * by value.
     */
    private static DistanceMeasurement measurement(float value) {
        DistanceMeasurement measurement = new DistanceMeasurement();
        measurement.setResultType(1);
        measurement.setResultValue(value);
        return measurement;
    }

    /**
     * A project's measurements are those taken in it and those its objects use; the list and its
     * references are kept after a restart, and unused ones can be dropped with their last use.
     */
    @Test
    public void projectMeasurementsAndReferences() {
        MeasurementManagerImpl manager = new MeasurementManagerImpl(RuntimeEnvironment.getApplication());
        MeasuringMasterApp.saveSelectedProjID("house");
        DistanceMeasurement inHouse = measurement(1f);
        manager.addMeasurement(inHouse);
        MeasuringMasterApp.saveSelectedProjID("garage");
        DistanceMeasurement inGarage = measurement(2f);
        manager.addMeasurement(inGarage);
        manager.addObjectReference("house", "AREA_CALCULATOR", inGarage);

        // A second manager on the same application must load everything the first one stored.
        MeasurementManagerImpl restarted = new MeasurementManagerImpl(RuntimeEnvironment.getApplication());
        assertEquals(2, restarted.getGlobalMeasurementsList().size());
        // The newest measurement comes first: the garage one, added second, is "#2".
        assertEquals("#2", restarted.getGlobalMeasurementsList().get(0).getResultName());
        // Garage is still selected, so only its own measurement counts. House then counts its own
        // measurement plus the one it references.
        assertEquals(1, restarted.getMeasurements().size());
        MeasuringMasterApp.saveSelectedProjID("house");
        assertEquals(2, restarted.getMeasurements().size());

        // With true, the referenced measurement leaves the global list along with its last
        // reference, which leaves only "#1".
        restarted.deleteObjectReference("house", "AREA_CALCULATOR", true);
        assertEquals(1, restarted.getGlobalMeasurementsList().size());
        assertEquals("#1", restarted.getMeasurements().get(0).getResultName());
        restarted.addMeasurement(measurement(3f));
        // Names continue from the count already reached, not from the list size: with one
        // measurement left, the next one is "#3", not "#2".
        assertTrue(restarted.getGlobalMeasurementsList().get(0).getResultName().equals("#3"));
    }
}
