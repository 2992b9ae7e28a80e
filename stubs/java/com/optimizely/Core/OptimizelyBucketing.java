// Stand-in for the old Optimizely Android SDK's bucketing (see com.optimizely.Build): puts a user
// in a variation by a stable hash of user and experiment.
package com.optimizely.Core;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.nio.charset.Charset;
import java.util.zip.CRC32;

public class OptimizelyBucketing {

    /** Bucket points run from 0 to 9999, matching variation traffic in basis points. */
    static final int MAX_TRAFFIC = 10000;

    private final Optimizely optimizely;

    public OptimizelyBucketing(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /**
     * The same user always gets the same variation of an experiment. Null when the user's point
     * falls past the traffic of all variations (not in the experiment).
     */
    public OptimizelyExperiment.Variation bucketUser(OptimizelyExperiment experiment, String userId) {
        CRC32 crc = new CRC32();
        crc.update((userId + ":" + experiment.experimentId).getBytes(Charset.forName("UTF-8")));
        long point = crc.getValue() % MAX_TRAFFIC;
        long upTo = 0;
        for (OptimizelyExperiment.Variation variation : experiment.variations) {
            upTo += Math.max(0, variation.traffic);
            if (point < upTo) {
                optimizely.verboseLog("Bucketing", "User in variation %s of experiment %s", variation.variationId,
                        experiment.experimentId);
                return variation;
            }
        }
        return null;
    }
}
