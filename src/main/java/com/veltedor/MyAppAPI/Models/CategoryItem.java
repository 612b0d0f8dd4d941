package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;
import java.util.Objects;

/**
 * One of the organization's categories (interests, events, groups, ...) that a member can follow;
 * isMemberCategory marks the ones the member has chosen. Two items are equal when their ids and
 * names are (copies match; the settings rows, all id 0, stay apart).
 */
public class CategoryItem implements JsonSerializableObject<CategoryItem>, JsonSerializableCollection<CategoryItem> {

    /**
     * The values are the server's "CategoryItemType" numbers and also give the display order.
     */
    public enum CategoryItemType {
        /**
         * The colors are ARGB ints with full alpha (0xFF...), ready for Android color setters.
         */
        General(1, "\uf0c0", 0xFF00A99D, "General"),        // fa-users
        Interests(2, "\uf004", 0xFFE74C3C, "Interests"),    // fa-heart
        Events(3, "\uf073", 0xFFF39C12, "Events"),          // fa-calendar-alt
        Groups(4, "\uf0e8", 0xFF3498DB, "Groups");          // fa-sitemap

        private final int value;
        private final String icon;
        private final int color;
        private final String description;

        CategoryItemType(int value, String icon, int color, String description) {
            this.value = value;
            this.icon = icon;
            this.color = color;
            this.description = description;
        }

        /**
         * A glyph of fonts/fa-solid-900.ttf.
         */
        public String getIcon() { return icon; }

        public int getColor() { return color; }

        public String getDescription() { return description; }

        /**
         * Negative when this type comes before other, zero when they are the same, positive
         * otherwise.
         */
        public int isSortedBefore(CategoryItemType other) {
            // For example, Interests vs Groups gives 2 - 4 = -2, so Interests sorts first; the
            // values are small, so the subtraction cannot overflow.
            return this.value - other.value;
        }

        /**
         * An unknown number is read as General.
         */
        static CategoryItemType fromValue(int value) {
            for (CategoryItemType type : values()) {
                if (type.value == value) { return type; }
            }
            return General;
        }
    }

    public int id;
    public String name;
    public String description;
    public boolean showInApp;
    /**
     * This is null for the settings rows built by the four-argument constructor.
     */
    public CategoryItemType categoryItemType;
    public boolean isMemberCategory;

    public CategoryItem() { }

    /**
     * This is a field-by-field copy, so changing isMemberCategory on it leaves the original alone.
     */
    public CategoryItem(CategoryItem categoryItem) {
        this.id = categoryItem.id;
        this.name = categoryItem.name;
        this.description = categoryItem.description;
        this.showInApp = categoryItem.showInApp;
        this.categoryItemType = categoryItem.categoryItemType;
        this.isMemberCategory = categoryItem.isMemberCategory;
    }

    /**
     * Used for the settings rows, which are shown like categories but have no type.
     */
    public CategoryItem(int id, String name, String description, boolean isMemberCategory) {
        this.id = id;
        this.name = name;
        this.description = description;
        // categoryItemType and showInApp are left at null and false.
        this.isMemberCategory = isMemberCategory;
    }

    @Override
    public boolean equals(Object object) {
        // isMemberCategory and the other fields are ignored, so a chosen copy and an unchosen copy
        // are equal.
        return object instanceof CategoryItem && ((CategoryItem) object).id == this.id
                && Objects.equals(((CategoryItem) object).name, this.name);
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, which stays consistent with equals, since equal items share an
        // id.
        return id;
    }

    @Override
    public CategoryItem deserialize(JsonObject object) {
        if (object == null) { return this; }

        JsonParseHelper helper = new JsonParseHelper(object);
        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.description = helper.getAsString("Description");
        // The flag is read as text, and only a value reading "true", in any case, gives true.
        this.showInApp = Boolean.parseBoolean(helper.getAsString("ShowInApp"));
        this.categoryItemType = CategoryItemType.fromValue(helper.getAsInt("CategoryItemType"));
        return this;
    }

    @Override
    public List<CategoryItem> deserializeCollection(JsonArray array) {
        return JsonParseHelper.deserializeArray(array, CategoryItem.class);
    }
}
