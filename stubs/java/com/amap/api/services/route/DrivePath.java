// Stand-in for Amap's DrivePath (a map-data server): a driving path of straight legs, no tolls.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends Path {
    private final List<DriveStep> steps;

    DrivePath(List<DriveStep> steps) {
        super(length(steps), time(steps), join(steps));
        this.steps = steps;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }

    public float getTolls() {
        return 0;
    }

    public float getTollDistance() {
        return 0;
    }
}
