/*
 * Backs the More menu list with MoreItem rows. It replaces all rows at once through updateData,
 * finds a row's position from its id, and binds each row into a MoreItemView, reusing a recycled
 * one or inflating a new row from fragment_more_item.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppUI.R;

import java.util.List;

class MoreArrayAdapter extends ArrayAdapter<MoreArrayAdapter.MoreItem>
{
    /**
     * Each adapter keeps the inflater of its own context.
     */
    private LayoutInflater inflater;

    MoreArrayAdapter(@NonNull Context context, int resource)
    {
        super(context, resource);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears the old rows, then adds the given rows in order. The list must not be null; an empty
     * list leaves the adapter with no rows.
     */
    void updateData(List<MoreItem> menuItems)
    {
        clear();
        for (MoreItem item : menuItems)
        {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Checks positions from 0 upward and returns the first whose item id matches, or -1 when none
     * does, including when there are no rows.
     */
    int indexOfItemWithId(int id)
    {
        for (int i = 0; i < getCount(); i++)
        {
            if (getItem(i).id == id)
            {
                return i;
            }
        }
        return -1;
    }

    static class MoreItem
    {
        public int id;
        public String icon;
        public String text;
        public String font;

        MoreItem(int id, String icon, String text, String font)
        {
            this.id = id;
            this.icon = icon;
            this.text = text;
            this.font = font;
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        // The recycled view is cast only when it is already a MoreItemView. Otherwise a new row is
        // inflated without being attached to parent, since the list attaches it.
        MoreItemView cell = (convertView instanceof MoreItemView) ? (MoreItemView) convertView :  (MoreItemView) inflater.inflate(R.layout.fragment_more_item, parent, false);
        cell.configCell(getItem(position));
        return cell;
    }
}
