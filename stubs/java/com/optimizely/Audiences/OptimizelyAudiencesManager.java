// Stand-in for the old Optimizely Android SDK's audience targeting (see com.optimizely.Build).
package com.optimizely.Audiences;

import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.Map;

public class OptimizelyAudiencesManager {

    private final Optimizely optimizely;
    private final DimensionsEvaluatorFactory evaluators;

    public OptimizelyAudiencesManager(Optimizely optimizely, DimensionsEvaluatorFactory evaluators) {
        this.optimizely = optimizely;
        this.evaluators = evaluators;
    }

    /** The user is in when every condition matches; an unknown dimension never matches. */
    public boolean isUserInAudience(OptimizelyExperiment experiment) {
        if (experiment.audience == null) {
            return true;
        }
        for (Map.Entry<String, String> condition : experiment.audience.entrySet()) {
            DimensionsEvaluatorFactory.DimensionEvaluator evaluator = evaluators.evaluatorFor(condition.getKey());
            if (evaluator == null || condition.getValue() == null || !evaluator.evaluate(condition.getValue())) {
                optimizely.verboseLog("Audiences", "Not in audience of %s (%s)", experiment.experimentId, condition.getKey());
                return false;
            }
        }
        return true;
    }
}
