/*
 * Models an organization read from one JSON object. deserialize fills the scalar fields and
 * images, builds the nested lists through each type's deserializeCollection, and builds a theme.
 * It also fills a string map parsed from JSON text stored in the FeatureJson field. Categories not
 * flagged showInApp are dropped while parsing, so getCategoriesByType only ever groups visible
 * ones. getMainLocation and getFeatureValue read the parsed state, so deserialize must have run
 * first.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Organization implements JsonSerializableObject<Organization>, JsonSerializableCollection<Organization> {
    public int id;
    public String name;
    public String webSiteUrl;
    public String shortDescription;
    public String longDescription;
    public String tagLine;
    public ImageAsset logo;
    public ImageAsset photo;
    public ImageAsset welcomeImage;
    public List<OrganizationLocation> locations;
    public List<Department> departments;
    public List<CategoryItem> categories;
    public List<SponsorCategory> sponsorCategories;
    public List<SocialMediaAccount> socialMediaAccounts;
    public OrganizationTheme theme;
    public List<String> outOfAppDomains;
    /**
     * Stays null until deserialize gets past its null check, so getFeatureValue on a bare instance
     * throws NullPointerException.
     */
    private Map<String, String> featureStrings;

    public Organization() { }

    public Organization(JsonObject object) {
        deserialize(object);
    }

    /**
     * Returns the first location in list order whose isMainLocation is true.
     */
    public OrganizationLocation getMainLocation() {
        return CollectionUtilities.first(this.locations, new CollectionUtilities.Predicate<OrganizationLocation>() {
            @Override
            public boolean evaluate(OrganizationLocation location) {
                return location.isMainLocation;
            }
        });
    }

    /**
     * HashMap lookup: returns null for a key that is not present.
     */
    public String getFeatureValue(String key) { return this.featureStrings.get(key); }

    public Map<CategoryItem.CategoryItemType, List<CategoryItem>> getCategoriesByType() {
        // Returns a new empty map when there are no categories, instead of grouping an empty or
        // null list.
        if (this.categories == null || this.categories.size() == 0) {
            return new HashMap<>();
        }

        // Each categoryItemType present in the list becomes a key mapped to that type's items.
        return CollectionUtilities.groupBy(this.categories, new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
            @Override
            public CategoryItem.CategoryItemType getKey(CategoryItem obj) {
                return obj.categoryItemType;
            }
        });
    }

    // JsonSerializable
    @Override
    public Organization deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.webSiteUrl = helper.getAsString("WebSiteUrl");
        this.shortDescription = helper.getAsString("ShortDescription");
        this.longDescription = helper.getAsString("LongDescription");
        this.tagLine = helper.getAsString("TagLine");

        this.logo = ImageAsset.getImageAsset(helper.getAsJsonObject("Logo"));
        this.photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));
        this.welcomeImage = ImageAsset.getImageAsset(helper.getAsJsonObject("WelcomeImage"));

        // A throwaway instance is created only to reach deserializeCollection.
        this.locations = new OrganizationLocation().deserializeCollection(helper.getAsArray("Locations"));
        this.departments = new Department().deserializeCollection(helper.getAsArray("Departments"));
        this.categories = new CategoryItem().deserializeCollection(helper.getAsArray("CategoryItems"));
        // The filtered list replaces the full one, so categories with showInApp false are not kept
        // anywhere.
        this.categories = CollectionUtilities.where(this.categories, new CollectionUtilities.Predicate<CategoryItem>() {
            @Override
            public boolean evaluate(CategoryItem categoryItem) {
                return categoryItem.showInApp;
            }
        });
        this.sponsorCategories = new SponsorCategory().deserializeCollection(helper.getAsArray("SponsorCategories"));
        this.socialMediaAccounts = new SocialMediaAccount().deserializeCollection(helper.getAsArray("SocialMediaAccounts"));
        // A theme is always constructed. If getAsJsonObject yields null for a missing "Theme",
        // OrganizationTheme's null check leaves it with id 0.
        this.theme = new OrganizationTheme(helper.getAsJsonObject("Theme"));
        this.outOfAppDomains = helper.getAsArrayOfStrings("OutOfAppDomains");

        // The map is recreated on each parse, so earlier keys are dropped. Example: FeatureJson
        // "{\"a\":\"b\"}" gives {a=b}. Entries go straight into the field, so keys put before a
        // failure stay in the map.
        this.featureStrings = new HashMap<>();
        try {
            String featureJson = helper.getAsString("FeatureJson");

            JsonParser parser = new JsonParser();
            JsonObject featureObject = parser.parse(featureJson).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry: featureObject.entrySet()) {
                this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        catch (Exception ignored) { }
        return this;
    }

    @Override
    public List<Organization> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, Organization.class);
    }
}
