/*
 * One shared instance owns a Timer whose single task loops while a volatile flag is set. On each
 * pass it drains a list of ImageOrders, downloads each URL, stores the bitmap on the order's tag
 * object according to its type code, and messages the order's handler so a view can redraw.
 * startTask must run before orders are placed, because orders that arrive while stopped are
 * dropped with a warning. stopTask clears the flag, empties the list and cancels the Timer, and
 * the running loop ends at its next check of the flag. Caller threads and the worker share the
 * list and lock on it for each add, remove and clear.
 */
package com.elrorix.android.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.elrorix.android.model.Actor;
import net.elrorix.android.model.ImageOrder;
import net.elrorix.android.model.Movie;
import net.elrorix.android.model.NetflixQueueItem;
import net.elrorix.android.model.NewsStory;
import net.elrorix.android.model.Photo;
import net.elrorix.android.util.HttpImageHelper;

/**
 * Background polling task for fetching image bitmaps
 */
public class ImageTaskImpl implements ImageTask {

    /**
     * Created lazily by instance() with no locking.
     */
    private static ImageTaskImpl mInstance;

    private Timer mImageTimer;

    private volatile boolean mRunImageTask;
    
    /**
     * Index 0 is processed next: orderImageLifo inserts there, and orderImageFifo appends.
     */
    private final ArrayList<ImageOrder> mImageOrderQueue = new ArrayList<ImageOrder>();
    
    public static ImageTaskImpl instance() {
        if (mInstance == null) {
            mInstance = new ImageTaskImpl();
        }
        return mInstance;
    }
    
    public boolean isRunning() {
        return mRunImageTask;
    }

    /**
     * Synchronized with stopTask so the two don't interleave; a call while running does nothing,
     * and a new Timer is created after stopTask has discarded the old one.
     */
    public synchronized void startTask() {
        // if task not running
        if (!mRunImageTask) {
            // signal that the task has started
            mRunImageTask = true;
            if (mImageTimer == null) {
                mImageTimer = new Timer();
            }
            // start polling task
            TimerTask imageTask = new TimerTask() {

                @Override
                public void run() {
                    ImageOrder imageOrder;
                    Bitmap bitmap;
                    
                    while (mRunImageTask) {
                        try {
                            // The emptiness check runs outside the lock, so if the list empties
                            // before remove(0) runs, the resulting IndexOutOfBoundsException ends
                            // this pass and the loop goes to sleep.
                            while (!mImageOrderQueue.isEmpty()) {
                            	try {                                
                            		synchronized (mImageOrderQueue) {
                            			imageOrder = mImageOrderQueue.remove(0);
                            		}
                            		if (imageOrder == null) {
                            			break;
                            		}
                            	} catch (IndexOutOfBoundsException ioobe) {
                                    break;
                                }
                            	
                            	// A malformed URL or other IOException is caught below the sleep:
                            	// the order has already been removed and is dropped, and the loop
                            	// resumes without sleeping. With a null tag the bitmap is fetched
                            	// but neither stored nor announced.
                            	bitmap = HttpImageHelper.fetchImage(new URL(imageOrder.urlString));
	                            if (imageOrder.tag != null) {
	                            	// Types 0, 6 and 8 store a SoftReference that the garbage
	                            	// collector may clear under memory pressure; types 3, 4, 7 and
	                            	// 9 keep a strong reference; any other type stores nothing but
	                            	// still notifies the handler.
	                            	switch (imageOrder.type) {
	                            	case 0:
	                            		((Movie) imageOrder.tag). thumbnailSoftBitmap = new SoftReference<Bitmap>(bitmap);
	                            		break;
	                            	case 6:
	                            		NewsStory newsStory = (NewsStory) imageOrder.tag;
	                            		newsStory.mSoftPhoto = new SoftReference<Bitmap>(bitmap);
	                            		break;
	                            	case 8:
	                            		final Photo galleryPhoto = (Photo)imageOrder.tag;
	                            		galleryPhoto.galleryBitmap = new SoftReference<Bitmap>(bitmap);
	                            		break;
	                            	case 3:
	                            		final Photo photo = (Photo) imageOrder.tag;
	                            		photo.bitmap = bitmap;
	                            		break;
	                            	case 9:
	                            		Logger.d("FlxMain", "ElrorixActivity mImageOrderQueue url:" + imageOrder.urlString);
	                            		// falls through
	                            	case 4:
	                            		Actor actor = (Actor)imageOrder.tag;
	                            		actor.bitmap = bitmap;
	                            		break;
	                            	case 7:
	                            		final NetflixQueueItem item = (NetflixQueueItem)imageOrder.tag;
	                            		item.thumbnailBitmap = bitmap;
	                            		break;
	                            	default:
	                            		break;
	                            	}
	                            	final Handler refreshHandler = imageOrder.refreshHandler;
	                                if (refreshHandler != null && imageOrder.movieView != null) {
	                                    // Sent with what 0 and the view as obj, only when both
	                                    // handler and view are set; it is handled on the handler's
	                                    // own thread.
	                                    refreshHandler.sendMessage(
	                                            Message.obtain(refreshHandler, 0, imageOrder.movieView));
	                                }
	                            }
                            }
                            // After each emptied list the worker waits one second, so a new order
                            // can wait up to a second plus any download in progress.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Logger.e("FlxMain", "sleep exception");
                        } catch (IOException e) {
                            Logger.e("FlxMain", "Failed to download a movie poster", e);
                        }
                    }
                }
            };
            if (mImageTimer != null) {
                // Runs once after 300 ms; because the task loops until stopped, it keeps the
                // Timer's thread to itself.
                mImageTimer.schedule(imageTask, 300);
            }
        }
    }

    public synchronized void stopTask() {
        mRunImageTask = false;
        synchronized (mImageOrderQueue) {
            mImageOrderQueue.clear();
        }
        if (mImageTimer != null) {
            // Timer.cancel does not interrupt a running task, so the loop exits only after its
            // current download or sleep and its next flag check.
            mImageTimer.cancel();
            mImageTimer.purge();
        }
        mImageTimer = null;
    }

    @Override
    public void orderImage(ImageOrder order) {
    	orderImageLifo(order);
    }
    
    @Override
    public void orderImageLifo(ImageOrder order) {
        // Without a started task the order is not queued at all.
        if (!mRunImageTask) {
            Logger.w("FlxMain", "Illegal state: ImageTask has not started");
        } else {
            // Insert at the beginning of the queue
            synchronized (mImageOrderQueue) {
                mImageOrderQueue.add(0, order);
            }
        }
    }
    
    
    @Override
    public void orderImageFifo(ImageOrder order) {
        if (!mRunImageTask) {
            Logger.w("FlxMain", "Illegal state: ImageTask has not started");
        } else {
            // Insert at the end of the queue
            synchronized (mImageOrderQueue) {
                mImageOrderQueue.add(order);
            }
        }
    }

}
