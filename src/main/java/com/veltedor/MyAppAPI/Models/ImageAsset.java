package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

/**
 * A hosted image or video: its URL, size and, for a video, the URL of the media itself.
 */
public class ImageAsset implements JsonSerializableObject<ImageAsset>, JsonSerializableCollection<ImageAsset> {

    /**
     * The values are the server's "AssetType" numbers.
     */
    public enum MediaAssetType {
        Image(1),
        Video(2);

        private final int value;

        MediaAssetType(int value) { this.value = value; }

        /**
         * This is the server's number for the type, e.g. 2 for Video.
         */
        public int getValue() { return value; }

        /**
         * An unknown number is read as Image.
         */
        static MediaAssetType fromValue(int value) {
            for (MediaAssetType type : values()) {
                if (type.value == value) { return type; }
            }
            return Image;
        }
    }

    public int id;
    public MediaAssetType assetType;
    public String url;
    /**
     * These are the size the server reports, independent of the size asked for in
     * getAbsoluteUrlString.
     */
    public int width;
    public int height;
    public Date createdOn;
    public String mediaUrl;

    public ImageAsset() { }

    /**
     * Returns null when there is no object, so a missing image stays null on its owner.
     */
    public static ImageAsset getImageAsset(JsonObject object) {
        if (object == null) { return null; }
        return new ImageAsset().deserialize(object);
    }

    /**
     * This is the stored url without any size query.
     */
    public String getSourceUrlString() { return url; }

    /**
     * The server scales the image to the size given in the query.
     */
    public String getAbsoluteUrlString(int width, int height) {
        // For example, url ".../a.jpg" at 200 x 100 gives ".../a.jpg?width=200&height=100".
        return url + "?width=" + width + "&height=" + height;
    }

    @Override
    public ImageAsset deserialize(JsonObject object) {
        // A null object leaves all fields unset.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.assetType = MediaAssetType.fromValue(helper.getAsInt("AssetType"));
        this.url = helper.getAsString("Url");
        this.width = helper.getAsInt("Width");
        this.height = helper.getAsInt("Height");
        this.createdOn = ModelParsing.parseDate(helper.getAsString("CreatedOn"));
        this.mediaUrl = helper.getAsString("MediaUrl");
        return this;
    }

    @Override
    public List<ImageAsset> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, ImageAsset.class);
    }
}
