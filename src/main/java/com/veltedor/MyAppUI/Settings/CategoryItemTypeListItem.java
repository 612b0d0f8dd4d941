/*
 * A list row for one category type. Once inflated, it caches its four text views and colours the
 * icon from the current theme. configCell then shows the type's icon glyph, colour and
 * description, a chevron, and the names of this type's categories that are flagged as the
 * member's, joined with commas. To get those names it groups the whole category list by type,
 * takes this type's group, keeps the member-flagged entries and maps them to their names.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.List;
import java.util.Map;

public class CategoryItemTypeListItem extends LinearLayout {

    //region Variables
    private TextView icon;
    private TextView categoryItemTextView;
    private TextView userCategoryTextView;
    private TextView disclosureTextView;
    //endregion

    //region Constructors
    @SuppressWarnings("UnusedDeclaration")
    public CategoryItemTypeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    //endregion

    //region Initialization
    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation has finished, so the lookups are done here and
        // not in the constructor.
        super.onFinishInflate();

        // Get views
        icon = (TextView) findViewById(R.id.icon);
        categoryItemTextView = (TextView) findViewById(R.id.categoryItemTextView);
        userCategoryTextView = (TextView) findViewById(R.id.userCategoryTextView);
        disclosureTextView = (TextView) findViewById(R.id.disclosureTextView);

        // Apply theme
        applyTheme();
    }
    //endregion

    //region UI Methods
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        // configCell later overwrites this colour with the category type's own colour.
        icon.setTextColor(theme.iconColor);
    }
    //endregion

    //region Public Methods
    public void configCell(CategoryItem.CategoryItemType categoryItemType, List<CategoryItem> allCategories) {
        icon.setText(categoryItemType.getIcon());
        icon.setTextColor(categoryItemType.getColor());

        // The chevron text is a glyph of this font, and the icon uses the same typeface.
        Typeface typeface = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        icon.setTypeface(typeface);
        disclosureTextView.setText("\uf054"); // fa-chevron-right
        disclosureTextView.setTypeface(typeface);

        categoryItemTextView.setText(categoryItemType.getDescription());

        // Set member categories string
        Map<CategoryItem.CategoryItemType, List<CategoryItem>> map =
                CollectionUtilities.groupBy(allCategories, new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
                    @Override
                    public CategoryItem.CategoryItemType getKey(CategoryItem categoryItem) {
                        return categoryItem.categoryItemType;
                    }
                });

        // Example: for type X with categories A (type X, member), B (type X, not member) and C
        // (type Y, member), this group is [A, B]. The filter keeps [A], so the row shows "A".
        List<CategoryItem> categories = map.get(categoryItemType);
        List<CategoryItem> memberCategoriesByType = CollectionUtilities.where(categories, new CollectionUtilities.Predicate<CategoryItem>() {
            @Override
            public boolean evaluate(CategoryItem object) {
                return object.isMemberCategory;
            }
        });

        userCategoryTextView.setText(TextUtils.join(", ", CollectionUtilities.transform(memberCategoriesByType, new CollectionUtilities.TransformPredicate<CategoryItem, CharSequence>() {
            @Override
            public CharSequence transform(CategoryItem object) {
                return object.name;
            }
        })));


    }
    //endregion
}
