/*
 * Manages a set of switchable experiments. getExperiments finds them once by invoking each
 * ExperimentsComponent method whose return type carries @Experiment, then caches them in a static
 * array shared by all later calls. Each BaseExperiment's getValue takes an in-memory override
 * first, then a random coin flip if enabled, then its real value. persistOverrides writes
 * overridden values as JSON keyed by simple class name, and restoreOverrides feeds them back
 * through setStringOverride, so each subclass must parse the strings its valueToString produces.
 */
package com.elrorix.android.utils;

import com.elrorix.android.analytics.GaTagManager;
import com.elrorix.android.di.ExperimentsComponent;
import com.google.android.gms.tagmanager.Container;

import dagger.Lazy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.elrorix.android.ElrorixApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentBase {
    /**
     * Full list of experiments
     */
    private static BaseExperiment<?> experiments[] = null;

    /**
     * Get the current list of experiments
     */

    public static BaseExperiment<?>[] getExperiments(ExperimentsComponent component) {
        // Once filled, the cache is returned even when a different component is passed, so the
        // first component decides which instances are used.
        if (ExperimentBase.experiments != null) {
            return ExperimentBase.experiments;
        } else {
            ArrayList<BaseExperiment<?>> experimentList = new ArrayList<>();
            // getMethods also lists inherited public methods, and only those whose declared return
            // type is annotated are invoked, with no arguments.
            for (Method method : ExperimentsComponent.class.getMethods()) {
                // Return type must be annotated with @Experiment
                Class rtype = method.getReturnType();
                if (rtype != null && rtype.isAnnotationPresent(Experiment.class)) {
                    try {
                        // The instance returned here is the one that overrides are later set on
                        // and read from.
                        BaseExperiment<?> exp = (BaseExperiment<?>) method.invoke(component);
                        experimentList.add(exp);
                    } catch (ClassCastException | IllegalAccessException | InvocationTargetException e) {
                        // Skip methods that don't yield an experiment
                    }
                }
            }
            ExperimentBase.experiments = new BaseExperiment<?>[experimentList.size()];
            // toArray fills and returns the pre-sized array, because its length already equals the
            // list size.
            ExperimentBase.experiments = experimentList.toArray(experiments);
        }
        return ExperimentBase.experiments;
    }

    /**
     * Remove experiment overrides from memory only.
     */
    public static void resetOverrides(ExperimentsComponent component) {
        for (BaseExperiment<?> exp : getExperiments(component)) {
            // Only the flag is cleared; the stored value stays, but getValue ignores it until
            // setOverride runs again.
            exp.unsetOverride();
        }
    }

    /**
     * Persist all overrides to device storage.
     */
    public static void persistOverrides(ExperimentsComponent component) {
        boolean hasOverriden = false;

        JSONObject obj = new JSONObject();
        for (BaseExperiment<?> exp : getExperiments(component)) {
            if (exp.isOverridden()) {
                try {
                    // getValueStr goes through getValue, so with the flag set it writes the
                    // override. For example, a BooleanExperiment overridden to true is stored as
                    // its simple class name mapped to "True".
                    obj.put(exp.getClass().getSimpleName(), exp.getValueStr());
                    hasOverriden = true;
                } catch (JSONException e) {
                    Logger.w("FlxMain", "ExperimentBase.serializeOverrides JSON exception", e);
                }
            }
        }

        // When nothing is overridden, null is saved rather than an empty JSON object.
        ElrorixApplication.saveExperiments(hasOverriden ? obj.toString() : null);
    }


    /**
     * Restore overrides from the given JSON string.
     */
    public static void restoreOverrides(ExperimentsComponent component, String json) {
        // A null string means nothing was saved, and malformed JSON is also dropped below without
        // restoring anything.
        if (json == null) {
            return;
        }
        Logger.v("FlxMain", "ExperimentBase.restoreOverrides for component " + component.toString());

        // Keys must match the simple class names used by persistOverrides; two classes with the
        // same simple name would share one key, and the later one in the array wins.
        HashMap<String, BaseExperiment<?>> experimentMap = new HashMap<>();
        for (BaseExperiment<?> exp : getExperiments(component)) {
            experimentMap.put(exp.getClass().getSimpleName(), exp);
        }

        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        Iterator<?> keys = obj.keys();

        while (keys.hasNext()) {
            String key = (String) keys.next();
            BaseExperiment<?> exp = experimentMap.get(key);
            // Saved keys with no matching experiment are skipped.
            if (exp != null) {
                try {
                    // Only string values are restored; any other JSON type under a known key is
                    // ignored.
                    if (obj.get(key) instanceof String) {
                        String val = obj.getString(key);
                        Logger.v("FlxMain", "ExperimentBase.restoreOverrides restoring " + key + " to " + val);
                        exp.setStringOverride(val);
                    }
                } catch (JSONException e) {
                    Logger.w("FlxMain", "ExperimentBase.restoreOverrides JSON exception", e);
                }
            }
        }

    }

    /**
     * Base class for experiments
     */
    public static abstract class BaseExperiment<T> {
        // Optional override value
        private boolean isOverridden;
        /**
         * Kept after unsetOverride, but only read while isOverridden is true.
         */
        private T overrideValue;

        /**
         * Set by the members injector, and getContainer dereferences it, so injection must happen
         * before any container access.
         */
        protected Lazy<GaTagManager> mTagManager;

        protected BaseExperiment() {

        }

        public String getName() {
            String name;
            // The name comes from the subclass's own @Experiment annotation, and a class without
            // one reports "Unknown".
            if (getClass().isAnnotationPresent(Experiment.class)) {
                Experiment e = getClass().getAnnotation(Experiment.class);
                name = e.name();
            } else {
                name = "Unknown";
            }
            return name;
        }

        public ExperimentSource getSource() {
            ExperimentSource source;
            // Falls back to Other when the class has no annotation, the same value the annotation
            // uses by default.
            if (getClass().isAnnotationPresent(Experiment.class)) {
                Experiment e = getClass().getAnnotation(Experiment.class);
                source = e.source();
            } else {
                source = ExperimentSource.Other;
            }
            return source;
        }

        public String getRealValueStr() {
            return valueToString(getRealValue());
        }

        /**
         * An override wins even over an enabled coin flip. No result is cached, so getCoinFlip is
         * called anew on every call.
         */
        public T getValue() {
            T value;
            if (isOverridden) {
                value = overrideValue;
            } else {
                if (isCoinFlipEnabled()) {
                    value = getCoinFlip();
                } else {
                    value = getRealValue();
                }
            }
            return value;
        }

        public String getValueStr() {
            return valueToString(getValue());
        }

        public void setOverride(T state) {
            isOverridden = true;
            overrideValue = state;
        }

        public void unsetOverride() {
            isOverridden = false;
        }

        public boolean isOverridden() {
            return isOverridden;
        }

        /**
         * Subclasses return true here to get random values from getCoinFlip instead of the real
         * value.
         */
        protected boolean isCoinFlipEnabled() {
            return false;
        }

        protected abstract T getCoinFlip();

        public abstract void setStringOverride(String state);

        public abstract String[] getOptions();

        public abstract T getRealValue();

        public abstract void setOption(int option);

        protected abstract String valueToString(T value);

        protected Container getContainer() {
            return mTagManager.get().getContainer();
        }

        public boolean uiCanEdit() {
            return true;
        }
    }


    static abstract class BooleanExperiment extends BaseExperiment<Boolean> {

        @Override
        public void setStringOverride(String state) {
            // Boolean.parseBoolean ignores case, so the stored "True" restores as true and any
            // other text as false.
            setOverride(Boolean.parseBoolean(state));
        }

        @Override
        protected Boolean getCoinFlip() {
            return MathHelper.randomBool();
        }

        @Override
        public String[] getOptions() {
            return new String[]{"False", "True"};
        }

        @Override
        public void setOption(int option) {
            // Option 0 maps to false and any positive index to true, matching the order that
            // getOptions lists.
            setOverride(option > 0);
        }

        @Override
        protected String valueToString(Boolean value) {
            return value ? "True" : "False";
        }
    }

    static abstract class IntegerExperiment extends BaseExperiment<Integer> {
        private final Integer maxInt;

        protected IntegerExperiment(int max) {
            maxInt = max;
        }

        @Override
        public void setStringOverride(String state) {
            setOverride(Integer.parseInt(state));
        }

        @Override
        protected Integer getCoinFlip() {
            // Uses the same maxInt bound that sets how many options getOptions lists.
            return MathHelper.randomInt(maxInt);
        }

        @Override
        public String[] getOptions() {
            // The options are "0" up to max minus one, so max 3 gives "0", "1", "2"; setOption
            // stores the chosen index itself as the value.
            String[] vals = new String[maxInt];
            for (int i = 0; i < maxInt; i++) {
                vals[i] = Integer.toString(i);
            }
            return vals;
        }

        @Override
        public void setOption(int option) {
            setOverride(option);
        }

        @Override
        protected String valueToString(Integer value) {
            return value.toString();
        }
    }

    static abstract class EnumExperiment<T extends Enum<T>> extends BaseExperiment<T> {
        private final Class<T> enumClass;
        private final T[] enumValues;

        protected EnumExperiment(Class<T> enumClass) {
            this.enumClass = enumClass;
            // The constants are captured once in declaration order, which also fixes the option
            // indexes.
            this.enumValues = enumClass.getEnumConstants();
        }

        @Override
        public void setStringOverride(String state) {
            for (int i = 0; i < enumValues.length; i++) {
                // Matches on toString(), the same form valueToString writes, and stops at the
                // first match. An unknown string leaves the override state untouched.
                if (enumValues[i].toString().equals(state)) {
                    setOverride(enumValues[i]);
                    break;
                }
            }
        }

        @Override
        protected T getCoinFlip() {
            T[] constants = enumClass.getEnumConstants();
            int sel = MathHelper.randomInt(constants.length);
            return constants[sel];
        }

        @Override
        public String[] getOptions() {
            String[] vals = new String[enumValues.length];
            for (int i = 0; i < enumValues.length; i++) {
                vals[i] = enumValues[i].toString();
            }
            return vals;
        }

        @Override
        public void setOption(int option) {
            // Indexes past the end clamp to the last constant, so option 5 with three constants
            // selects index 2.
            int i = option >= enumValues.length ? enumValues.length - 1 : option;
            setOverride(enumValues[i]);
        }

        @Override
        protected String valueToString(T value) {
            return value == null ? "null" : value.toString();
        }
    }


    /**
     * Experiment with only a real value, but no test overrides.
     */
    static abstract class StaticExperiment<T> extends BaseExperiment<T> {

        /**
         * setStringOverride and setOption do nothing here, so restoring or picking an option never
         * overrides this type, and uiCanEdit reports false.
         */
        @Override
        protected T getCoinFlip() {
            return null;
        }

        @Override
        public void setStringOverride(String state) {
        }

        @Override
        public String[] getOptions() {
            return null;
        }

        @Override
        public void setOption(int option) {
        }

        @Override
        protected String valueToString(T value) {
            return value.toString();
        }

        @Override
        public boolean uiCanEdit() {
            return false;
        }
    }

    /**
     * Runtime retention is required because getExperiments, getName and getSource read the
     * annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Experiment {
        String name();

        ExperimentSource source() default ExperimentSource.Other;
    }

    public enum ExperimentSource {Other, SSP, GTM}
}
