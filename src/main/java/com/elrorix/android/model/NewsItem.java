/*
 * Builds NewsItem objects from JSON arrays of news entries and exposes their id, title, image URL
 * and link. parseNewsArray walks the array and calls parse on each object entry. parse reads each
 * field with a default, so absent keys yield 0 or null instead of throwing.
 */
package com.elrorix.android.model;

import android.text.Html;
import android.text.Spanned;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A news item. The title contains embedded HTML.
 */
public class NewsItem {
	protected long id;
	protected long authorId;
	protected String title;
	protected String imageUrl;
	protected String linkUrl;
	protected String itemType;
	
	protected NewsItem() {
		
	}
	
	/**
	 * Appends to the given list without clearing it; non-object entries are skipped, so [obj, "x",
	 * obj] adds two items.
	 */
	public static void parseNewsArray(JSONArray jsonArray, List<NewsItem> newsItems) {
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject articleJson = jsonArray.optJSONObject(i);
			if (articleJson != null) {
				NewsItem news = NewsItem.parse(articleJson);
				newsItems.add(news);
			}
		}
	}
	
	/**
	 * JSONObject should be an item object of the news array.
	 */
	protected static NewsItem parse(JSONObject jsonObject) {
		NewsItem article = new NewsItem();
		// An absent ID or author gives 0; absent strings give null.
		article.id = jsonObject.optLong("ID", 0);
		article.authorId = jsonObject.optLong("author", 0);
		article.title = jsonObject.optString("title", null);
		article.itemType = jsonObject.optString("type", null);
		article.linkUrl = jsonObject.optString("link", null);
		JSONObject imageJsonObject = jsonObject.optJSONObject("featured_image");
		// The image URL comes from the nested "featured_image" object's "source" and stays null
		// when that object is missing.
		if (imageJsonObject != null) {
			article.imageUrl = imageJsonObject.optString("source", null);	
		}
		return article;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * Renders the stored HTML into styled text; a null title becomes an empty Spanned rather than
	 * failing.
	 */
	public Spanned getFormattedTitle() {
		return Html.fromHtml(title != null ? title : "");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
