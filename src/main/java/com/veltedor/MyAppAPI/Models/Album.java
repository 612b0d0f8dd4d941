package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo album with its images and videos, the categories allowed to see it and its child
 * albums; id -1 is the member's favorites.
 */
public class Album implements JsonSerializableObject<Album>, JsonSerializableCollection<Album> {
    public int id;
    public String name;
    public List<ImageAsset> imageAssets;
    public int photoCount;
    public int videoCount;
    public List<Integer> categoryIds;
    public List<Album> childAlbums;
    public ImageAsset coverImage;

    public Album() { }

    /**
     * Copies the lists, so adding to or removing from the copy leaves the original alone. A null
     * album (a failed request) gives an empty album.
     */
    public Album(Album album) {
        // The lists are created before the null check, so even the empty copy has non-null lists.
        this.imageAssets = new ArrayList<>();
        this.categoryIds = new ArrayList<>();
        this.childAlbums = new ArrayList<>();
        if (album == null) { return; }

        this.id = album.id;
        this.name = album.name;
        // The assets themselves are shared, not copied; only the lists are new.
        this.imageAssets.addAll(album.imageAssets);
        this.photoCount = album.photoCount;
        this.videoCount = album.videoCount;
        this.categoryIds.addAll(album.categoryIds);
        this.childAlbums.addAll(album.childAlbums);
        this.coverImage = album.coverImage;
    }

    @Override
    public Album deserialize(JsonObject object) {
        // A null object leaves the fields as they were.
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.imageAssets = new ImageAsset().deserializeCollection(helper.getAsArray("ImageAssets"));
        this.photoCount = helper.getAsInt("PhotoCount");
        this.videoCount = helper.getAsInt("VideoCount");
        this.categoryIds = ModelParsing.parseIntList(helper.getAsArray("CategoryIds"));
        // Child albums are parsed the same way, to any depth.
        this.childAlbums = new Album().deserializeCollection(helper.getAsArray("ChildAlbums"));
        // The cover stays null when the server sends none.
        this.coverImage = ImageAsset.getImageAsset(helper.getAsJsonObject("CoverImage"));
        return this;
    }

    @Override
    public List<Album> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Album.class);
    }
}
