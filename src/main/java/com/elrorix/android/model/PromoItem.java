/*
 * Model for a promo entry parsed from JSON, which also acts as a headline item whose bitmap comes
 * from Image. parseArray walks a JSON array and turns each object into an item through parse. It
 * puts CarouselItem results in the featured list and every other item in the hot-today list.
 */
package com.elrorix.android.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoItem extends Image implements HeadlineItem {
	protected String header;
	protected String linkUrl;
	protected int sequence;
	
	protected PromoItem() {
		
	}
	
	public static void parseArray(JSONArray jsonArray, List<CarouselItem> featuredItems, List<PromoItem> hotTodayItems) {
	    for (int i = 0; i < jsonArray.length(); i++) {
	        JSONObject jsonObject = jsonArray.optJSONObject(i);
	        // Array entries that are not JSON objects are skipped without error.
	        if (jsonObject != null) {
	            PromoItem item = parse(jsonObject);
	            if (item instanceof CarouselItem) {
	                featuredItems.add((CarouselItem) item);
	            } else {
	                hotTodayItems.add(item);
	            }
	        }
	    }
	}
	
    protected static PromoItem parse(JSONObject jsonObject) {
        String section = jsonObject.optString("section");
        PromoItem item;
        // Only the section value "featured" yields a CarouselItem. A missing section reads as an
        // empty string and gives a plain PromoItem.
        if ("featured".equals(section)) {
            item = new CarouselItem();
        } else {
            item = new PromoItem();
        }
        // Absent keys leave header, imageUrl and linkUrl null, and sequence falls back to 0.
        item.header = jsonObject.optString("header", null);
        item.imageUrl = jsonObject.optString("imageUrl", null);
        item.linkUrl = jsonObject.optString("linkUrl", null);
        item.sequence = jsonObject.optInt("sequence");
        return item;
    }
	
    @Override
    public String getTitle() {
        return header;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getLinkUrl() {
        return linkUrl;
    }
    
    public int getSequence() {
        return sequence;
    }
}
