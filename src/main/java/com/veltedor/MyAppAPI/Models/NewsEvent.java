/*
 * Reads one news feed item from a JSON object, turning its type string into the nested enum and
 * its posted date, image and album id into fields. deserialize fills and returns the instance it
 * is called on; deserializeCollection passes only the class to JsonParseHelper for whole arrays.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * One item of the news feed; newsFeedType says where it comes from and so how it is shown.
 */
public class NewsEvent implements JsonSerializableObject<NewsEvent>, JsonSerializableCollection<NewsEvent> {

    public enum NewsFeedType {
        NewsEvent, Event, Photo, Facebook, Twitter, Instagram;

        /**
         * Matches the name ignoring case; an unknown or missing name is read as NewsEvent.
         */
        static NewsFeedType fromString(String value) {
            // Compares against each constant's name with equalsIgnoreCase, so "twitter" and
            // "TWITTER" both give Twitter; a null value matches nothing, since equalsIgnoreCase
            // returns false for null, and falls through to the default.
            for (NewsFeedType type : values()) {
                if (type.name().equalsIgnoreCase(value)) { return type; }
            }
            return NewsEvent;
        }
    }

    public int id;
    /**
     * Starts as NewsEvent so an item read from a null object still has a type.
     */
    public NewsFeedType newsFeedType = NewsFeedType.NewsEvent;
    public String title;
    public String description;
    public Date postedDate;
    public ImageAsset image;
    public String url;
    // 0 when the item has no album.
    public int albumId;

    public NewsEvent() { }

    @Override
    public NewsEvent deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.newsFeedType = NewsFeedType.fromString(helper.getAsString("NewsFeedType"));
        this.title = helper.getAsString("Title");
        this.description = helper.getAsString("Description");
        this.postedDate = ModelParsing.parseDate(helper.getAsString("PostedDate"));
        this.image = ImageAsset.getImageAsset(helper.getAsJsonObject("Image"));
        this.url = helper.getAsString("Url");
        this.albumId = helper.getAsInt("AlbumId");
        return this;
    }

    @Override
    public List<NewsEvent> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, NewsEvent.class);
    }
}
