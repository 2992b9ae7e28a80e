// Stand-in for the old Optimizely Android SDK's preview mode (see com.optimizely.Build): the
// variations chosen for preview, stored for the next launch and applied during it.
package com.optimizely.Preview;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Optimizely;

import java.util.LinkedHashMap;
import java.util.Map;

public class OptimizelyPreview {

    private static final String PREVIEW_KEY = "previewVariations";

    private final Optimizely optimizely;
    private final Gson gson = new Gson();
    /** Experiment id to variation id; empty when not previewing. */
    private Map<String, String> previewVariations = new LinkedHashMap<String, String>();

    public OptimizelyPreview(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    /** Stores the variations and asks for preview mode on the next launch. */
    public void savePreviewData(Map<String, String> variationsByExperiment) {
        OptimizelyStorageFactory.getSharedPreferenceInstance(optimizely).putString(PREVIEW_KEY, gson.toJson(variationsByExperiment));
        optimizely.getUserDefaults(optimizely.getCurrentContext()).edit().putBoolean("OptimizelyPreviewMode", true).apply();
    }

    /** False when no variations are stored for preview. */
    public synchronized boolean loadPreviewData() {
        String json = OptimizelyStorageFactory.getSharedPreferenceInstance(optimizely).getString(PREVIEW_KEY);
        Map<String, String> loaded = null;
        try {
            loaded = json == null ? null : gson.<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        } catch (JsonParseException e) {
            loaded = null;
        }
        previewVariations = loaded != null ? loaded : new LinkedHashMap<String, String>();
        return !previewVariations.isEmpty();
    }

    public synchronized String getPreviewVariationId(String experimentId) {
        return previewVariations.get(experimentId);
    }

    /** Experiment and variation descriptions, or their ids where the data file lacks them. */
    public synchronized Map<String, String> getHumanReadableExperimentsToVariations() {
        Map<String, String> readable = new LinkedHashMap<String, String>();
        Map<String, OptimizelyExperiment> experiments = optimizely.getOptimizelyData().getExperimentsById();
        for (Map.Entry<String, String> entry : previewVariations.entrySet()) {
            OptimizelyExperiment experiment = experiments.get(entry.getKey());
            OptimizelyExperiment.Variation variation = experiment == null ? null : experiment.getVariation(entry.getValue());
            readable.put(experiment != null && experiment.description != null ? experiment.description : entry.getKey(),
                    variation != null && variation.description != null ? variation.description : entry.getValue());
        }
        return readable;
    }
}
