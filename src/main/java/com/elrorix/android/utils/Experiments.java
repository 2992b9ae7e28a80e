/*
 * Declares switches whose values come from a Google Tag Manager Container: each nested class
 * carries an @Experiment name with source GTM and overrides getRealValue to read one container
 * key, falling back to a fixed value when getContainer() returns null. The base types
 * BooleanExperiment, IntegerExperiment, StaticExperiment and EnumExperiment fix the value type of
 * each switch. Every constructor is protected, so instances come from code in this package, such
 * as the factories beside it.
 */
package com.elrorix.android.utils;

import com.elrorix.android.ads.NativeAdHelper;
import com.google.android.gms.tagmanager.Container;

public class Experiments extends ExperimentBase {

    /**
     * When there is no container, the value is not false as in the other boolean switches but
     * Properties.instance().isPhoneUi(), read through getPlatformDefault.
     */
    @Experiment(name = "News page display", source = ExperimentSource.GTM)
    public static class NewsPageExperiment extends BooleanExperiment {

        protected NewsPageExperiment() {
            super();
        }

        @Override
        public Boolean getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return getPlatformDefault();
            }
            return c.getBoolean("news.enabled");
        }

        private boolean getPlatformDefault() {
            return Properties.instance().isPhoneUi();
        }

    }

    /**
     * As with every boolean switch here except the news page, a missing container means false.
     */
    @Experiment(name = "Exposed showtimes in MD page", source = ExperimentSource.GTM)
    public static class ExposedShowtimesExperiment extends BooleanExperiment {

        protected ExposedShowtimesExperiment() {
            super();
        }

        @Override
        public Boolean getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return false;
            }
            return c.getBoolean("experiments.exposedShowtimes");
        }

    }

    @Experiment(name = "Hero trailer button A/B test", source = ExperimentSource.GTM)
    public static class MDHeroTrailerExperiment extends BooleanExperiment {

        protected MDHeroTrailerExperiment() {
            super();
        }

        @Override
        public Boolean getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return false;
            }
            return c.getBoolean("experiments.herotrailer");
        }
    }

    /**
     * The container value is read with getLong and returned unchanged; a missing container yields
     * 0L.
     */
    @Experiment(name = "HTTP cache override duration", source = ExperimentSource.GTM)
    public static class ClientHttpCacheDurationExperiment extends StaticExperiment<Long> {

        protected ClientHttpCacheDurationExperiment() {
            super();
        }

        @Override
        public Long getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return 0L;
            }
            return c.getLong("http.cache.duration");
        }

    }

    @Experiment(name = "HTTP cache override enabled", source = ExperimentSource.GTM)
    public static class ClientHttpCacheEnabledExperiment extends BooleanExperiment {

        protected ClientHttpCacheEnabledExperiment() {
            super();
        }

        @Override
        public Boolean getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return false;
            }
            return c.getBoolean("http.cache.enabled");
        }

    }

    @Experiment(name = "Post-trailer Next Trailer Count", source = ExperimentSource.GTM)
    public static class PostTrailerCountExperiment extends IntegerExperiment {
        /**
         * The fallback for a missing container is 0, not the 11 handed to the IntegerExperiment
         * constructor.
         */
        protected PostTrailerCountExperiment() {
            super(11);
        }

        @Override
        public Integer getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return 0;
            }
            // The long is narrowed with a plain cast, which keeps its low 32 bits: 5 stays 5,
            // while 4294967301 also becomes 5.
            return (int)c.getLong("experiments.trailer.endcap.nextcount");
        }

    }

    /**
     * Maps the container string onto EndcapHelper.PostTrailerModes; only NextTrailer and Off are
     * ever returned here.
     */
    @Experiment(name = "Post-trailer Behavior", source = ExperimentSource.GTM)
    public static class PostTrailerExperiment extends EnumExperiment<EndcapHelper.PostTrailerModes> {
        protected PostTrailerExperiment() {
            super(EndcapHelper.PostTrailerModes.class);
        }

        @Override
        public EndcapHelper.PostTrailerModes getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return EndcapHelper.PostTrailerModes.Off;
            }
            String value = c.getString("experiments.trailer.endcap");
            // equals is called on the literal, so a null string from the container falls through
            // to Off without throwing; only the exact, case-sensitive "next-trailer" selects
            // NextTrailer.
            if ("next-trailer".equals(value)) {
                return EndcapHelper.PostTrailerModes.NextTrailer;
            }
            return EndcapHelper.PostTrailerModes.Off;
        }

    }

    @Experiment(name = "Enable Optimizely (requires restart)", source = ExperimentSource.GTM)
    public static class OptimizelyExperiment extends BooleanExperiment {
        protected OptimizelyExperiment() {
            super();
        }
        @Override
        public Boolean getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return false;
            }
            return c.getBoolean("optimizely.enabled");
        }
    }

    @Experiment(name = "Native ad provider", source = ExperimentSource.GTM)
    public static class NativeAdExperiment extends EnumExperiment<NativeAdHelper.NativeAdProvider> {
        protected NativeAdExperiment() {
            super(NativeAdHelper.NativeAdProvider.class);
        }
        @Override
        public NativeAdHelper.NativeAdProvider getRealValue() {
            Container c = getContainer();
            if (c == null) {
                return NativeAdHelper.NativeAdProvider.Sharethrough;
            }
            String val = c.getString("ads.native.provider");
            // Only the exact, case-sensitive "dfp" selects the Dfp constant; any other string,
            // null included, gets the same default as a missing container.
            if ("dfp".equals(val)) {
                return NativeAdHelper.NativeAdProvider.Dfp;
            }
            return NativeAdHelper.NativeAdProvider.Sharethrough;
        }
    }


}
