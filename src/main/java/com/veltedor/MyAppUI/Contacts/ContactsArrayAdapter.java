/*
 * Backs a contacts list that shows either departments with their contacts or all members grouped
 * under last-name initials, and the member view can be narrowed by search text. Department and
 * member lists are fetched once through OrganizationManager and cached in fields, so later mode
 * switches rebuild the rows from the cache, and an empty cache triggers another fetch.
 * Asynchronous replies go to handlers that first store the data and then rebuild rows only if the
 * current ViewMode still wants them. Rows are flattened into ListItem headers and entries, and the
 * SectionIndexer methods map fast-scroll sections back to row positions using the same cached
 * data.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContactsArrayAdapter extends ArrayAdapter<ContactsArrayAdapter.ListItem> implements SectionIndexer {

    /**
     * One row of the flattened list, where type says which fields are set: title for a header,
     * member for a member row, or contact plus its department for a contact row.
     */
    class ListItem {
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM_MEMBER = 1;
        static final int ITEM_TYPE_ITEM_CONTACT = 2;

        public int type;
        public String title;

        public Contact contact;
        public Department department;
        public Member member;

        ListItem(String title) {
            type = ITEM_TYPE_HEADER;
            this.title = title;
        }

        ListItem(Member member) {
            type = ITEM_TYPE_ITEM_MEMBER;
            this.member = member;
        }

        ListItem(Contact contact, Department department) {
            type = ITEM_TYPE_ITEM_CONTACT;
            this.contact = contact;
            this.department = department;
        }
    }

    /**
     * Organization shows departments. Members and Search both show grouped members, and Search
     * shows them after filtering.
     */
    enum ViewMode { Organization, Members, Search }

    /**
     * These caches outlive mode switches. An empty list means not yet loaded, or that the last
     * reply was empty or failed, and it makes the next update fetch again.
     */
    private List<Member> members = new ArrayList<>();
    private List<Department> departments = new ArrayList<>();

    /**
     * Maps a last-name initial to its members and is rebuilt on every grouping.
     * getPositionForSection reads it to count rows in member modes.
     */
    private Map<String, List<Member>> groupedMembers;

    /**
     * Fast-scroll section labels, one array per mode. Each stays null until the first load of its
     * mode, and getSections returns it as is.
     */
    private String[] departmentNames;
    private String[] memberLetters;

    private ContactsFragment fragment;

    private LayoutInflater inflater = null;
    private ViewMode viewMode = ViewMode.Organization;
    /**
     * The lower-cased text of the last search. Null means no search is recorded, so the next
     * search, even "", always runs.
     */
    private String currentSearchString = null;
    private List<List<Contact>> searchResults = new ArrayList<>();
    /**
     * Extra right padding in pixels, passed to every member and contact row when it is bound.
     */
    private int rightMargin;

    ContactsArrayAdapter(Context context, int textViewResourceId, ContactsFragment fragment) {
        super(context, textViewResourceId);

        this.fragment = fragment;
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter starts in Organization mode with an empty department cache, so construction
        // starts the department fetch at once. fragment is assigned before this call because the
        // handler calls fragment.dataLoaded().
        updateContacts();
    }

    ViewMode getViewMode() {
        return viewMode;
    }

    void setViewMode(ViewMode value) {
        if (viewMode == value)
            return; // already done

        // Clearing the last search makes the later search("") run instead of returning early as a
        // repeat. Search goes through updateMembers, so members not loaded yet are fetched first.
        viewMode = value;
        currentSearchString = null;
        if (value == ViewMode.Organization)
            updateContacts();
        else
            updateMembers();
    }

    void setExtraRightMargin(boolean hasExtra) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Converts 40 dp to pixels for this screen, e.g. 80 px at density 2.0. Nothing is
        // refreshed here, so rows already on screen keep their old margin until they are rebound.
        rightMargin = hasExtra ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics) : 0;
    }

    private void updateContacts() {
        if (!ApiUtilities.isCollectionNullOrEmpty(departments)) {
            updateAdapterWithDepartmentsList(departments, null);
            return;
        }
        // Fetches the organization, then the industries, then the departments, each started from
        // the previous reply whatever its error. Only the department list is used here.
        OrganizationManager.getOrganization(false,
                new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization resultObject, ApiServiceErrorInfo errorInfo) {
                        IndustriesManager.getIndustries(
                                new ApiServiceCollectionCallback<Industry>() {
                                    @Override
                                    public void result(List<Industry> resultObject, ApiServiceErrorInfo errorInfo) {
                                        OrganizationManager.getDepartments(
                                                new ApiServiceCollectionCallback<Department>() {
                                                    @Override
                                                    public void result(List<Department> resultObject, ApiServiceErrorInfo errorInfo) {
                                                        updateAdapterWithDepartmentsList(resultObject, errorInfo);
                                                    }
                                                });
                                    }
                                });
                    }
                },
                null
        );
    }

    private void updateAdapterWithDepartmentsList(List<Department> resultObject, ApiServiceErrorInfo errorInfo) {
        // The list is stored even when empty, and errorInfo is not read. A failed load therefore
        // leaves the cache empty, and the next updateContacts fetches again.
        departments = resultObject == null ? new ArrayList<Department>() : resultObject;
        // A reply that arrives after a switch to the directory or a search is only cached.
        if (viewMode != ViewMode.Organization)
            return;

        // Set up letter ahead preparation for header index (fast scroll up bar and letter in the middle of the screen).
        List<String> departmentNamesList = new ArrayList<>();

        clear();
        for (Department department : departments) {
            // Every department gets a section name, even one with no contacts and so no header
            // row. getPositionForSection makes up for those.
            departmentNamesList.add(department.name);
            if (ApiUtilities.isCollectionNullOrEmpty(department.contacts))
                continue;

            add(new ListItem(department.name));
            for (Contact contact : department.contacts) {
                ListItem item = new ListItem(contact, department);
                add(item);
            }
        }
        fragment.dataLoaded();
        departmentNames = new String[departments.size()];
        departmentNamesList.toArray(departmentNames);
        notifyDataSetChanged();
    }

    private void updateMembers() {
        if (!ApiUtilities.isCollectionNullOrEmpty(members)) {
            updateAdapterWithMembersList(members, null);
            return;
        }
        // Both callbacks go to the same handler, so either reply refreshes the list of a members
        // mode.
        OrganizationManager.getMembers(
                new ApiServiceCollectionCallback<Member>() {
                    @Override
                    public void result(List<Member> resultObject, ApiServiceErrorInfo errorInfo) {
                        updateAdapterWithMembersList(resultObject, errorInfo);
                    }
                },
                new ApiServiceCollectionCallback<Member>() {
                    @Override
                    public void result(List<Member> resultObject, ApiServiceErrorInfo errorInfo) {
                        updateAdapterWithMembersList(resultObject, errorInfo);
                    }
                }
        );
    }

    private void updateAdapterWithMembersList(List<Member> resultObject, ApiServiceErrorInfo errorInfo) {
        // Any error empties the cache, so the next call to updateMembers fetches again. In Search
        // mode the current search runs again over the members; in Organization mode they are only
        // cached.
        if (resultObject == null || errorInfo != null)
            resultObject = new ArrayList<>();
        members = resultObject;
        if (viewMode == ViewMode.Search) {
            // search() returns early when the text equals currentSearchString, so that field is
            // cleared first to force a rerun with the same text.
            String s = currentSearchString == null ? "" : currentSearchString;
            currentSearchString = null;
            search(s);
        }
        else if (viewMode == ViewMode.Members)
            updateListByGroupingMembers(members);
    }

    private void updateListByGroupingMembers(List<Member> membersList) {
        // The key is the first character of the last name as written, so "adams" and "Adams" fall
        // into separate groups. Members with a null or empty last name are grouped under "".
        groupedMembers = CollectionUtilities.groupBy(membersList,
                new CollectionUtilities.GroupByKeyPredicate<String, Member>() {
                    @Override
                    public String getKey(Member item) {
                        return ApiUtilities.isStringNullOrEmpty(item.lastName) ?
                                "" : String.valueOf(item.lastName.charAt(0));
                    }
                });

        clear();
        List<String> memberLettersList = new ArrayList<>(groupedMembers.keySet());
        // Uses natural String order, so "" comes first and upper-case letters come before
        // lower-case ones. For Adams, Ames and Baker the rows are header A, the two A members,
        // header B, then Baker.
        Collections.sort(memberLettersList);
        for (String l : memberLettersList) {

            add(new ListItem(l));
            for (Member member : groupedMembers.get(l))
                add(new ListItem(member));
        }
        // Keeps the same order as the rows, which the members branch of getPositionForSection
        // relies on.
        memberLetters = new String[memberLettersList.size()];
        memberLettersList.toArray(memberLetters);
        fragment.dataLoaded();
        notifyDataSetChanged();
    }

    void search(final String s) {
        // s must be non-null. The text is lower-cased before the repeat check, so searching "Ann"
        // right after "ann" does nothing.
        final String lowercase = s.toLowerCase();
        if (lowercase.equals(this.currentSearchString))
            return;
        currentSearchString = lowercase;
        // Empty text shows every member grouped, the same as Members mode.
        if (ApiUtilities.isStringNullOrEmpty(s)) {
            updateListByGroupingMembers(members);
            return;
        }
        // A member matches when the text appears, ignoring case, in the first name, last name,
        // title, company name or the name of any of its industries. Null fields simply do not
        // match. The filtered list goes through the same grouping, so the sections list only the
        // initials that matched.
        updateListByGroupingMembers(CollectionUtilities.where(members,
                new CollectionUtilities.Predicate<Member>() {
                    @Override
                    public boolean evaluate(Member item) {
                        return (item.firstName != null && item.firstName.toLowerCase().contains(lowercase)) ||
                                (item.lastName != null && item.lastName.toLowerCase().contains(lowercase)) ||
                                item.professionalInfo != null && (
                                        (item.professionalInfo.title != null && item.professionalInfo.title.toLowerCase().contains(lowercase)) ||
                                        (item.professionalInfo.companyName != null && item.professionalInfo.companyName.toLowerCase().contains(lowercase)) ||
                                        CollectionUtilities.first(IndustriesManager.getIndustriesForIds(item.professionalInfo.industryIds), new CollectionUtilities.Predicate<Industry>() {
                                            @Override
                                            public boolean evaluate(Industry industry) {
                                                return industry.name.toLowerCase().contains(lowercase);
                                            }
                                        }) != null
                                );
                    }
                }
        ));
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three ListItem type values 0 to 2, which getItemViewType returns
        // directly.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = getItem(position);
        return item.type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item;

        switch (getItemViewType(position)) {
            case ListItem.ITEM_TYPE_HEADER:
                // convertView is reused only when it has the right class. Member and contact rows
                // share ContactsContactListItem, so either kind can recycle the other's view.
                SimpleListHeader headerView = convertView instanceof SimpleListHeader ? (SimpleListHeader) convertView :
                        (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
                item = getItem(position);
                headerView.configCell(item.title);
                return headerView;
            case ListItem.ITEM_TYPE_ITEM_MEMBER:
                ContactsContactListItem memberView = convertView instanceof ContactsContactListItem ? (ContactsContactListItem) convertView :
                        (ContactsContactListItem) inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false);
                item = getItem(position);
                memberView.configCell(item.member, rightMargin);
                return memberView;
            case ListItem.ITEM_TYPE_ITEM_CONTACT:
                ContactsContactListItem contactView = convertView instanceof ContactsContactListItem ? (ContactsContactListItem) convertView :
                        (ContactsContactListItem) inflater.inflate(R.layout.fragment_contacts_contact_list_item, parent, false);
                item = getItem(position);
                contactView.configCell(item.contact, item.department, rightMargin);
                return contactView;
        }

        return null;
    }

    @Override
    public Object[] getSections() {
        return viewMode == ViewMode.Organization ? departmentNames : memberLetters;
    }

    @Override
    public int getPositionForSection(int section) {
        if (viewMode == ViewMode.Organization) {
            String departmentName = departmentNames[section];
            int position = 0;
            for (Department department : departments) {
                // Counts the rows of each department whose name sorts before the target, stopping
                // at the first name that does not. The result is therefore right only when
                // departments come in ascending name order. For example, with Admin (2 contacts),
                // Board (0) and Sales (3), section Sales gives 3 + 0 = 3, and Board also maps to
                // 3, the Sales header.
                if (department.name.compareTo(departmentName) >= 0)
                    break;

                // Departments without contacts have no rows in the list.
                if (!ApiUtilities.isCollectionNullOrEmpty(department.contacts))
                    position += 1 + department.contacts.size();
            }
            return position;
        }
        else {
            String letter = memberLetters[section];
            int position = 0;
            for (String l : memberLetters) {
                if (l.compareTo(letter) >= 0)
                    break;

                // Each earlier letter adds its header plus its members. memberLetters is sorted,
                // so with A (2 members) and B (1), section B starts at row 3.
                position += 1 + groupedMembers.get(l).size();
            }
            return position;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


}
