/*
 * Shows the images of one album in a grid, opens a swipe view when a cell is tapped, and lets
 * members who are allowed to upload add picked images one at a time. The caller must set album
 * before the view is created, because onCreateView reads its counts and its id. Loading first
 * fetches favorites, then the album details, and passes the assets to the adapter. An upload runs
 * as a chain: onActivityResult collects the picked URIs, and uploadNextUri uploads one, adds it to
 * the album, then calls itself for the next index. When every file is done, the album is loaded
 * again.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class PhotosGalleryFragment extends Fragment {

    /**
     * Must be set before the view is created. loadAlbumData may later replace it with the freshly
     * loaded album.
     */
    public Album album;

    private GridView gridView;
    private PhotosGalleryArrayAdapter adapter;
    /**
     * Non-null from a grid tap until onBackPressed runs; hasFragmentVisible reads it.
     */
    private PhotosGallerySwipeImagesFragment swipeImagesFragment;

    private ProgressDialog uploadProgressDialog;

    /**
     * The URIs picked in one batch. They are read by index in uploadNextUri and its callbacks.
     */
    private List<Uri> uriUploadList;
    /**
     * The index of the file now uploading. It moves forward only after both the upload and the
     * addImage call succeed.
     */
    private int currentUploadIndex;
    /**
     * Set to true after the first successful upload and never set back to false in this class.
     */
    private boolean assetWasUploaded = false;

    private View view;
    private Toolbar toolbar;
    private Button uploadButton;

    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;

    /**
     * Passed to each new swipe view. It stays null until the first favorites request returns.
     */
    private Album favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery, container, false);

        toolbar = view.findViewById(R.id.toolbar);

        uploadButton = view.findViewById(R.id.uploadButton);

        // now that we have a view, apply my adapter to my list and respond to item clicks
        gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        // A new adapter is made each time the view is created, so the grid starts empty until
        // loadAlbumData fills it.
        adapter = new PhotosGalleryArrayAdapter(getContext(), 0);
        gridView.setAdapter(adapter);

        // The two counts are added before the text is joined on, so 3 photos and 2 videos give "5
        // Photos/Videos".
        toolbar.setTitle(album.photoCount + album.videoCount + " Photos/Videos");

        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        applyTheme();
        loadAlbumData();
        loadMemberData();

        return view;
    }

    public boolean hasFragmentVisible() {
        return swipeImagesFragment != null;
    }

    /**
     * Drops the swipe view reference, so hasFragmentVisible becomes false, and fetches favorites
     * again so the next swipe view gets the current set.
     */
    public void onBackPressed() {
        swipeImagesFragment = null;
        final PhotosGalleryFragment fragment = this;
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album response, ApiServiceErrorInfo error) {
                fragment.favorites = response;
            }
        });
    }

    public boolean getAssetWasUploaded() {
        return assetWasUploaded;
    }

    // apply the current theme colors to the view, toolbar and status indicators.
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);

        toolbar.setTitleTextColor(theme.lightTextColor);

        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    // retrieve the data for the album and show it in the list
    private void loadAlbumData() {
        // The status view is hidden only in the inner callback, so it stays visible until both
        // requests have returned.
        statusView.setVisibility(View.VISIBLE);

        final PhotosGalleryFragment fragment = this;
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album response, ApiServiceErrorInfo error) {
                fragment.favorites = response;
                // Here album still means the fragment's field, because the callback parameter of
                // the same name exists only inside the inner result method.
                AlbumManager.getAlbumDetails(album.id, new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album album, ApiServiceErrorInfo error) {
                        // The loaded album replaces the one passed in, so later uploads and the
                        // swipe view use the fresh asset list. A failed load keeps the one passed
                        // in.
                        if (album != null) fragment.album = album;
                        // fragment.album must be named in full because the parameter album hides
                        // the field in this method.
                        adapter.updateData(fragment.album.imageAssets);
                        statusView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    private void loadMemberData() {
        // Hidden until setupUpload decides that this member may upload.
        uploadButton.setVisibility(View.INVISIBLE);

        // If the first lookup returns no member, a second getMember overload is tried. Its result,
        // even a null one, goes to setupUpload, which then leaves the button hidden.
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member response, ApiServiceErrorInfo error) {

                if (response != null) {
                    setupUpload(response);
                } else {
                    MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member response, ApiServiceErrorInfo error) {
                            setupUpload(response);
                        }
                    });
                }

            }
        }, null);
    }

    /**
     * The button is shown only for a member whose memberInfo allows media upload, who is not a
     * guest, and only for an album whose id is not -1.
     */
    private void setupUpload(Member member) {
        // only show upload button if the member may upload media.

        if ( (member != null) && (member.memberInfo != null) && (member.memberInfo.canUploadMedia) && (!LocalCacheManager.isGuest) && (album.id != -1)) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CameraOrImagePickerActivity.class);
                    intent.putExtra("multipleSelection", true);
                    // Request code 1 is the value that onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            });

            // Called only after the button is made visible, since showHelpOverlay returns early
            // while it is hidden.
            showHelpOverlay();
        }
    }

    // create and respond to item clicks on the list.
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A new swipe view is made for each tap. It gets the current album, the tapped
            // position as its starting image, and whatever favorites have loaded so far.
            swipeImagesFragment = new PhotosGallerySwipeImagesFragment();
            swipeImagesFragment.album = album;
            swipeImagesFragment.imageIndex = position;
            swipeImagesFragment.favorites = favorites;

            // The swipe view is added on top of the grid and put on the back stack, so pressing
            // back removes it. Its toString serves as both the tag and the back-stack name.
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.photos_fragment_container, swipeImagesFragment, swipeImagesFragment.toString())
                    .addToBackStack(swipeImagesFragment.toString())
                    .commit();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 1 && data != null) {
                uriUploadList = new ArrayList<>();

                // A multiple selection comes back as ClipData. Otherwise a single URI is taken
                // from getData when the action is null or image capture, and any other action
                // leaves the list empty.
                if (data.getClipData() != null) // multiple
                {
                    ClipData mClipData = data.getClipData();

                    for(int i=0; i < mClipData.getItemCount(); i++)
                    {
                        ClipData.Item dataItem = mClipData.getItemAt(i);
                        Uri uri = dataItem.getUri();
                        uriUploadList.add(uri);
                    }
                } else if (data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    Uri uri = data.getData();
                    uriUploadList.add(uri);
                }
                // Returns before the dialog is built, so an empty pick shows nothing.
                if (uriUploadList.size() == 0) return;

                uploadProgressDialog = new ProgressDialog(getActivity());
                uploadProgressDialog.setTitle(getString(R.string.please_wait));
                uploadProgressDialog.setMessage(getString(R.string.uploading));
                uploadProgressDialog.setIndeterminate(false);
                uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadProgressDialog.setProgress(0);
                // The bar runs from 0 to 100, and each file gets an equal share; four files give
                // 25.0 each.
                uploadProgressDialog.setMax(100);
                uploadProgressDialog.show();
                currentUploadIndex = 0;
                uploadNextUri(100.0 / uriUploadList.size());
            }
        }
    }

    private void uploadNextUri(final double percentPerFile) {
        // The caller makes sure currentUploadIndex is below the list size: it starts at 0 on a
        // list that is not empty and is checked against the size before each new call.
        Uri uri = uriUploadList.get(currentUploadIndex);

        Bitmap bitmap = null;
        try {
            // An unreadable URI throws IOException. The catch below then shows an error, and the
            // files after it in the batch are not attempted.
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            // A null bitmap ends the batch here and closes the progress dialog.
            if (bitmap == null) {
                uploadProgressDialog.dismiss();
                return;
            }

            ImageAssetService.uploadImage(UrlUtilities.getRotatedBitmap(getActivity(), uri, bitmap), String.valueOf(album.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
                @Override
                public void progress(int percentDone) {
                    // The finished files plus the part done on the current one, times the share
                    // per file. With four files, the second file at 40% gives (0.4 + 1) × 25 = 35.
                    double percentCurrent = percentDone / 100.0 + currentUploadIndex;
                    uploadProgressDialog.setProgress((int)(percentPerFile * percentCurrent));
                }

                @Override
                public void result(UploadResponse response, ApiServiceErrorInfo error) {
                    // Any error ends the chain. showError closes the dialog, and the files after
                    // this one are not uploaded.
                    if (error != null) {
                        showError(error);
                    } else {
                        // Set as soon as the upload succeeds, even if the addImage call after it
                        // fails.
                        assetWasUploaded = true;
                        // The image's width and height come from the bitmap that was actually
                        // uploaded, as returned in the response.
                        AlbumManager.addImage(response.url, response.uploadBitmap.getWidth(), response.uploadBitmap.getHeight(), album, new ApiServiceCallback<Album>() {
                            @Override
                            public void result(Album response, ApiServiceErrorInfo error) {
                                if (error != null) {
                                    showError(error);
                                } else {
                                    currentUploadIndex++;
                                    // After the last file, the grid is loaded again so the new
                                    // images appear.
                                    if (currentUploadIndex == uriUploadList.size()) {
                                        uploadProgressDialog.dismiss();
                                        loadAlbumData();
                                    } else {
                                        uploadNextUri(percentPerFile);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (IOException e) {
            // The IOException is wrapped in an error object that carries the update_error text, so
            // showError can show it like a server error.
            showError(new ApiServiceErrorInfo(0, "", getString(R.string.update_error)));
        }
    }

    /**
     * Called only from the upload chain, after the progress dialog has been created, so the
     * dismiss call has a dialog to close.
     */
    private void showError(ApiServiceErrorInfo error) {
        uploadProgressDialog.dismiss();
        new AlertDialog.Builder(getActivity())
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(error.errorMessage)
                .show();
    }

    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        if (uploadButton.getVisibility() != View.VISIBLE) {
            return; // This helper overlay prompts the user to use the "Upload" button
        }

        // Giving the sequence an id makes the library record that it has been shown, so this
        // overlay appears only once.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGalleryFragment");
        MaterialShowcaseView uploadShowcase = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), uploadButton, getString(R.string.overlay_text_photos_upload_button));
        sequence.addSequenceItem(uploadShowcase);

        sequence.start();
    }
}
