/*
 * Fetches one page of news articles from the server and fills the caller's list by parsing the
 * JSON body. Network and parse failures are both logged and rethrown as DaoException, so callers
 * handle a single checked exception type.
 */
package com.elrorix.android.data;

import com.elrorix.android.model.NewsItem;
import com.elrorix.android.net.RestClient;
import com.elrorix.android.utils.Logger;

import java.io.IOException;
import java.util.List;

import net.elrorix.android.data.ApiBuilder;
import net.elrorix.android.data.DaoException;

import org.json.JSONArray;
import org.json.JSONException;

public class NewsDao {
    public static void getNewsArticles(List<NewsItem> newsItems, int page, int numArticles) throws DaoException {
        
        RestClient restClient = new RestClient(ApiBuilder.newsArticles(page, numArticles));
        String jstring = null;
        try {
        	jstring = restClient.get().getResponse();
		} catch (IOException ie) {
			Logger.e("FlxMain", "NewsDao.get IOException", ie);
			throw DaoException.create(ie);
		}
		
        // Parse JSON Response
        try {
			// The body must be a top-level JSON array; any other shape throws JSONException here.
			JSONArray jsonNewsArray = new JSONArray(jstring);
			NewsItem.parseNewsArray(jsonNewsArray, newsItems);
        } catch (JSONException je) {
        	DaoException de = DaoException.create(je);
			Logger.e("FlxMain", "NewsDao.get DaoException", de);
			throw de;
        }
        
    }
    
}
