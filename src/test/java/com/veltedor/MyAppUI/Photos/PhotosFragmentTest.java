/*
 * Tests the Photos tab: moving from albums to child albums to a gallery and then an image viewer
 * and back, opening an album asked for from elsewhere only when the member may see it, a gallery
 * whose album fails to load, toggling a favourite, and uploading picked images. Tests reach the
 * tab through the bottom navigation, walk albums by list position, and find the nested screens
 * with child(), which idles the main looper first so pending child transactions have run. Server
 * state is read back through AlbumManager directly (album, favoriteIds), apart from the UI, so a
 * screen that only looks right does not pass.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Login.ShellTest;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Photos tab against the replacement server, logged in as Alice (organization 1: albums 301
 * with children 302 and 303, 304 with child 305; her favourites are 401, 406 and 421).
 */
public class PhotosFragmentTest extends ShellTest {
    public static class AlbumResult extends Result<Album> implements ApiServiceCallback<Album> { }

    private MainTabBarActivity activity;

    private PhotosFragment showTab(String email, String password) throws Exception {
        activity = openMainScreen(email, password);
        // Selecting the navigation item switches tabs; tab() then idles the looper so the switch
        // has finished before the fragment is looked up.
        select(R.id.navigation_photos);
        return tab();
    }

    private void select(int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
    }

    private PhotosFragment tab() {
        shadowOf(getMainLooper()).idle();
        return (PhotosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The gallery of the album at these list positions, from the top level down. */
    private static PhotosGalleryFragment openGallery(PhotosFragment fragment, int... positions) throws Exception {
        ListView listView = fragment.getView().findViewById(R.id.listView);
        // The top level has to show its 3 albums before clicking, or the positions would index an
        // empty list.
        awaitCount(listView, 3);
        for (int position : positions) {
            // The view passed is null because only the position is used, and each click refills
            // the same list, so each position indexes the level just shown: 2, 0 opens the third
            // top album and then its first child.
            listView.performItemClick(null, position, position);
        }
        return child(fragment, PhotosGalleryFragment.class);
    }

    private static void awaitCount(final AdapterView<?> view, final int count) throws Exception {
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter() != null && view.getAdapter().getCount() == count;
            }
        });
    }

    private static String names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to Album, so this works only for album lists, not the gallery
            // grid.
            names.add(((Album) adapter.getItem(i)).name);
        }
        return names.toString();
    }

    private static <T> T child(Fragment parent, Class<T> type) {
        shadowOf(getMainLooper()).idle();
        // Only direct children are searched, so the viewer's pages must be looked up under the
        // viewer, not under the tab; null if none matches.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static Album album(int id) throws Exception {
        AlbumResult result = new AlbumResult();
        AlbumManager.getAlbumDetails(id, result);
        // Fetched through the manager rather than the screen, so it reflects what the server
        // stored.
        return result.await().object;
    }

    private static List<Integer> favoriteIds() throws Exception {
        // The ids come back in the order the server lists them, which the exact comparison in the
        // favourites test relies on.
        AlbumResult result = new AlbumResult();
        AlbumManager.getFavorites(result);
        List<Integer> ids = new ArrayList<>();
        for (ImageAsset asset : result.await().object.imageAssets) {
            ids.add(asset.id);
        }
        return ids;
    }

    private static void awaitText(final TextView view, final String text) throws Exception {
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    @Test
    public void albumsThenChildAlbumsThenGalleryThenSwipeViewer() throws Exception {
        PhotosFragment fragment = showTab("alice@eaglesedge.example", "eagle123");
        ListView listView = fragment.getView().findViewById(R.id.listView);
        awaitCount(listView, 3);
        // Three top-level albums, Favorites first.
        assertEquals("[Favorites, The Course, Events 2026]", names(listView.getAdapter()));

        // An album with children refills the same list with them instead of opening a gallery.
        listView.performItemClick(null, 1, 1);
        assertEquals("[Hole by Hole, Winter]", names(listView.getAdapter()));
        listView.performItemClick(null, 1, 1);
        PhotosGalleryFragment gallery = child(fragment, PhotosGalleryFragment.class);
        assertEquals(303, gallery.album.id);
        AdapterView<?> grid = gallery.getView().findViewById(R.id.gridView);
        awaitCount(grid, 2);
        // Opening album 303 is reported as a user action; reports arrive later, so the test polls
        // for one matching both type and album.
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject action : server.userActions()) {
                    if (action.get("ActionType").getAsInt() == 3 && action.get("AdditionalDataId").getAsInt() == 303) {
                        return true;
                    }
                }
                return false;
            }
        });

        // the second image is the video: its page shows the play button
        grid.performItemClick(null, 1, 1);
        PhotosGallerySwipeImagesFragment swipe = child(fragment, PhotosGallerySwipeImagesFragment.class);
        final Toolbar toolbar = swipe.getView().findViewById(R.id.toolbar);
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The toolbar title counts the current page out of the gallery's images, here the
                // second of two.
                return "2 of 2".equals(String.valueOf(toolbar.getTitle()));
            }
        });
        PhotosGallerySingleImageFragment page = child(swipe, PhotosGallerySingleImageFragment.class);
        assertEquals(407, page.imageAsset.id);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.playVideoButton).getVisibility());

        // back: the swipe viewer, the gallery, then up to the top level
        assertTrue(fragment.onBackPressed());
        assertNull(child(fragment, PhotosGallerySwipeImagesFragment.class));
        assertFalse(gallery.hasFragmentVisible());
        assertTrue(fragment.onBackPressed());
        assertNull(child(fragment, PhotosGalleryFragment.class));
        assertEquals("[Hole by Hole, Winter]", names(listView.getAdapter()));
        assertTrue(fragment.onBackPressed());
        assertEquals(3, listView.getAdapter().getCount());
        assertFalse(fragment.onBackPressed());
    }

    /**
     * Ben (category 2) may not view album 302 (category 1), but may view 303 (no category), asked
     * for through switchToPhotos as a news item's album is.
     */
    @Test
    public void theInitialAlbumOpensOnlyWhenTheMemberMayViewIt() throws Exception {
        activity = openMainScreen("ben@eaglesedge.example", "birdie456");
        activity.switchToPhotos(302);
        PhotosFragment hidden = tab();
        // The requested album is recorded even when it is not opened.
        assertEquals(302, hidden.initialAlbumId);
        // Nothing marks that the album was refused, so the test waits a fixed 1.5 seconds, polling
        // a clock check, and then checks that no gallery appeared.
        final long end = System.currentTimeMillis() + 1500;
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertNull(child(hidden, PhotosGalleryFragment.class));

        // from another tab, as switchToPhotos applies only when Photos is not the current tab
        select(R.id.navigation_news);
        activity.switchToPhotos(303);
        final PhotosFragment shown = tab();
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return child(shown, PhotosGalleryFragment.class) != null;
            }
        });
        assertEquals(303, child(shown, PhotosGalleryFragment.class).album.id);
    }

    @Test
    public void goingBackToTheTopLevelBeforeAnyAlbumsLoadedShowsAnEmptyList() {
        AlbumsArrayAdapter adapter = new AlbumsArrayAdapter(RuntimeEnvironment.getApplication(), 0, new ArrayList<Album>());
        // Going to the top level before any album has loaded must leave the adapter empty rather
        // than fail.
        adapter.goToAlbum(null);
        assertEquals(0, adapter.getCount());
    }

    @Test
    public void aGalleryWhoseAlbumFailsToLoadStopsLoading() throws Exception {
        PhotosFragment fragment = showTab("alice@eaglesedge.example", "eagle123");
        awaitCount(fragment.getView().findViewById(R.id.listView), 3);
        // The server is stopped only after the top level loads, so it is the gallery's own album
        // request that fails.
        server.stop();
        // Events 2026, Holiday Gala (305)
        final View status = openGallery(fragment, 2, 0).getView().findViewById(R.id.statusView);
        TestHttps.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The status view being hidden shows the failed load has finished rather than
                // loading forever.
                return status.getVisibility() == View.INVISIBLE;
            }
        });
    }

    @Test
    public void aFavouriteAddedAndRemovedReachesTheFavouritesAlbum() throws Exception {
        // The Course, Hole by Hole (302), its first image (404)
        PhotosFragment fragment = showTab("alice@eaglesedge.example", "eagle123");
        AdapterView<?> grid = openGallery(fragment, 1, 0).getView().findViewById(R.id.gridView);
        awaitCount(grid, 2);
        grid.performItemClick(null, 0, 0);
        PhotosGallerySwipeImagesFragment swipe = child(fragment, PhotosGallerySwipeImagesFragment.class);
        assertEquals(302, swipe.album.id);

        Button heart = swipe.getView().findViewById(R.id.favoriteButton);
        // The button's text is its state; it switches to the other glyph once the server has taken
        // the change.
        awaitText(heart, "\u2661");
        heart.performClick();
        awaitText(heart, "\u2665");
        assertTrue(favoriteIds().contains(404));

        heart.performClick();
        awaitText(heart, "\u2661");
        // After removal the favourites are exactly the original three again, in order, so the add
        // left nothing behind.
        assertEquals("[401, 406, 421]", favoriteIds().toString());
    }

    /** A picked image: Robolectric's MediaStore.Images.Media.getBitmap gives it the hinted size. */
    private static Uri picked(int width, int height) {
        // The URI is keyed on width alone, so each picked image needs a different width to get its
        // own URI and size hints.
        Uri uri = Uri.parse("content://media/picked/" + width);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, width, height);
        return uri;
    }

    @Test
    public void twoPickedImagesAreUploadedToTheAlbum() throws Exception {
        // Events 2026, Holiday Gala (305)
        PhotosGalleryFragment gallery = openGallery(showTab("alice@eaglesedge.example", "eagle123"), 2, 0);
        assertEquals(305, gallery.album.id);
        AdapterView<?> grid = gallery.getView().findViewById(R.id.gridView);
        awaitCount(grid, 1);

        // Two items in ClipData is the form a multi-image pick returns; the result is handed to
        // the gallery directly, as if the picker had returned.
        ClipData clip = new ClipData("images", new String[] {"image/png"}, new ClipData.Item(picked(40, 30)));
        clip.addItem(new ClipData.Item(picked(20, 10)));
        Intent data = new Intent();
        data.setClipData(clip);
        gallery.onActivityResult(1, Activity.RESULT_OK, data);

        // The album grows from 1 image to 3 once both uploads have finished.
        awaitCount(grid, 3);
        List<ImageAsset> assets = album(305).imageAssets;
        // The new images follow the original one in pick order and keep the sizes the hints gave
        // them.
        assertEquals("40x30 20x10", assets.get(1).width + "x" + assets.get(1).height + " " + assets.get(2).width + "x" + assets.get(2).height);
        assertTrue(assets.get(1).getSourceUrlString().startsWith("https://localhost:5001/blobs/305/"));
        // the image's own URL serves the uploaded bytes
        try (InputStream in = new URL(assets.get(1).getSourceUrlString()).openStream()) {
            assertTrue(in.read() >= 0);
        }
    }
}
