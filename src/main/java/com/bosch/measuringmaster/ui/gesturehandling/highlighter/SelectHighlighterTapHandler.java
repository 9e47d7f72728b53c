/*
 * Selects the highlighter nearest a tap within a zoom-dependent radius; if none is hit, it clears
 * the selection and reports a tap release. It does nothing when tapping highlighters is disabled.
 */
package com.bosch.measuringmaster.ui.gesturehandling.highlighter;

import com.bosch.measuringmaster.model.CGPoint;
import com.bosch.measuringmaster.model.HighlighterModel;
import com.bosch.measuringmaster.model.ThermoModel;
import com.bosch.measuringmaster.ui.gesturehandling.IHighlighterObjectSelector;
import com.bosch.measuringmaster.ui.gesturehandling.IPlanHighlighterHandler;
import com.bosch.measuringmaster.ui.gesturehandling.ITapHandler;

public class SelectHighlighterTapHandler implements ITapHandler {

    private IHighlighterObjectSelector highlighterSelector;
    private IPlanHighlighterHandler planHandler;

    private final boolean isHighlighterTapEnabled;

    public SelectHighlighterTapHandler(IHighlighterObjectSelector highlighterSelector,
                                       IPlanHighlighterHandler planHandler,
                                       boolean isHighlighterTapEnabled
    ) {
        this.planHandler = planHandler;
        this.highlighterSelector = highlighterSelector;
        this.isHighlighterTapEnabled = isHighlighterTapEnabled;
    }

    @Override
    public boolean handleTap(CGPoint position, float translationScale, float constScale) {
        if (!isHighlighterTapEnabled) {
            return false;
        }

        boolean hasTapped;
        // For thermo plans the caller's position is divided in place into thermo coordinates.
        if (planHandler instanceof ThermoModel) {
            position.x /= constScale;
            position.y /= constScale;
        }

        float invScale = (float) (1.0 / Math.sqrt(translationScale));
        // translationScale 4 gives invScale 0.5, so a non-thermo plan with constScale 2 uses
        // radius 50 and a thermo plan uses 25.
        float distance = (planHandler instanceof ThermoModel ? 1.0F : constScale) * 50.0F * invScale;

        HighlighterModel tappedHighlighter = planHandler.hitHighlightersTest(position, distance);

        // A hit only selects; no release callback is sent.
        if (tappedHighlighter != null) {
            highlighterSelector.selectHighlighter(tappedHighlighter);
            hasTapped = true;
        } else {
            // A miss deselects the object models, notifies the release and returns false.
            highlighterSelector.deselectObjectModels();
            highlighterSelector.delegateOnViewTapRelease();
            hasTapped = false;
        }

        return hasTapped;
    }
}
