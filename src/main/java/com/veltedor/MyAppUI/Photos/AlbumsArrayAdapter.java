/*
 * Shows albums as cells and lets the list move down into an album's child albums and back to the
 * top level. updateData sets the top-level list, goToAlbum switches what is shown, and getView
 * binds each album to an AlbumCellView.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppUI.R;

import java.util.List;

class AlbumsArrayAdapter extends ArrayAdapter<Album> {
	
	private LayoutInflater inflater = null;
	/**
	 * The top-level list, kept separately from the shown rows so that goToAlbum(null) can bring
	 * them back after browsing child albums.
	 */
	private List<Album> albumList;


	AlbumsArrayAdapter(Context context, int textViewResourceId, List<Album> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	void updateData(List<Album> albums) {
		// The list is stored before the null check, so a null here makes a later goToAlbum(null)
		// show an empty list.
		albumList = albums;
		clear();
		if (albums == null) {
			notifyDataSetChanged();
			return;
		}
		addAll(albums);

		notifyDataSetChanged();
	}

	/**
	 * With a null parent this goes back to the stored top-level albums; otherwise it shows the
	 * parent's children. The stored list itself is left unchanged in both cases.
	 */
	void goToAlbum(Album parentAlbum) {
		clear();
		if(parentAlbum == null) {
			if (albumList != null) addAll(albumList);
		} else {
			addAll(parentAlbum.childAlbums);
		}
		notifyDataSetChanged();
	}
	
	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused only if it is already an AlbumCellView; otherwise a new cell
        // is inflated.
        View vi = (convertView instanceof AlbumCellView)
                ? convertView
                : inflater.inflate(R.layout.fragment_photos_album_view, parent, false);
		((AlbumCellView)vi).configCell(getItem(position));
		
		return vi;
	}
}
