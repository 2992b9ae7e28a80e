/*
 * Streams a locker right through the Android DRM framework and hands playback to WidevinePlayer.
 * playMovie shows a progress dialog and asks the server to start a stream. In sonic proxy mode the
 * response already has all license fields, so playback starts at once; otherwise a second stream
 * is created first to get the stream id that the license URL needs. wvPlay then acquires and
 * processes the rights request and launches the player. The async handlers write the shared fields
 * (r, assetUri, streamId, customData, position, captions) that the DRM listeners, stop and resume
 * read later, so initializeDRM must run before playMovie.
 */
package com.elrorix.android.drm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.elrorix.android.analytics.Trackers;
import com.elrorix.android.data.AccountManager;
import com.elrorix.android.utils.ActivityHolder;
import com.elrorix.android.utils.ErrorDialog;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.UrlHelper;

import java.util.HashMap;
import java.util.List;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.R;
import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.data.ProfileDao;
import net.elrorix.android.model.LockerRight;
import net.elrorix.android.model.User;

/**
 * The annotation only silences API-level lint warnings for the android.drm calls below; it adds no
 * runtime version check.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DrmManagerHc implements PlaybackManager {
	/**
	 * Created once in initializeDRM and reused for every later play; wvPlay needs it to exist.
	 */
	private DrmManagerClient drmManagerClient;
    private String assetUri;
    private String captionsUri;
    /**
     * The right being played, set by playMovie; the handlers, DRM listeners, streamStop and
     * streamResume all dereference it.
     */
    private LockerRight r;
    /**
     * Taken from the stream start response and kept so the non-proxy path can pass it to wvPlay
     * once the second stream is created.
     */
    private int playbackPosition;
    private String streamId;
	private String customData;
    /**
     * Index 0 goes into the non-proxy rights request and index 1 into the proxy-mode request.
     */
    private static final String[] PORTAL_KEYS = new String[] {
    	"warnerbros", "CN", "IDM"};
    /**
     * Shown by playMovie and dismissed by wvPlay or errorHandler, whichever finishes the start
     * sequence.
     */
    private ProgressDialog dialog;
    private Context context;
    
    /**
     * msg.obj is a map of stream start response fields; the file location is rewritten by
     * convertWidevineProtocol before it is stored.
     */
    private final Handler streamStartSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
    		assetUri = convertWidevineProtocol((String)params.get("fileLocation"));
    		playbackPosition = (Integer)params.get("playPosition");
    		captionsUri = (String)params.get("closedCaptionFileLocation");
    		// Proxy mode gets the DRM server URL, stream id, device id and custom data in this
    		// response and can play now; otherwise a stream must be created first and playback
    		// continues in uvStreamCreateSuccessHandler.
    		if (r.isSonicProxyMode()) {
    			streamId = (String)params.get("streamId");
    	    	customData = (String)params.get("customData");

    	        String drmServerUrl = (String)params.get("drmServerUrl");
    	        String deviceId = (String)params.get("deviceId");
    	    	wvPlay(getDrmInfoRequest(drmServerUrl, streamId, deviceId), playbackPosition);    		
    		} else {
    			ProfileDao.uvStreamCreate(uvStreamCreateSuccessHandler, 
        				errorHandler, 
        				r
        				);
    		}
    	}
    };
	/**
	 * msg.obj is the new stream id, which the no-argument getDrmInfoRequest needs to build the
	 * license URL; the position saved by the start handler is reused here.
	 */
	private final Handler uvStreamCreateSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		streamId = (String)msg.obj;
    		Logger.d("FlxDrm", "DrmManagerHc.streamCreateSuccessHandler: proxy URL https://...");
	    	wvPlay(getDrmInfoRequest(), playbackPosition);
    	}
    };
	private final Handler streamStopSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.streamStopSuccessHandler "+r+" streamId "+streamId);
    	}
    };
	/**
	 * Unlike the start handler, this leaves the file location unconverted and starts no playback;
	 * it only refreshes the fields that later license and stop calls read.
	 */
	private final Handler streamResumeSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		HashMap<String, Object> params = (HashMap<String, Object>)msg.obj;
    		assetUri = (String)params.get("fileLocation");
    		streamId = (String)params.get("streamId");
    		customData = (String)params.get("customData");
    	}
    };
	private final Handler uvStreamDeleteSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.uvStreamDeleteSuccessHandler "+r+" streamId "+streamId);
    	}
    };
	/**
	 * Replaces streamId, so a later streamStop deletes this resumed stream rather than the first
	 * one.
	 */
	private final Handler uvStreamResumeSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		streamId = (String)msg.obj;
    		Logger.d("FlxDrm", "DrmManagerHc.streamResumeSuccessHandler "+r+" streamId "+streamId);
    	}
    };
	private final Handler updatePlaybackPositionSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.updatePlaybackPositionSuccessHandler");
    	}
    };
    private final Handler trackLicenseSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.trackLicenseSuccessHandler: streamId "+streamId);
    	}
    };
    private final Handler ackLicenseSuccessHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.ackLicenseSuccessHandler: customData "+customData);
    	}
    };
    /**
     * Used for background calls (stop, resume, position, license reporting), so their failures are
     * only logged and never shown to the user.
     */
    private final Handler silentErrorHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Logger.d("FlxDrm", "DrmManagerHc.silentErrorHandler: "+msg);
    	}
    };
	/**
	 * Handles failures in the playMovie chain: reports the error to the trackers, dismisses the
	 * dialog and shows an error dialog only when msg.obj is a DaoException.
	 */
	private final Handler errorHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		Activity activity = ActivityHolder.instance().getTopLevelActivity();
    		// Nothing is reported or shown when the top activity is finishing.
    		if (activity == null || !activity.isFinishing()) {
    			trackPlaybackEvent("api_error");
    			ConvivaHelper.sendInsightEvent("playback-error", r.assetId, r.getTitle(), "api_error", r.isSonicProxyMode());
        		Logger.d("FlxDrm", "DrmManagerHc.errorHandler: "+msg);
        		if (dialog != null) {
        			// The dismiss is wrapped because the dialog's window may already be gone.
        			try {
        				dialog.dismiss();
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		}
        		if (msg.obj instanceof DaoException) {
        			DaoException de = (DaoException)msg.obj;
        			ErrorDialog.handleException(de, ActivityHolder.instance().getTopLevelActivity(), 0);
        		}    			
    		}
    	}
    };
    
    /**
     * Fixed answers for this streaming-only implementation: no root check, no extra setup beyond
     * initializeDRM.
     */
    @Override
	public boolean isRooted() {
		return false;
	}
	
	@Override
	public boolean isInitialized() {
		return true;
	}
	
	@Override
	public boolean isStreamingMode() {
		return true;
	}
	
	/**
	 * Download registration does not apply to streaming, so these three calls throw.
	 */
	@Override
	public void registerAssetOnDownloadComplete(LockerRight right) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void unregisterLocalAsset(LockerRight right) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void registerAllLocalAssets(List<LockerRight> rightsList) {
		throw new UnsupportedOperationException();
	}

	@Override
    public void initializeDRM(Context context) {
    	// The context is replaced on every call, but the DRM client stays bound to whichever
    	// context first created it.
    	this.context = context;
    	//Instantiate DrmManagerClient and set the event listeners
        if (drmManagerClient == null) {
        	Logger.d("FlxDrm", "DrmManagerHc.initializeDRM: new DrmManagerClient");
            drmManagerClient = new android.drm.DrmManagerClient(context);
            drmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
                public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                    switch (event.getType()) {
                    case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:
                        Logger.d("FlxDrm", "Rights installed");
                        break;
                    default:
                        break;
                    }
                }
            });

            // When a rights request is processed, proxy mode reports license success with
            // trackLicense and then acknowledges the custom data from the stream start response.
            drmManagerClient.setOnEventListener(new DrmManagerClient.OnEventListener() {
                public void onEvent(DrmManagerClient client, DrmEvent event) {
                    switch (event.getType()) {
                    case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                        Logger.d("FlxDrm", "Info Processed\n");
            			if (r.isSonicProxyMode()) {
            				ProfileDao.trackLicense(trackLicenseSuccessHandler, silentErrorHandler, r, streamId, true);
                	        ProfileDao.ackLicense(ackLicenseSuccessHandler, silentErrorHandler, customData);
            			}
                        break;
                    }
                }
            });

            // Maps the error type to a log line; for a failed rights request it also tells the
            // attached player about a license error and, in proxy mode, reports the failed
            // license.
            drmManagerClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
                public void onError(DrmManagerClient client, DrmErrorEvent event) {
                    String msg = "";
                    switch (event.getType()) {
                        case DrmErrorEvent.TYPE_ALL_RIGHTS_REMOVED:
                            msg = "Remove All Rights failed\n";
                            break;
                        case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                            msg = "Not Supported\n";
                            break;
                        case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                            msg = "No Internet Connection\n";
                            break;
                        case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                            msg = "Out of Memory\n";
                            break;
                        case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        	if (player != null) {
                        		player.notifyPlaybackFailure(WidevinePlayer.PlaybackError.LICENSE, null);
                        	}
                			if (r.isSonicProxyMode()) {
                				ProfileDao.trackLicense(trackLicenseSuccessHandler, silentErrorHandler, r, streamId, false);
                			}
                            msg = "Process DRM Info failed\n";
                            break;
                        case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                            msg = "Remove all rights\n";
                            break;
                        case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                            msg = "Rights not installed\n";
                            break;
                        case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                            msg = "Rights renewal not allowed\n";
                            break;
                        case DrmErrorEvent.TYPE_DRM_INFO_PROCESSED:
                            msg = "Info Processed failed\n";
                            break;
                    }
                    // Types not listed leave msg empty, so only the event's own message is logged.
                    if (msg.length() > 0) {
                        Logger.e("FlxDrm", msg);
                    }
                    msg = "DrmErrorEvent message: " + event.getMessage();
                    Logger.e("FlxDrm", msg);
                }
            });
        }
    }
	
	@Override
    public void terminateDRM() {
    }
        
    /**
     * Non-proxy request: the license URL comes from the right and the stream id returned by
     * uvStreamCreate, and the device id key is added only when a user is logged in.
     */
    private DrmInfoRequest getDrmInfoRequest() {
    	DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
        String licenseUrl = ApiBuilder.widevineLicense(r, streamId);
        rightsAcquisitionInfo.put("WVDRMServerKey", licenseUrl);
        rightsAcquisitionInfo.put("WVAssetURIKey", assetUri);
        rightsAcquisitionInfo.put("WVPortalKey", PORTAL_KEYS[0]);
        rightsAcquisitionInfo.put("WVLicenseTypeKey", "1");
        String deviceId = getWvDeviceId();
        if (deviceId != null) {
            Logger.d("FlxDrm", "DrmManagerHc.getDrmInfoRequest WVDeviceIDKey = " + deviceId);
            rightsAcquisitionInfo.put("WVDeviceIDKey", deviceId);        	
        }
        return rightsAcquisitionInfo;    
    }
    
    /**
     * A user with id 42 gives "42@WVM-" followed by the getUdt value; returns null when no user is
     * logged in.
     */
    private static String getWvDeviceId() {
        String deviceId = null;
        User user = AccountManager.instance().getUser();
        if (user != null) {
        	deviceId = user.getId() + "@WVM-" + ElrorixApplication.getUdt();        	
        }
    	return deviceId;
    }
    
    /**
     * Proxy-mode request: every value comes straight from the stream start response, and the
     * device id key is always set, even to null.
     */
    private DrmInfoRequest getDrmInfoRequest(String drmServer, String streamId, String deviceId) {
    	DrmInfoRequest rightsAcquisitionInfo = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, "video/wvm");
        rightsAcquisitionInfo.put("WVDRMServerKey", drmServer);
        rightsAcquisitionInfo.put("WVAssetURIKey", assetUri);
        rightsAcquisitionInfo.put("WVPortalKey", PORTAL_KEYS[1]);
        rightsAcquisitionInfo.put("WVLicenseTypeKey", "1");
        rightsAcquisitionInfo.put("WVStreamIDKey", streamId);
        rightsAcquisitionInfo.put("WVDeviceIDKey", deviceId);
        return rightsAcquisitionInfo;
    }

	@Override
    public void playMovie(LockerRight right) {
		// r is set before the context check, so without initializeDRM the right is stored but no
		// dialog or server request follows.
		this.r = right;
    	Logger.d("FlxDrm", "DrmManagerHc.playMovie "+right);
		if (context != null) {
			String initialStatus = context.getResources().getString(R.string.initializing);
			Activity activity = ActivityHolder.instance().getTopLevelActivity();
		    // The dialog is shown only over a live activity and cannot be cancelled, so the user
		    // waits until wvPlay or errorHandler dismisses it.
		    if (activity != null && !activity.isFinishing()) {
		       	dialog = new ProgressDialog(activity);
	       		dialog.setMessage(initialStatus);
	       		dialog.setIndeterminate(true);
	       		dialog.setCancelable(false);
	       		dialog.setCanceledOnTouchOutside(false);
	       		dialog.show();
		    }
		    trackPlayback();
		    trackPlaybackEvent("stream_create");
	        // Proxy mode asks for "low" quality and the other path for "adaptive".
	        ProfileDao.streamStart(streamStartSuccessHandler, errorHandler, r, 
	        		r.isSonicProxyMode() ? "low" : "adaptive");
		}
    }	

	@Override
    public void streamStop(int resumePosition) {
    	Logger.d("FlxDrm", "DrmManagerHc.streamStop");
    	trackPlaybackEvent("stream_delete");
        ProfileDao.streamStop(streamStopSuccessHandler, silentErrorHandler, r, streamId, 
        		resumePosition >= 0 ? Integer.toString(resumePosition) : null);
        if (!r.isSonicProxyMode()) {
            ProfileDao.uvStreamDelete(uvStreamDeleteSuccessHandler, silentErrorHandler, streamId);
        }
    }
    
    @Override
    public void streamResume() {
    	Logger.d("FlxDrm", "DrmManagerHc.streamResume");
		trackPlaybackEvent("stream_resume");
    	// Resume asks for "adaptive" even in proxy mode, unlike the "low" used at play start;
    	// failures are silent and no player is launched.
    	if (r.isSonicProxyMode()) {
    		ProfileDao.streamStart(streamResumeSuccessHandler, silentErrorHandler, r, "adaptive");    		
    	} else {
	        ProfileDao.uvStreamCreate(uvStreamResumeSuccessHandler, silentErrorHandler, r);
    	}
    }	
        
    @Override
	public void updatePlaybackPosition(int resumePosition) {
    	Logger.d("FlxDrm", "DrmManagerHc.updatePlaybackPosition");
        ProfileDao.updatePlaybackPosition(updatePlaybackPositionSuccessHandler, 
        		silentErrorHandler, r, Integer.toString(resumePosition));		
	}
        
    /**
     * acquireDrmInfo builds the DRM info and processDrmInfo submits it; the outcome arrives later
     * through the listeners set in initializeDRM.
     */
    protected void wvPlay(DrmInfoRequest drmInfoRequest, int playPosition) {
    	Logger.d("FlxDrm", "DrmManagerHc.wvPlay: "+assetUri);
        String path = assetUri;
        DrmInfo drmInfo = drmManagerClient.acquireDrmInfo(drmInfoRequest);
        try {
            drmManagerClient.processDrmInfo(drmInfo);
        } catch (IllegalArgumentException e) {
            Logger.e("FlxDrm", "DrmManagerClient.processDrmInfo received invalid drmInfo, exiting", e);
            if (dialog != null) {
            	try {
            		dialog.dismiss();
            	} catch (Exception e2) {
    				e2.printStackTrace();
            	}
            }
            return;
    	}
        if (dialog != null) {
        	try {
        		dialog.dismiss();
        	} catch (Exception e) {
				e.printStackTrace();
        	}
        }

        // The player is launched right after submission without waiting for the rights-installed
        // event.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "video/*");
        // A new task is required because the stored context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
        intent.putExtra("KEY_ASSET_URI", assetUri);
        intent.putExtra("KEY_ASSET_ID", r.assetId);
        intent.putExtra("KEY_RIGHT_ID", r.rightId);
        intent.putExtra("KEY_TITLE", r.getTitle());
        intent.putExtra("KEY_IS_SONIC_PROXY_MODE", r.isSonicProxyMode());
        intent.putExtra("KEY_IS_EPISODE", r.isEpisode());
        intent.putExtra("KEY_IS_RENTAL", r.isRental);
        intent.putExtra("KEY_PLAY_POSITION", playPosition);
        intent.putExtra("KEY_CAPTIONS_URI", captionsUri);
        intent.setClass(context, WidevinePlayer.class);
        context.startActivity(intent);
    }        
    
    @Override
    public Uri wvResume() {
        return null;
    }

    @Override
    public void wvStop() {
    }
    
    private static String convertWidevineProtocol(String oldUrl) {
        String newUrl = oldUrl;
        if (ElrorixApplication.getAndroidBuildInt() >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
        	newUrl = oldUrl.replace("http:", "widevine:");
        }
        return newUrl;
    }
    
    private void trackPlayback() {
    	Trackers.instance().track(getPlaybackTag(), getPlaybackTitle());    	
    }
    
    /**
     * Reports under the "Streaming" category with the URL-encoded device model as label and a
     * value of 0.
     */
    private void trackPlaybackEvent(String event) {
    	Trackers.instance().trackEvent(getPlaybackTag(), getPlaybackTitle(), 
    			"Streaming", UrlHelper.urlEncode(Build.MODEL), event, 0);    	
    }
    
    @Override
	public String getPlaybackTag() {
    	return "/movie/play/streaming";
    }
    
    @Override
    public String getPlaybackTitle() {
    	// Before any right is set the title ends in "null", since string concatenation prints the
    	// null reference.
    	return "Movie Play Streaming - " + (r != null ? r.getTitle() : null);
    }
    
    /**
     * Set from outside through setPlayer; the error listener notifies it of license failures only
     * when it is non-null.
     */
    private WidevinePlayer player;

	public void setPlayer(WidevinePlayer player) {
		this.player = player;		
	}
	
	public WidevinePlayer getPlayer() {
		return player;
	}
}
