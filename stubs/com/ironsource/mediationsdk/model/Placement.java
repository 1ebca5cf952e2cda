// Stand-in for the IronSource SDK's ad placement (ad services are not rebuilt).
package com.ironsource.mediationsdk.model;

/**
 * Lacks the real reward fields.
 */
public class Placement {
    private final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }

    @Override
    public String toString() {
        return placementName;
    }
}
