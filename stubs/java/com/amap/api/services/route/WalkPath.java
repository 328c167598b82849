// Stand-in for Amap's WalkPath (a map-data server): a straight walking path.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkPath extends Path {
    private final List<WalkStep> steps;

    /**
     * Always one straight step; the real service follows streets.
     */
    WalkPath(LatLonPoint from, LatLonPoint to) {
        this(Collections.singletonList(new WalkStep(from, to)));
    }

    private WalkPath(List<WalkStep> steps) {
        super(length(steps), time(steps), join(steps));
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
