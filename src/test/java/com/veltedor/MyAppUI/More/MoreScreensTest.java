/*
 * Runs the screens reached from More (profile, settings, category types, sponsors, locations and
 * the menu itself) inside a bare Robolectric activity, after logging in and loading the product
 * and organization the way the app does before More opens. Each test hosts one fragment through
 * host(), works it through list rows and an options menu built off screen, then checks what the
 * test server stored or what the screen shows. Static state is shared across steps:
 * OrganizationManager.product, the MembersManager cache and the held queue of paused requests.
 * Some tests stop the server or hold requests, so that failures and answers arriving after a
 * screen closed can be produced on purpose.
 */
package com.veltedor.MyAppUI.More;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.PortalTest;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.TestHttps;
import com.veltedor.MyAppUI.Locations.HoursView;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;
import com.veltedor.MyAppUI.Sponsors.SponsorsDetailListItem;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsNonDetailListItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More's screens against the replacement server, hosted the way MoreFragment hosts them: in
 * more_frame_placeholder under an action bar.
 */
public class MoreScreensTest extends PortalTest {
    /**
     * Joins Result, whose await() the tests block on, to the callback type
     * OrganizationService.getProduct expects; OrganizationResult below does the same for
     * organizations.
     */
    static class ProductResult extends Result<Product> implements ApiServiceCallback<Product> { }
    static class OrganizationResult extends Result<Organization> implements ApiServiceCallback<Organization> { }

    /**
     * The activity's only view is a frame with the placeholder id, so fragments that swap editors
     * in by that id, and lookups with findFragmentById, work as they do under MoreFragment.
     */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompat builds the window and
            // its action bar there; the tests read getSupportActionBar titles.
            setTheme(R.style.MyAppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.more_frame_placeholder);
            setContentView(frame);
        }
    }

    /** Logs in and loads the product and the organization, as the app has them when More opens. */
    private HostActivity host(String email, String password, Fragment fragment) throws Exception {
        // The product and organization must both be loaded before the activity and fragment exist,
        // because the screens read them as soon as they are created.
        login(email, password, 1);
        ProductResult product = new ProductResult();
        OrganizationService.getProduct(product);
        // Stored in the static field by hand, so it stays set for later tests in the same process
        // until something overwrites it.
        OrganizationManager.product = product.await().object;
        OrganizationResult organization = new OrganizationResult();
        // Only completion is awaited; the organization handed to the callback is not kept here.
        OrganizationManager.getOrganization(true, null, organization);
        organization.await();
        // setup() takes the activity through create, start and resume, so the frame exists before
        // the fragment is committed into it.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        open(activity, fragment);
        return activity;
    }

    private static void open(AppCompatActivity activity, Fragment fragment) {
        // add rather than replace: a fragment hosted earlier stays in the frame, and commitNow
        // finishes synchronously, so getView() is ready on return.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.more_frame_placeholder, fragment).commitNow();
    }

    private static void close(AppCompatActivity activity, Fragment fragment) {
        // Removal happens synchronously, so any answer delivered afterwards reaches a fragment
        // that has already left the screen.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
    }

    /** The app's requests wait from here on; each send() runs the oldest and delivers its answer. */
    private final List<Runnable> held = new ArrayList<>();

    private void holdRequests() {
        // From here on every AsyncTask started is put into held instead of running; tasks started
        // before this call are not affected.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    private void send() {
        // remove(0) throws IndexOutOfBoundsException on an empty queue, so each send() has to
        // match a request the screen really started.
        held.remove(0).run();
        // Idling the main looper runs whatever the task posted back to the main thread, which is
        // where the screen receives its answer.
        shadowOf(getMainLooper()).idle();
    }

    private static ListView loadedList(Fragment fragment, int count) throws Exception {
        ListView list = fragment.getView().findViewById(R.id.listView);
        // Waits for an exact count, not at least: the settings list, for example, must reach 6
        // rows before the test goes on.
        TestHttps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Builds the fragment's Edit menu item. */
    private static MenuItem editItem(Fragment fragment) {
        // A PopupMenu supplies an empty Menu for the fragment to inflate into, since the host
        // activity shows no options menu of its own.
        Menu menu = new PopupMenu(fragment.getActivity(), fragment.getView()).getMenu();
        shadowOf(getMainLooper()).idle();
        // Called directly with the activity's inflater, so the returned item is the same object
        // the fragment later retitles.
        fragment.onCreateOptionsMenu(menu, fragment.getActivity().getMenuInflater());
        return menu.findItem(R.id.actionEdit);
    }

    /** Taps the fragment's Edit menu item: the fragment turns it into Save. */
    private static MenuItem edit(Fragment fragment) {
        MenuItem item = editItem(fragment);
        // The assertion below checks the fragment entered edit mode; selecting the returned item a
        // second time is the save.
        fragment.onOptionsItemSelected(item);
        assertEquals("Save", item.getTitle());
        return item;
    }

    private static void check(ListView list, String name) {
        // Each row is built fresh with no convertView, and the checkbox of every row whose name
        // matches exactly is clicked; rows without a name view, such as headers, are skipped, and
        // a name that matches nothing clicks nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView nameTextView = row.findViewById(R.id.nameTextView);
            if (nameTextView != null && name.equals(nameTextView.getText().toString())) {
                row.findViewById(R.id.checkbox).performClick();
            }
        }
    }

    private JsonObject memberInfo(String email) {
        return server.member(email).getAsJsonObject("MemberInfo");
    }

    @Test
    public void profileEditsAndIndustriesAreSaved() throws Exception {
        ProfileFragment profile = new ProfileFragment();
        HostActivity activity = host("alice@eaglesedge.example", "eagle123", profile);
        View view = profile.getView();
        TextView industries = view.findViewById(R.id.industriesTextView);
        // Waits for the member's industries to be shown before editing, so the edits start from
        // the loaded values.
        TestHttps.await(() -> "Construction, Real Estate".equals(industries.getText().toString()));
        MenuItem save = edit(profile);
        for (int id : new int[] {R.id.titleEditText, R.id.companyEditText, R.id.websiteEditText}) {
            // Masking with TYPE_MASK_CLASS compares only the input class, so a text field carrying
            // a variation or flags, such as a URI variation, still passes.
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS);
        }
        ((EditText) view.findViewById(R.id.phoneNumberEditText)).setText("555-7777");
        ((EditText) view.findViewById(R.id.titleEditText)).setText("Partner");
        ((EditText) view.findViewById(R.id.companyEditText)).setText("Morgan & Co");
        ((EditText) view.findViewById(R.id.companyPhoneEditText)).setText("555-3003");
        ((EditText) view.findViewById(R.id.websiteEditText)).setText("https://morgan.example/");

        // The button replaces the profile in the frame with the industries editor; idling the
        // looper runs that transaction.
        view.findViewById(R.id.industriesButton).performClick();
        shadowOf(getMainLooper()).idle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
        ListView list = loadedList(editor, 9);
        check(list, "Construction");
        check(list, "Technology");
        // Unchecking Construction and checking Technology updates the profile's text straight
        // away, before anything is saved.
        assertEquals("Real Estate, Technology", industries.getText().toString());
        // Save while the editor is showing stores the industries alone, and the profile comes back
        // into the frame.
        profile.onOptionsItemSelected(save);
        // the industries are saved on their own and the editor closes
        TestHttps.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder) == profile);
        assertEquals("[8,9]", server.member("alice@eaglesedge.example").getAsJsonObject("ProfessionalInfo").get("IndustryIds").toString());

        // The second save, back on the profile, stores the edited fields; the title turning back
        // to Edit marks that this save finished.
        profile.onOptionsItemSelected(save);
        TestHttps.await(() -> "Edit".equals(save.getTitle()));
        JsonObject member = server.member("alice@eaglesedge.example");
        assertEquals("555-7777", member.get("PhoneNumber").getAsString());
        JsonObject info = member.getAsJsonObject("ProfessionalInfo");
        assertEquals("Partner", info.get("Title").getAsString());
        assertEquals("Morgan & Co", info.get("CompanyName").getAsString());
        assertEquals("555-3003", info.get("CompanyPhone").getAsString());
        assertEquals("https://morgan.example/", info.get("CompanyWebSiteUrl").getAsString());
        // Still [8,9] after the profile save, so saving the profile fields leaves the industries
        // saved earlier in place.
        assertEquals("[8,9]", info.get("IndustryIds").toString());
    }

    @Test
    public void communicationSettingIsSaved() throws Exception {
        SettingsFragment settings = new SettingsFragment();
        host("alice@eaglesedge.example", "eagle123", settings);
        ListView list = loadedList(settings, 6);
        MenuItem save = edit(settings);
        check(list, "Receive Text Messages");
        settings.onOptionsItemSelected(save);
        // Only the text-message setting was toggled; the push setting is checked so that a save
        // changing more than the toggled row fails.
        TestHttps.await(() -> memberInfo("alice@eaglesedge.example").get("ShouldReceiveSmsNotifications").getAsBoolean());
        assertTrue(memberInfo("alice@eaglesedge.example").get("ShouldReceivePushNotifications").getAsBoolean());
    }

    @Test
    public void categorySettingIsSaved() throws Exception {
        CategoryTypesFragment types = new CategoryTypesFragment();
        HostActivity activity = host("alice@eaglesedge.example", "eagle123", types);
        ListView list = loadedList(types, 4);
        // the rows follow the type order: General, Interests, Events, Groups
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("categoriesFragment");
        ListView categories = loadedList(settings, 3);
        MenuItem save = edit(settings);
        check(categories, "Social Events");
        settings.onOptionsItemSelected(save);
        TestHttps.await(() -> memberInfo("alice@eaglesedge.example").get("Categories").toString().contains("\"Id\":4"));
    }

    @Test
    public void aProfileThatFailedToLoadIsNotEdited() throws Exception {
        // A plain fragment hosted first gives a logged-in activity; the cache is then cleared and
        // the server stopped, so the profile's own member request fails.
        HostActivity activity = host("alice@eaglesedge.example", "eagle123", new Fragment());
        MembersManager.clearCache();
        server.stop();
        ProfileFragment profile = new ProfileFragment();
        open(activity, profile);
        // The action bar title is the sign that the profile has opened, because its fields never
        // load.
        TestHttps.await(() -> "My Profile".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        MenuItem item = editItem(profile);
        // Two taps cover both the edit branch and the save branch; the title still reading Edit
        // shows the failed profile never entered edit mode.
        profile.onOptionsItemSelected(item);
        profile.onOptionsItemSelected(item);
        assertEquals("Edit", item.getTitle());
    }

    @Test
    public void settingsShowAgainWhenTheirViewIsRecreated() throws Exception {
        SettingsFragment settings = new SettingsFragment();
        HostActivity activity = host("alice@eaglesedge.example", "eagle123", settings);
        loadedList(settings, 6);
        // detach destroys the fragment's view and attach builds a new one, and the new list must
        // fill to 6 rows again.
        activity.getSupportFragmentManager().beginTransaction().detach(settings).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(settings).commitNow();
        loadedList(settings, 6);
    }

    @Test
    public void answersArrivingAfterTheScreenWasLeftAreDropped() throws Exception {
        HostActivity activity = host("alice@eaglesedge.example", "eagle123", new Fragment());
        // Held only after host(), so logging in and the initial loads run normally.
        holdRequests();
        // the organization answers, then the member after the user has left
        SettingsFragment settings = new SettingsFragment();
        open(activity, settings);
        // The first held request is answered while settings is open; the next one is answered only
        // after it has been removed.
        send();
        close(activity, settings);
        send();
        // the organization fails after the user has left
        server.stop();
        settings = new SettingsFragment();
        open(activity, settings);
        close(activity, settings);
        send();
        // the member fails after the user has left the category types
        MembersManager.clearCache();
        CategoryTypesFragment types = new CategoryTypesFragment();
        open(activity, types);
        close(activity, types);
        send();
        // An empty queue shows every request the screens started was sent; together with send()
        // throwing on an empty queue, the counts above match exactly.
        assertTrue(held.isEmpty());
    }

    @Test
    public void theMenuShowsAgainWhenAReloadSucceeds() throws Exception {
        HostActivity activity = host("ben@eaglesedge.example", "birdie456", new Fragment());
        server.stop();
        MoreFragment more = new MoreFragment();
        open(activity, more);
        ListView list = more.getView().findViewById(R.id.listView);
        // With the server stopped, the menu's load fails and its list is hidden.
        TestHttps.await(() -> list.getVisibility() == View.GONE);
        server.start();
        more.settingsSaved();
        // Checked without waiting, so the list must be visible again by the time settingsSaved
        // returns.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void eachMenuAdapterInflatesItsRowsInItsOwnScreen() {
        HostActivity first = Robolectric.buildActivity(HostActivity.class).setup().get();
        MoreArrayAdapter adapter = new MoreArrayAdapter(first, 0);
        // A second adapter for another activity is created on purpose; it must not change which
        // context the first adapter inflates its rows with.
        new MoreArrayAdapter(Robolectric.buildActivity(HostActivity.class).setup().get(), 0);
        adapter.add(new MoreArrayAdapter.MoreItem(0, "\uE80C", "Club Info", "fonts/fontello.ttf"));
        assertSame(first, adapter.getView(0, null, new ListView(first)).getContext());
    }

    @Test
    public void sponsorsAreListedWithBothRowKinds() throws Exception {
        SponsorsFragment sponsors = new SponsorsFragment();
        HostActivity activity = host("ben@eaglesedge.example", "birdie456", sponsors);
        ListView list = loadedList(sponsors, 5);

        // The five rows hold a header at 0, a detailed sponsor at 1 and a plain sponsor at 4, with
        // the view class deciding the row kind.
        assertTrue(list.getAdapter().getView(0, null, list) instanceof SimpleListHeader);
        View bank = list.getAdapter().getView(1, null, list);
        assertTrue(bank instanceof SponsorsDetailListItem);
        assertEquals("Banking for the Riverton valley since 1921.", ((TextView) bank.findViewById(R.id.descriptionTextView)).getText().toString());
        View greenway = list.getAdapter().getView(4, null, list);
        assertTrue(greenway instanceof SponsorsNonDetailListItem);

        // Tapping a plain row and the link of a detailed row each start a view intent for that
        // sponsor's site.
        list.performItemClick(greenway, 4, 4);
        assertEquals("https://greenway.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        bank.findViewById(R.id.linkTextView).performClick();
        assertEquals("https://riverton-bank.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each tap is also reported to the server as a user action; those arrive later, so the
        // test waits for both.
        TestHttps.await(() -> server.userActions().toString().contains("{\"ActionType\":7,\"AdditionalDataId\":3}")
                && server.userActions().toString().contains("{\"ActionType\":8,\"AdditionalDataId\":1}"));
    }

    @Test
    public void locationDetailsShowTheHours() throws Exception {
        LocationsFragment locations = new LocationsFragment();
        HostActivity activity = host("ben@eaglesedge.example", "birdie456", locations);
        ListView list = loadedList(locations, 2);
        // Tapping the second location replaces the list with its details in the frame; idling runs
        // the transaction.
        list.getAdapter().getView(1, null, list).performClick();
        shadowOf(getMainLooper()).idle();

        View details = activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder).getView();
        assertEquals("Pro Shop", ((TextView) details.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("555-0110", ((TextView) details.findViewById(R.id.phoneNumberTextView)).getText().toString());
        HoursView hours = details.findViewById(R.id.hoursLayout);
        // Six rows of hours, the first being Monday with its opening range.
        assertEquals(6, hours.getChildCount());
        ViewGroup monday = (ViewGroup) hours.getChildAt(0);
        assertEquals("Monday", ((TextView) monday.getChildAt(0)).getText().toString());
        assertEquals("06:00 - 18:00", ((TextView) monday.getChildAt(1)).getText().toString());

        // made anew from the saved state, as after the process was killed in the background
        Bundle state = new Bundle();
        // The activity's state is saved and a new activity is built from it; the restored details
        // fragment must show the same location again.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        activity = Robolectric.buildActivity(HostActivity.class).setup(state).get();
        details = activity.getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder).getView();
        assertEquals("Pro Shop", ((TextView) details.findViewById(R.id.nameTextView)).getText().toString());
    }
}
