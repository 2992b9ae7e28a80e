// Stand-in for the old Optimizely Android SDK's experiment data (see com.optimizely.Build). Holds
// the experiments of the data file locally, puts the user in variations (preview, then forced,
// then the variation stored from an earlier visit, then audience check and bucketing) and
// remembers the visits.
package com.optimizely.Core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Optimizely;
import com.optimizely.Preview.OptimizelyPreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OptimizelyData {

    private static final String DATA_FILE_KEY = "dataFile";
    private static final String FORCED_KEY = "forcedVariations";
    private static final String VISITED_PREFIX = "visited:";

    private final Optimizely optimizely;
    private final OptimizelyBucketing bucketing;
    private final Gson gson = new Gson();
    private final Map<String, OptimizelyExperiment> experimentsById = new LinkedHashMap<String, OptimizelyExperiment>();
    private volatile boolean shouldLoadData = true;
    private boolean projectEnabled = true;

    /** The data file: whether the project runs at all, and its experiments. */
    static class DataFile {
        boolean enabled = true;
        List<OptimizelyExperiment> experiments = new ArrayList<OptimizelyExperiment>();
    }

    public OptimizelyData(Optimizely optimizely, OptimizelyBucketing bucketing) {
        this.optimizely = optimizely;
        this.bucketing = bucketing;
    }

    public synchronized Map<String, OptimizelyExperiment> getExperimentsById() {
        return new LinkedHashMap<String, OptimizelyExperiment>(experimentsById);
    }

    /** While false, downloaded data files are stored for the next launch but not applied. */
    public void setShouldLoadData(boolean shouldLoadData) {
        this.shouldLoadData = shouldLoadData;
    }

    public synchronized boolean isProjectEnabled() {
        return projectEnabled;
    }

    /** Applies the data file stored by an earlier download, if there is a valid one. */
    public boolean loadLocalDataFile() {
        DataFile dataFile = parse(storage().getString(DATA_FILE_KEY));
        if (dataFile == null) {
            return false;
        }
        apply(dataFile);
        return true;
    }

    /** result may be null. */
    public void fetchRemoteDataFile(final OptimizelyNetworkResult<String> result, boolean onMainThread) {
        OptimizelyDownloader downloader = optimizely.getDownloader();
        if (downloader == null) {
            optimizely.verboseLog(true, "OptimizelyData", "Data file requested before start");
            return;
        }
        downloader.downloadDataFile(optimizely.getProjectId(), new OptimizelyNetworkResult<String>() {
            @Override
            public void onDownloadFinished(String json) {
                DataFile dataFile = parse(json);
                if (dataFile == null) {
                    onDownloadError(OptimizelyDownloader.INVALID_DATA_FILE);
                    return;
                }
                storage().putString(DATA_FILE_KEY, json);
                if (shouldLoadData) {
                    apply(dataFile);
                }
                if (result != null) {
                    result.onDownloadFinished(json);
                }
            }

            @Override
            public void onDownloadError(int statusCode) {
                optimizely.verboseLog(true, "OptimizelyData", "Data file download failed with status %d", statusCode);
                if (result != null) {
                    result.onDownloadError(statusCode);
                }
            }
        }, onMainThread);
    }

    /** Downloads the data file again and applies it at once. */
    public void reloadData() {
        setShouldLoadData(true);
        fetchRemoteDataFile(new OptimizelyNetworkResult<String>() {
            @Override
            public void onDownloadFinished(String result) {
                setShouldLoadData(false);
            }

            @Override
            public void onDownloadError(int statusCode) {
                setShouldLoadData(false);
            }
        }, false);
    }

    public synchronized boolean hasRunnableExperiments() {
        if (!projectEnabled) {
            return false;
        }
        for (OptimizelyExperiment experiment : experimentsById.values()) {
            if (experiment.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public boolean isImplementorAttemptingToForceBucket() {
        return !forcedVariations().isEmpty();
    }

    /** Puts this device in the variation whatever its bucket; a null variation removes the force. */
    public void forceVariation(String experimentId, String variationId) {
        Map<String, String> forced = forcedVariations();
        if (variationId == null) {
            forced.remove(experimentId);
        } else {
            forced.put(experimentId, variationId);
        }
        storage().putString(FORCED_KEY, forced.isEmpty() ? null : gson.toJson(forced));
    }

    /** The variation the user was put in on an earlier visit, or null if never visited. */
    public String getVisitedVariationId(String experimentId) {
        return storage().getString(VISITED_PREFIX + experimentId);
    }

    /**
     * The user's variation of a running experiment, visiting it if not done yet; null when the
     * experiment does not run or the user is outside it.
     */
    public synchronized OptimizelyExperiment.Variation getVariation(String experimentId) {
        OptimizelyExperiment experiment = experimentsById.get(experimentId);
        if (!projectEnabled || experiment == null || !experiment.isRunning()) {
            return null;
        }
        OptimizelyPreview preview = optimizely.getPreviewManager();
        OptimizelyExperiment.Variation variation = experiment.getVariation(
                preview != null ? preview.getPreviewVariationId(experimentId) : null);
        if (variation == null) {
            variation = experiment.getVariation(forcedVariations().get(experimentId));
        }
        if (variation == null) {
            variation = experiment.getVariation(getVisitedVariationId(experimentId));
        }
        if (variation == null && (optimizely.getAudiencesManager() == null
                || optimizely.getAudiencesManager().isUserInAudience(experiment))) {
            variation = bucketing.bucketUser(experiment, optimizely.instanceGetUserId(optimizely.getCurrentContext()));
        }
        if (variation != null) {
            storage().putString(VISITED_PREFIX + experimentId, variation.variationId);
        }
        return variation;
    }

    private Map<String, String> forcedVariations() {
        String json = storage().getString(FORCED_KEY);
        Map<String, String> forced = null;
        if (json != null) {
            try {
                forced = gson.fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
            } catch (JsonParseException e) {
                forced = null;
            }
        }
        return forced != null ? forced : new HashMap<String, String>();
    }

    private DataFile parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            DataFile dataFile = gson.fromJson(json, DataFile.class);
            return dataFile != null && dataFile.experiments != null ? dataFile : null;
        } catch (JsonParseException e) {
            optimizely.verboseLog(true, "OptimizelyData", "Invalid data file: %s", e.getMessage());
            return null;
        }
    }

    /** Replaces the experiments and visits each running one, so the user's variations are fixed. */
    private void apply(DataFile dataFile) {
        List<String> running = new ArrayList<String>();
        synchronized (this) {
            projectEnabled = dataFile.enabled;
            experimentsById.clear();
            for (OptimizelyExperiment experiment : dataFile.experiments) {
                if (experiment != null && experiment.experimentId != null) {
                    experimentsById.put(experiment.experimentId, experiment);
                    if (experiment.isRunning()) {
                        running.add(experiment.experimentId);
                    }
                }
            }
        }
        for (String experimentId : running) {
            getVariation(experimentId);
        }
        optimizely.verboseLog("OptimizelyData", "Loaded %d experiments, %d running", experimentsById.size(), running.size());
    }

    private OptimizelyStorage storage() {
        return OptimizelyStorageFactory.getSharedPreferenceInstance(optimizely);
    }
}
