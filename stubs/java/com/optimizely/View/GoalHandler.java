// Stand-in for the old Optimizely Android SDK's goal handler (see com.optimizely.Build): records
// each screen the user views as a goal.
package com.optimizely.View;

import android.app.Activity;

import com.optimizely.Optimizely;

public class GoalHandler {

    private final Optimizely optimizely;

    public GoalHandler(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    void activityViewed(Activity activity) {
        optimizely.trackGoal("GoalHandler", "Viewed %s", activity.getClass().getSimpleName());
    }
}
