/*
 * Runs the Photos tab. onCreateView builds and themes the list, loads the favourites and the
 * organization's albums, and, when initialAlbumId is set, opens that album if the member may view
 * it. A tap on an album with child albums pushes it onto albumPath and asks the adapter for that
 * level; any other album opens a PhotosGalleryFragment in the child container. onBackPressed
 * undoes these steps in reverse and returns false at the top level, so the activity handles back.
 * Every method that changes albumPath or the adapter's level also refreshes the toolbar title.
 */
package com.veltedor.MyAppUI.Photos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Photos tab: the member's favourites and the organization's albums. An album with child
 * albums lists them; any other opens its gallery over the list. Back closes the swipe viewer, then
 * the gallery, then goes up one album level.
 */
public class PhotosFragment extends TabBarFragment {

    /**
     * An album to open when the tab shows (0 = none), if the member may view it.
     */
    public int initialAlbumId;

    /**
     * The root view, kept so applyTheme can colour its background.
     */
    private View view;
    private Toolbar toolbar;
    private AlbumsArrayAdapter adapter;
    /**
     * The albums opened to reach the list on screen, the outermost first; empty at the top level.
     */
    private List<Album> albumPath = new ArrayList<>();
    /**
     * The open gallery, or null while the album list is on screen; onBackPressed checks it first
     * to decide what back closes.
     */
    private PhotosGalleryFragment galleryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        ListView listView = view.findViewById(R.id.listView);
        adapter = new AlbumsArrayAdapter(getContext(), 0, new ArrayList<Album>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The toolbar must be found before applyTheme and updateTitle use it. loadAlbums and
        // openInitialAlbum each start their own chain of requests, and neither waits for the
        // other.
        applyTheme();
        updateTitle();
        loadAlbums();
        openInitialAlbum();

        return view;
    }

    @Override
    public boolean onBackPressed() {
        // With a gallery open, back never leaves the tab. If the gallery shows a fragment of its
        // own, this pops the child back stack and tells the gallery. Otherwise it removes the
        // gallery, reloads the albums if something was uploaded, and forgets it.
        if (galleryFragment != null) {
            if (galleryFragment.hasFragmentVisible()) {
                getChildFragmentManager().popBackStack();
                galleryFragment.onBackPressed();
            } else {
                getChildFragmentManager().beginTransaction().remove(galleryFragment).commit();
                // New photos change the albums' counts and covers.
                if (galleryFragment.getAssetWasUploaded()) {
                    loadAlbums();
                }
                galleryFragment = null;
            }
            return true;
        }

        // At the top level back isn't handled here, so false passes it on to the caller.
        if (albumPath.isEmpty()) {
            return false;
        }
        // Goes up one level. With path [A, B] this drops B and shows A's children titled A; with
        // path [A] it drops A and shows the top level with the Photos title.
        albumPath.remove(albumPath.size() - 1);
        adapter.goToAlbum(albumPath.isEmpty() ? null : albumPath.get(albumPath.size() - 1));
        updateTitle();
        return true;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.lightBGColor);
        toolbar.setBackgroundColor(theme.navBarColor);
        toolbar.setTitleTextColor(theme.lightTextColor);
    }

    private void updateTitle() {
        if (albumPath.isEmpty()) {
            toolbar.setTitle(R.string.photos_title);
        } else {
            toolbar.setTitle(albumPath.get(albumPath.size() - 1).name);
        }
    }

    /**
     * Lists the favourites first, then the organization's top-level albums.
     */
    private void loadAlbums() {
        // The favourites and then the albums are fetched one after the other, and the list is
        // built only once both have answered. A missing result just leaves its part out, so no
        // favourites gives the organization's albums alone.
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(final Album favorites, ApiServiceErrorInfo error) {
                OrganizationService.getAlbums(new ApiServiceCollectionCallback<Album>() {
                    @Override
                    public void result(List<Album> albums, ApiServiceErrorInfo error) {
                        List<Album> list = new ArrayList<>();
                        if (favorites != null) {
                            list.add(favorites);
                        }
                        if (albums != null) {
                            list.addAll(albums);
                        }
                        // New data means the top level, so the path is cleared before the adapter
                        // and title are updated, even if a child album was on screen.
                        albumPath.clear();
                        adapter.updateData(list);
                        updateTitle();
                    }
                });
            }
        });
    }

    private void openInitialAlbum() {
        if (initialAlbumId == 0) {
            return;
        }
        // Copied into a final local, so the nested callbacks use the value the field held when
        // this call began.
        final int albumId = initialAlbumId;
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                // The chain runs member, then permission, then album details; a missing member, a
                // refusal or a null album stops it without opening anything.
                if (member == null) {
                    return;
                }
                member.shouldViewAlbum(albumId, new ApiServiceCallback<Boolean>() {
                    @Override
                    public void result(Boolean allowed, ApiServiceErrorInfo error) {
                        if (!allowed) {
                            return;
                        }
                        // The gallery's title needs the album's counts, so the album is loaded first.
                        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
                            @Override
                            public void result(Album album, ApiServiceErrorInfo error) {
                                if (album != null) {
                                    openAlbum(album);
                                }
                            }
                        });
                    }
                });
            }
        }, null);
    }

    /**
     * Logs the view, then adds the gallery over the list in the child container without a
     * back-stack entry. Back for it is therefore handled by onBackPressed removing it, not by the
     * fragment manager.
     */
    private void openAlbum(Album album) {
        StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, album.id);

        galleryFragment = new PhotosGalleryFragment();
        galleryFragment.album = album;
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.photos_fragment_container, galleryFragment)
                .commit();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Album album = adapter.getItem(position);
            // An album with no child albums opens its gallery; one with children becomes the new
            // level instead.
            if (album.childAlbums.isEmpty()) {
                openAlbum(album);
                return;
            }
            albumPath.add(album);
            adapter.goToAlbum(album);
            updateTitle();
        }
    };
}
