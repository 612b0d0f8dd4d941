/*
 * Shows the signed-in member's profile and lets the member edit their phone number, professional
 * details and industries, and replace their photo. onCreateView binds the views and starts
 * loadProfileInfo, whose callbacks pass the fetched Member to updateUI, which fills each section.
 * The edit menu item switches between enterEditMode and exitEditMode, and its title decides
 * whether a tap enters edit mode or runs saveInfo. Industry changes are made on the working list
 * in industries, not on member, until a save succeeds. Photo changes go through a picker activity
 * and onActivityResult, which uploads the chosen bitmap.
 */
package com.veltedor.MyAppUI.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.MemberInfo;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class ProfileFragment extends Fragment {

	private View photoLayout;
	private ImageView profileImageView;
	private TextView initialsTextView;
	private TextView nameTextView;
	private View sinceLayout;
	private TextView sinceTextView;
	private View idLayout;
	private TextView idTextView;
	private View expirationLayout;
	private TextView expirationTextView;
	private TextView phoneIcon;
	private EditText phoneNumberEditText;
	private TextView emailIcon;
	private TextView emailTextView;
	private View professionalInfoLayout;
	private EditText titleEditText;
	private EditText companyEditText;
	private TextView industriesIcon;
	private TextView industriesTextView;
	private Button industriesButton;
	private EditText companyPhoneEditText;
	private TextView websiteIcon;
	private EditText websiteEditText;
	/**
	 * Null until onCreateOptionsMenu runs. Its title is the mode flag that onOptionsItemSelected
	 * reads: "edit" means read-only, anything else means save.
	 */
	private MenuItem editMenuItem;
	/**
	 * While true, the phone, company phone and website click handlers return early, so tapping a
	 * field edits it instead of launching a call or browser.
	 */
	private boolean inEditMode = false;
	/**
	 * Set only by updateUI once a load has no error; stays null if every load fails, which
	 * enterEditMode checks.
	 */
	private Member member;
	private Product product;
	/**
	 * Working copy of the member's industries, rebuilt from member by copyIndustriesFromMember and
	 * changed by industryChangedCallback; it is sent to the server on save.
	 */
	private List<Industry> industries;
	/**
	 * Created for each photo upload in onActivityResult and dismissed by the success callback or
	 * by showError.
	 */
	private ProgressDialog uploadProgressDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);
		
		photoLayout = view.findViewById(R.id.photoLayout);
		profileImageView = view.findViewById(R.id.profileImageView);
		initialsTextView = view.findViewById(R.id.initialsTextView);
		nameTextView = view.findViewById(R.id.nameTextView);
		sinceLayout = view.findViewById(R.id.sinceLayout);
		sinceTextView = view.findViewById(R.id.sinceTextView);
		idLayout = view.findViewById(R.id.idLayout);
		idTextView = view.findViewById(R.id.idTextView);
		expirationLayout = view.findViewById(R.id.expirationLayout);
		expirationTextView = view.findViewById(R.id.expirationTextView);
		phoneIcon = view.findViewById(R.id.phoneIcon);
		phoneNumberEditText = view.findViewById(R.id.phoneNumberEditText);
		emailIcon = view.findViewById(R.id.emailIcon);
		emailTextView = view.findViewById(R.id.emailTextView);
		professionalInfoLayout = view.findViewById(R.id.professionalInfoLayout);
		titleEditText = view.findViewById(R.id.titleEditText);
		companyEditText = view.findViewById(R.id.companyEditText);
		industriesIcon = view.findViewById(R.id.industriesIcon);
		industriesTextView = view.findViewById(R.id.industriesTextView);
		industriesButton = view.findViewById(R.id.industriesButton);
		companyPhoneEditText = view.findViewById(R.id.companyPhoneEditText);
		websiteIcon = view.findViewById(R.id.websiteIcon);
		websiteEditText = view.findViewById(R.id.websiteEditText);
		
		// The industries button stays hidden until enterEditMode makes it visible.
		industriesButton.setOnClickListener(onIndustriesButtonListener);
		
		// Applies the icon font to the whole view first, then the website and industries icons get
		// a second font, so the order of these calls matters.
		FontManager.markAsIconContainer(view, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));
		Typeface fontAwesome = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
		FontManager.markAsIconContainer(websiteIcon, fontAwesome);
		FontManager.markAsIconContainer(industriesIcon, fontAwesome);
		
		applyTheme(view);
		// Loading starts before the menu exists, so the mode switches it triggers must cope with a
		// null editMenuItem.
		loadProfileInfo();
		
		// Guests never get a click handler, so for them the photo cannot be replaced.
		if(!LocalCacheManager.isGuest) photoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CameraOrImagePickerActivity.class);
				// Request code 1 is the only code onActivityResult accepts, so both must change
				// together.
				startActivityForResult(intent, 1);
			}
		});
		
		showHelpOverlay();
		
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears whatever the host activity added, so the edit item is the only action shown.
		menu.clear();
		inflater.inflate(R.menu.edit, menu);
		editMenuItem = menu.findItem(R.id.actionEdit);
		// Resets the new item's title to "edit" and all fields to read-only, so the menu and the
		// fields agree.
		exitEditMode();
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onDestroyView() {
		// Hides the action bar that updateUI showed, so screens shown after this one start without
		// it.
		ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.hide();
		super.onDestroyView();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// If it equals Edit, we enter edit mode, else we take the save path
		if(item.getTitle().equals(getString(R.string.edit)))
		{
			enterEditMode();
			return true;
		}
		
		// Any other item, in practice the item titled "save", saves; the result is always true, so
		// the selection counts as handled.
		saveInfo();
		
		super.onOptionsItemSelected(item);
		return true;
	}
	
	// return true if handled
	public boolean onBackPressed() {
		// If we are in the edit industry fragment, we want to reset the industries
		Fragment topFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
		// The industries editor sits in the same container as the fragment that opens it; finding
		// it on top means the user is leaving that editor unsaved.
		if(topFragment instanceof EditIndustriesFragment)
		{
			// since this was cancelled, we need to copy the industries back from the member
			copyIndustriesFromMember();
		}
		// always return false so back handling continues
		return false;
	}
	
	/**
	 * Rebuilds the working list from the saved ids, wrapping new Industry copies in a new
	 * ArrayList so industryChangedCallback can add and remove entries without changing the
	 * collection getIndustriesForIds returned. Needs member and member.professionalInfo to be
	 * non-null.
	 */
	private void copyIndustriesFromMember() {
		industries = new ArrayList<Industry>(CollectionUtilities.clone(IndustriesManager.getIndustriesForIds(member.professionalInfo.industryIds), new CollectionUtilities.CopyPredicate<Industry>() {
			@Override
			public Industry copy(Industry instance) {
				return new Industry(instance);
			}}));
	}

	/**
	 * Colours every icon and text view from the current theme; the company phone icon has no
	 * field, so it is looked up in the passed view.
	 */
	private void applyTheme(View view) {
		ApplicationTheme theme = ThemeManager.currentTheme;
		
		ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
		
		phoneIcon.setTextColor(theme.iconColor);
		phoneNumberEditText.setTextColor(theme.darkTextColor);
		
		emailIcon.setTextColor(theme.iconColor);
		emailTextView.setTextColor(theme.mediumTextColor);
		
		titleEditText.setTextColor(theme.darkTextColor);
		companyEditText.setTextColor(theme.darkTextColor);
		industriesIcon.setTextColor(theme.iconColor);
		industriesTextView.setTextColor(theme.darkTextColor);
		
		TextView companyPhoneIcon = view.findViewById(R.id.companyPhoneIcon);
		companyPhoneIcon.setTextColor(theme.iconColor);
		companyPhoneEditText.setTextColor(theme.darkTextColor);
		websiteIcon.setTextColor(theme.iconColor);
		websiteEditText.setTextColor(theme.darkTextColor);
	}

	private void loadProfileInfo() {
		product = OrganizationManager.product;
		// getMember takes two callbacks, and each ends in updateUI. The first shows the member
		// straight away; the second waits for the industries list before showing the member a
		// second time.
		MembersManager.getMember(new ApiServiceCallback<Member>() {
			@Override
			// the default callback is used to load the non-industry portion of the members profile
			public void result(Member result, ApiServiceErrorInfo error) {
				updateUI(result, error);
			}
		}, new ApiServiceCallback<Member>() {
			@Override
			// the second callback loads the industries before updating the profile
			public void result(final Member memberProfessionalInfo, ApiServiceErrorInfo industriesError) {
				// now load the industries
				IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
					@Override
					public void result(List<Industry> objects, ApiServiceErrorInfo industryPopulationError) {
						// The list passed in is not read here; updateUI runs only after the
						// industries call returns, and gets that call's error instead of the
						// member call's error.
						updateUI(memberProfessionalInfo, industryPopulationError);
					}
				});
			}});
	}

	private void updateUI(final Member result, ApiServiceErrorInfo error) {
		// Only non-guests with a product that has professional info get the edit menu
		if(LocalCacheManager.isGuest || product == null || (product.featureFlags & Product.ProfessionalInfo) == 0) exitEditMode();
		else
		{
			ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
			actionBar.setTitle(getString(R.string.my_profile));
		    
		    actionBar.show();
		    setHasOptionsMenu(true);
		}
		
		// The menu decision above runs even on error, but on error the fields and member keep what
		// they had from an earlier load.
		if(error != null) return;
		
		member = result;
		if(member == null) return;
		
		updateProfileImage();
		
		updateMainInfo();
		
		updateContactInfo();
		
		updateProfessionalInfo();
	}

	private void updateProfileImage() {		
		// Uses the first character of each name, so "Ann" and "Lee" give "AL", and a missing first
		// name gives only "L". The initials view is passed along with the photo for
		// loadAssetIntoCircularView to use.
		String initial1 = ApiUtilities.isStringNullOrEmpty(member.firstName)
				? ""
				: String.valueOf(member.firstName.charAt(0));
		String initial2 = ApiUtilities.isStringNullOrEmpty(member.lastName)
				? ""
				: String.valueOf(member.lastName.charAt(0));
		String initials = initial1 + initial2;
		ImageAssetImageView.loadAssetIntoCircularView(profileImageView, member.photo, initialsTextView, initials);
	}
	
	private void updateMainInfo() {
		nameTextView.setText(member.fullName());
		
		// Camps products and a missing product hide the member-since, ID and expiration rows
		// together.
		if(product == null || product.organizationTypeName.equals("Camps"))
		{
			sinceLayout.setVisibility(View.GONE);
			idLayout.setVisibility(View.GONE);
			expirationLayout.setVisibility(View.GONE);
		}
		else
		{
			final MemberInfo info = member.memberInfo;
			// With no membership info the three rows stay visible with whatever text the layout
			// holds.
			if(info == null) return;
			// Month, day and four-digit year, always in US order, whatever the device locale.
			DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
			sinceTextView.setText(info.startDate == null
					? getString(R.string.n_a)
					: dateFormat.format(member.memberInfo.startDate)
					);
			
			idTextView.setText(info.membershipNumber == null
					? getString(R.string.n_a)
					: info.membershipNumber
					);
			
			// A missing renewal date reads "not specified", while a missing start date or number
			// reads "n/a".
			expirationTextView.setText(info.renewalDate == null 
					? getString(R.string.not_specified)
					: dateFormat.format(member.memberInfo.renewalDate)
					);
		}
	}
	
	private void updateContactInfo() {
		// With no phone number, no click handler is set, so neither the field nor its icon reacts
		// to taps.
		if(member.phoneNumber != null)
		{
			phoneNumberEditText.setText(member.phoneNumber);
			View.OnClickListener phoneListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(inEditMode) return;
					
					// The event is logged before the dialer starts; the number is read from member
					// when tapped, so a saved change is used.
					StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
					LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
				}
			};
			phoneNumberEditText.setOnClickListener(phoneListener);
			phoneIcon.setOnClickListener(phoneListener);
		}
		
		if(member.emailAddress != null)
		{
			emailTextView.setText(member.emailAddress);
			View.OnClickListener emailListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No edit-mode check here, since the email field is a plain TextView that edit
					// mode never makes editable.
					LauncherUtilities.email(getActivity(), member.emailAddress);
				}
			};
			emailTextView.setOnClickListener(emailListener);
			emailIcon.setOnClickListener(emailListener);
		}
	}
	
	private void updateProfessionalInfo() {
		final ProfessionalInfo professionalInfo = member.professionalInfo;
		
		// Same product and flag test as updateUI, plus a missing professionalInfo, which would
		// make copyIndustriesFromMember fail.
		if(product == null || (product.featureFlags & Product.ProfessionalInfo) == 0 || professionalInfo == null)
		{
			professionalInfoLayout.setVisibility(View.GONE);
		}
		else
		{
			if(professionalInfo.title != null) titleEditText.setText(professionalInfo.title);
			if(professionalInfo.companyName != null) companyEditText.setText(professionalInfo.companyName);
			// Shows the names from the saved ids first; the line after copyIndustriesFromMember
			// below replaces this with the working list.
			industriesTextView.setText(Industry.getStringFromList(professionalInfo.industryIds));
			
			if(professionalInfo.companyPhone != null)
			{
				companyPhoneEditText.setText(professionalInfo.companyPhone);
				companyPhoneEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(inEditMode) return;

						LauncherUtilities.callNumber(getActivity(), professionalInfo.companyPhone);
					}
				});
			}
			if(professionalInfo.companyWebSiteUrl != null)
			{
				websiteEditText.setText(professionalInfo.companyWebSiteUrl);
				websiteEditText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(inEditMode) return;

						LauncherUtilities.openUrl(getActivity(), professionalInfo.companyWebSiteUrl);
					}
				});
			}
			copyIndustriesFromMember();
			// An empty list shows no text rather than an empty joined string.
			industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries) ? null : Industry.getStringFromIndustryList(industries));
		}
	}
	
	private void saveInfo() {
		// Disabled until a request finishes, so a second tap cannot start another save. Every
		// success and error path turns it back on.
		editMenuItem.setEnabled(false);
		
		// If we are in the edit industry fragment, only save the industry
		Fragment topFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
		// Saving from the industries editor sends the saved title, company, phone and website from
		// member, not the edited fields, so only the industries change. Edit mode stays on after
		// the editor closes.
		if(topFragment instanceof EditIndustriesFragment)
		{
			final ProfessionalInfo info = new ProfessionalInfo();
			info.title = member.professionalInfo.title;
			info.companyName = member.professionalInfo.companyName;
			info.companyPhone = member.professionalInfo.companyPhone;
			info.companyWebSiteUrl = member.professionalInfo.companyWebSiteUrl;
			info.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
				@Override
				public Integer transform(Industry input) {
					return input.id;
				}});
			MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
				@Override
				public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
					if(error != null) { displayUpdateError(error); return; }
					
					// Saved ids are stored on member only after the server accepts them; on
					// failure the working list keeps the unsaved changes.
					member.professionalInfo.industryIds = info.industryIds;
					// Pops the editor added by onIndustriesButtonListener, showing this profile
					// again.
					getActivity().getSupportFragmentManager().popBackStack();
					editMenuItem.setEnabled(true);
				}});
			return;
		}
		
		// Written into member before the request, so it stays in member even if the update fails.
		member.phoneNumber = phoneNumberEditText.getText().toString();
		
		// The two requests are chained: professional info is sent only after the basic member
		// update succeeds, and an error in either stops the save there.
		MembersManager.updateBasicMember(member, new ApiServiceCallback<GenericJsonSerializableObject>() {
			@Override
			public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
				if(error != null) { displayUpdateError(error); return; }
				
				final ProfessionalInfo info = new ProfessionalInfo();
				info.title = titleEditText.getText().toString();
				info.companyName = companyEditText.getText().toString();
				info.companyPhone = companyPhoneEditText.getText().toString();
				// Fields are read when the first request returns, so text typed before then is
				// what gets sent.
				info.companyWebSiteUrl = websiteEditText.getText().toString();
				
				info.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
					@Override
					public Integer transform(Industry input) {
						return input.id;
					}});
				
				MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
					@Override
					public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
						if(error != null) { displayUpdateError(error); return; }
						
						// If we've successfully updated professional info, we should update them in the member
						if(member.professionalInfo == null) member.professionalInfo = new ProfessionalInfo();
						member.professionalInfo.title = info.title;
						member.professionalInfo.companyName = info.companyName;
						member.professionalInfo.companyPhone = info.companyPhone;
						member.professionalInfo.companyWebSiteUrl = info.companyWebSiteUrl;
						member.professionalInfo.industryIds = info.industryIds;
						
						editMenuItem.setEnabled(true);
						// Leaves edit mode only after both requests succeed; on error the dialog's
						// OK button does it instead.
						exitEditMode();
					}});
				}});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && requestCode == 1 && data != null)
        {
        	Uri imageUri = null;
        	
        	ClipData clipData = data.getClipData();
        	// A picker may return several items in ClipData; only the first is used. Without
        	// ClipData the plain data URI is used when there is no action or the action is image
        	// capture; otherwise nothing is uploaded.
        	if(clipData != null && clipData.getItemCount() > 0) imageUri = clipData.getItemAt(0).getUri(); 
        	else if(data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) imageUri = data.getData(); 
        	if(imageUri == null) return;
        	
        	uploadProgressDialog = new ProgressDialog(getActivity());
        	uploadProgressDialog.setTitle(getString(R.string.please_wait));
        	uploadProgressDialog.setMessage(getString(R.string.uploading));
        	uploadProgressDialog.setIndeterminate(false);
        	uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	uploadProgressDialog.setProgress(0);
        	uploadProgressDialog.setMax(100);
        	uploadProgressDialog.show();
        	
            try {
				// Progress runs from 0 to 100 in a horizontal bar; the dialog is shown before the
				// bitmap is read, so each failure path below must dismiss it.
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
				// No bitmap means nothing to upload, so the dialog is closed here.
				if(bitmap == null) { uploadProgressDialog.dismiss(); return; }
				
				// The URI and the decoded bitmap both go to getRotatedBitmap, and its result is
				// what gets uploaded.
				Bitmap rotatedBitmap = UrlUtilities.getRotatedBitmap(getActivity(), imageUri, bitmap);
				
				MembersManager.updateProfilePhoto(rotatedBitmap, new ApiServiceCallback<ImageAsset>() {
					@Override
					public void result(ImageAsset asset, ApiServiceErrorInfo error) {
						// showError dismisses the progress dialog before showing the message.
						if(error != null) { showError(error); return; }
						
						// now trigger the visual refreshes
						member.photo = asset;
						updateProfileImage();
						uploadProgressDialog.dismiss();
					}});
			}
            catch (IOException e) { showError(new ApiServiceErrorInfo(0, "", getString(R.string.update_error))); }
        	
            super.onActivityResult(requestCode, resultCode, data);
        }
	}
	
	/**
	 * Needs uploadProgressDialog to exist, so it may only be called from the upload path that
	 * created it.
	 */
	private void showError(ApiServiceErrorInfo error) {
		uploadProgressDialog.dismiss();
		new AlertDialog.Builder(getActivity())
		.setTitle(AppContext.appName)
		.setPositiveButton(android.R.string.ok, null)
		.setMessage(error.errorMessage)
		.show();
	}
	
	/**
	 * The menu item is enabled again and edit mode left only when OK is pressed, so the fields
	 * stay editable while the message shows.
	 */
	private void displayUpdateError(ApiServiceErrorInfo error) {
		new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(error.errorMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				editMenuItem.setEnabled(true);
				exitEditMode();
			}}).show();
	}

	private void exitEditMode() {
		inEditMode = false;
		// the menu IS null when we're trying to get all the information from the local cache manager and webservice in onCreateView()
		if(editMenuItem != null) editMenuItem.setTitle(getString(R.string.edit));
		// TYPE_NULL stops the fields from taking typed input, which lets their click handlers dial
		// or open links.
		phoneNumberEditText.setInputType(InputType.TYPE_NULL);
		titleEditText.setInputType(InputType.TYPE_NULL);
		// Read-only title and company text is centred.
		titleEditText.setGravity(Gravity.CENTER);
		companyEditText.setInputType(InputType.TYPE_NULL);
		companyEditText.setGravity(Gravity.CENTER);
		companyPhoneEditText.setInputType(InputType.TYPE_NULL);
		websiteEditText.setInputType(InputType.TYPE_NULL);
		
		// Outside edit mode the industries are shown as text, not as the button that opens the
		// editor.
		industriesButton.setVisibility(View.GONE);
		industriesTextView.setVisibility(View.VISIBLE);
		
		// Close the keyboard!
		View view = getActivity().getCurrentFocus();
		// With no focused view there is no window token, and so no keyboard to hide.
		if(view == null) return;
		
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void enterEditMode() {
		// Without a loaded member there is nothing to edit or save.
		if(member == null) return;
		inEditMode = true;
		// After this the next menu tap fails the "edit" title test in onOptionsItemSelected and
		// runs saveInfo.
		editMenuItem.setTitle(getString(R.string.save));
		phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// Text with each word capitalized; both fields are centered while read-only and
		// left-aligned vertically while editing.
		titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		titleEditText.setGravity(Gravity.CENTER_VERTICAL);
		companyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		companyEditText.setGravity(Gravity.CENTER_VERTICAL);
		companyPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// The URI variation gives a keyboard suited to typing a web address.
		websiteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		
		industriesButton.setVisibility(View.VISIBLE);
		industriesTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Adds the editor above this fragment in the shared container and puts it on the back stack,
	 * so both the back button and popBackStack in saveInfo can remove it. The fragment's toString
	 * is used as both tag and back-stack name.
	 */
	public final View.OnClickListener onIndustriesButtonListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			EditIndustriesFragment fragment = new EditIndustriesFragment();
			// The editor changes and reads the working list only through this callback.
			fragment.callback = industryChangedCallback;
			
			getActivity().getSupportFragmentManager().beginTransaction()
			.add(R.id.more_frame_placeholder, fragment, fragment.toString())
			.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
			.addToBackStack(fragment.toString())
			.commit();
		}
	};
	
	public final EditIndustryItemView.IndustryChangedCallback industryChangedCallback = new EditIndustryItemView.IndustryChangedCallback() {
		@Override
		public void onChange(final Industry industry, boolean isAdded) {
			// Adds the given instance as is; a removal matches by id, so it removes every entry
			// with that id, even a different object.
			if(isAdded) industries.add(industry);
			else CollectionUtilities.remove(industries, new CollectionUtilities.Predicate<Industry>() {
				@Override
				public boolean evaluate(Industry instance) {
					return instance.id == industry.id;
				}});
			
			// Refreshes the summary text at once; the server is told only when saveInfo runs.
			industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries) ? null : Industry.getStringFromIndustryList(industries));
		}

		@Override
		public boolean isMemberIndustry(final int industryId) {
			return CollectionUtilities.first(industries, new CollectionUtilities.Predicate<Industry>() {
				@Override
				public boolean evaluate(Industry instance) {
					return instance.id == industryId;
				}}) != null;
		}};
	
		private void showHelpOverlay() {
            // Returns early when the fragment is not attached, since the sequence needs an
            // activity.
            FragmentActivity activity = getActivity();
            if(activity == null) {
                return;
            }

            // The fixed id names this help sequence to the library; it has one step, which circles
            // the photo area.
            final String instanceId = "ProfileFragment";
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, instanceId);
            sequence.addSequenceItem(
                    HelpOverlayUtilities.createCircleHelpOverlay(activity, photoLayout, getString(R.string.overlay_text_profile_image)));
            sequence.start();
        }
}
