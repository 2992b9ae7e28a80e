/*
 * Asks each ad frequency rule repeatedly whether to show an ad, records the answers as a pattern,
 * and checks that reset starts the pattern over.
 */
package com.elrorix.android.ads.rule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdRulesTest {

    /**
     * Builds a string with x for an ad shown and . for one held back. adShown is called only after
     * a yes, so a rule's state advances only on ads that were shown.
     */
    private static String run(AdRule rule, int calls) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            boolean show = rule.shouldShowAd();
            shown.append(show ? 'x' : '.');
            if (show) rule.adShown();
        }
        return shown.toString();
    }

    @Test
    public void intervalCapShowsFirstThenEveryIntervalAndRestartsOnReset() {
        IntervalCapRule rule = new IntervalCapRule(3);
        // With interval 3, the first call and then every third call show an ad: calls 1, 4 and 7.
        assertEquals("x..x..x", run(rule, 7));
        rule.reset();
        assertEquals("x.", run(rule, 2));
    }

    @Test
    public void launchRuleShowsOnceUntilReset() {
        LaunchRule rule = new LaunchRule();
        assertEquals("x..", run(rule, 3));
        rule.reset();
        assertEquals("x.", run(rule, 2));
    }

    @Test
    public void timeCapHoldsBackWithinTheIntervalUntilReset() {
        // With a one-hour cap, every call after the first falls within the interval while the test
        // runs.
        TimeCapRule rule = new TimeCapRule(60 * 60 * 1000);
        assertEquals("x..", run(rule, 3));
        rule.reset();
        assertEquals("x.", run(rule, 2));
    }
}
