/*
 * Fetches the promotions feed on a worker thread, parses it into the two lists the caller
 * supplies, and reports the outcome through Android handlers. Success sends an empty message with
 * what 0. Network or JSON failures send a message with what 0 whose obj is a DaoException.
 */
package com.elrorix.android.data;

import android.os.Handler;
import android.os.Message;

import com.elrorix.android.model.CarouselItem;
import com.elrorix.android.model.PromoItem;
import com.elrorix.android.utils.Logger;
import com.elrorix.android.utils.WorkerThreads;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;
import net.elrorix.android.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class PromoDao {
    /**
     * The lists are filled from the worker thread, so the caller should read them only after
     * successHandler receives its message.
     */
    public static void get(final List<CarouselItem> featuredItems, 
            final List<PromoItem> hotTodayItems, 
            final Handler successHandler, final Handler errorHandler) {
        WorkerThreads.instance().invokeLater(
            new Runnable() {
                @Override
                public void run() {
                    final String response;
                    try {
                        final URL url = new URL(ApiBuilder.promos());
                        response = HttpHelper.fetchUrl(url, true, true);
                    } catch (MalformedURLException mue) {
                        // A bad API URL is not sent to errorHandler; it is rethrown unchecked on
                        // the worker thread.
                        throw new RuntimeException(mue);
                    } catch (IOException ie) {
                        final DaoException de = DaoException.create(ie);
                        Logger.e("FlxMain", "PromoDao.get DaoException", de);
                        final Message message = Message.obtain(null, 0, de);
                        errorHandler.sendMessage(message);
                        // Returning here is required: response stays unassigned on this path, and
                        // parsing must not run.
                        return;
                    }
                    
                    try {
                        final JSONArray promos = new JSONArray(response);
                        // Both lists are handed to PromoItem.parseArray together, and the success
                        // message goes out only if it returns without a JSONException.
                        PromoItem.parseArray(promos, featuredItems, hotTodayItems);
                        successHandler.sendEmptyMessage(0);
                    } catch (JSONException je) {
                        final DaoException de = DaoException.create(je);
                        Logger.e("FlxMain", "PromoDao.get DaoException", de);
                        final Message message = Message.obtain(null, 0, de);
                        errorHandler.sendMessage(message);
                    }
                }
            }
        );
    }
}
