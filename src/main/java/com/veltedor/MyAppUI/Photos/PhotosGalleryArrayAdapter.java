/*
 * Feeds a grid of image assets into GalleryCellView cells. updateData replaces the items, and
 * getView reuses a recycled cell of the right class or inflates a new one.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

class PhotosGalleryArrayAdapter extends ArrayAdapter<ImageAsset> {

    private LayoutInflater inflater = null;

    PhotosGalleryArrayAdapter(Context context, int textViewResourceId) {
        // Starts with an empty, growable ArrayList, which lets clear and addAll change it later.
        super(context, textViewResourceId, new ArrayList<>());
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the null branch calls notifyDataSetChanged itself; on the other path, ArrayAdapter's
     * addAll redraws the grid because notify-on-change is on by default.
     */
    void updateData(List<ImageAsset> imageAssets) {
        clear();
        if (imageAssets == null) {
            notifyDataSetChanged();
            return;
        }

        addAll(imageAssets);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View vi = (convertView instanceof GalleryCellView)
                ? convertView : inflater.inflate(R.layout.fragment_photos_gallery_image_view, parent, false);
        ((GalleryCellView)vi).configCell(getItem(position));

        return vi;
    }
}
