package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The in-memory data of PortalServer: read from the seed at start, then created, changed and read
 * back by the calls. The seed's "{baseUrl}" becomes the server's address, "{inEightWeeks}" the date
 * eight weeks from today (an upcoming event that stays upcoming), and the images it names
 * under "blobs/seed/" are made when first asked for, as solid-colour PNGs of the asset's Width and
 * Height (the colour is the name's last six hex digits). Server-side keys of the seed (members' Password, OrganizationIds, FavoriteImageIds; the
 * OrganizationId of events, albums, news, notifications and links) are taken out of the served JSON.
 */
class Store {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[] SETTING_FLAGS = { "ShouldDisplayInDirectory", "ShouldReceivePushNotifications",
            "ShouldReceiveEmailNotifications", "ShouldReceiveSmsNotifications", "ShouldViewSocialMedia" };

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    private final JsonObject tenant;
    private final List<JsonObject> organizations = new ArrayList<>();
    private final JsonArray industries;
    private final List<JsonObject> members = new ArrayList<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, List<Integer>> memberOrganizations = new HashMap<>();
    private final Map<Integer, List<Integer>> favoriteImageIds = new HashMap<>();
    // organization id -> its items
    private final Map<Integer, List<JsonObject>> events = new HashMap<>();
    private final Map<Integer, List<JsonObject>> albums = new HashMap<>();
    private final Map<Integer, List<JsonObject>> news = new HashMap<>();
    private final Map<Integer, List<JsonObject>> notifications = new HashMap<>();
    private final Map<Integer, List<JsonObject>> links = new HashMap<>();

    // blob path below "blobs/" -> bytes; seed image path -> its width and height (made on first
    // GET); upload path -> the sig its upload URL carries
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final Map<String, int[]> seedImageSizes = new HashMap<>();
    private final Map<String, String> uploadSigs = new HashMap<>();
    final Map<Integer, String> deviceTokens = new LinkedHashMap<>();
    final List<JsonObject> userActions = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();

    Store(String seedText, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = new JsonParser().parse(seedText.replace("{baseUrl}", baseUrl)
                .replace("{inEightWeeks}", LocalDate.now().plusWeeks(8).toString())).getAsJsonObject();
        findSeedImages(seed);

        tenant = seed.getAsJsonObject("Tenant");
        industries = seed.getAsJsonArray("Industries");
        for (JsonElement organization : seed.getAsJsonArray("Organizations")) {
            organizations.add(organization.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("Members")) {
            JsonObject member = element.getAsJsonObject();
            int id = member.get("Id").getAsInt();
            passwords.put(id, member.remove("Password").getAsString());
            memberOrganizations.put(id, ints(member.remove("OrganizationIds")));
            favoriteImageIds.put(id, ints(member.remove("FavoriteImageIds")));
            members.add(member);
        }
        groupByOrganization(seed.getAsJsonArray("Events"), events);
        groupByOrganization(seed.getAsJsonArray("Albums"), albums);
        groupByOrganization(seed.getAsJsonArray("News"), news);
        groupByOrganization(seed.getAsJsonArray("Notifications"), notifications);
        groupByOrganization(seed.getAsJsonArray("Links"), links);
    }

    //region Accounts and tokens
    JsonElement register(JsonObject body) {
        checkTenant(str(body, "TenantId"));
        checkNewAccount(str(body, "Email"), str(body, "Password"));
        createMember(body, 0);
        return new JsonObject();
    }

    JsonElement registerAndAdd(JsonObject body) {
        checkTenant(str(body, "TenantId"));
        checkNewAccount(str(body, "Email"), str(body, "Password"));
        int organizationId = 0;
        if (tenant.get("AllowsAuthorizationCode").getAsBoolean()) {
            for (JsonElement code : tenant.getAsJsonArray("AuthorizationCodes")) {
                if (code.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(str(body, "AuthorizationCode").trim())) {
                    organizationId = code.getAsJsonObject().get("OrganizationId").getAsInt();
                }
            }
        }
        if (organizationId == 0) {
            throw ApiError.modelState("AuthorizationCode", "The authorization code is not valid.");
        }
        createMember(body, organizationId);
        return new JsonObject();
    }

    JsonElement forgotPassword(JsonObject body) {
        JsonObject member = memberByEmail(str(body, "username"));
        if (member == null || !tenant.get("Id").getAsString().equals(str(body, "tenantId"))) {
            throw ApiError.oauth("invalid_user", "No account was found for that email address.");
        }
        passwordResets.add(member.get("Email").getAsString());
        return new JsonObject();
    }

    /** The member id for these credentials, or 0. */
    int checkPassword(String email, String password, String tenantId) {
        JsonObject member = memberByEmail(email);
        if (member == null || !tenant.get("Id").getAsString().equals(tenantId)) {
            return 0;
        }
        int id = member.get("Id").getAsInt();
        return passwords.get(id).equals(password) ? id : 0;
    }

    /**
     * The access token's claims: the member in the Id shape plus OrganizationId, which is the one
     * asked for if the member belongs to it, else the member's only organization, else absent.
     */
    JsonObject tokenClaims(int memberId, int requestedOrganizationId) {
        JsonObject member = member(memberId);
        JsonObject claims = new JsonObject();
        for (String key : new String[] { "Id", "UserId", "FirstName", "LastName", "Email", "PhoneNumber" }) {
            claims.add(key, member.get(key));
        }
        List<Integer> organizationIds = memberOrganizations.get(memberId);
        if (organizationIds.contains(requestedOrganizationId)) {
            claims.addProperty("OrganizationId", requestedOrganizationId);
        } else if (organizationIds.size() == 1) {
            claims.addProperty("OrganizationId", organizationIds.get(0));
        }
        return claims;
    }

    private void checkTenant(String tenantId) {
        if (!tenant.get("Id").getAsString().equals(tenantId)) {
            throw ApiError.modelState("TenantId", "The tenant '" + tenantId + "' is not known.");
        }
    }

    private void checkNewAccount(String email, String password) {
        checkEmail(email);
        if (memberByEmail(email) != null) {
            throw ApiError.modelState("Email", "The email '" + email + "' is already taken.");
        }
        if (password.length() < 6) {
            throw ApiError.modelState("Password", "The password must be at least 6 characters long.");
        }
    }

    private static void checkEmail(String email) {
        if (email.isEmpty()) {
            throw ApiError.modelState("Email", "The Email field is required.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            throw ApiError.modelState("Email", "The Email field is not a valid e-mail address.");
        }
    }

    private void createMember(JsonObject body, int organizationId) {
        int id = nextId++;
        JsonObject member = new JsonObject();
        member.addProperty("Id", id);
        member.addProperty("UserId", UUID.randomUUID().toString());
        member.addProperty("FirstName", str(body, "FirstName"));
        member.addProperty("LastName", str(body, "LastName"));
        member.addProperty("Email", str(body, "Email"));
        member.addProperty("PhoneNumber", str(body, "PhoneNumber"));

        JsonObject memberInfo = new JsonObject();
        memberInfo.add("Categories", new JsonArray());
        memberInfo.addProperty("ShouldDisplayInDirectory", true);
        memberInfo.addProperty("ShouldReceivePushNotifications", true);
        memberInfo.addProperty("ShouldReceiveEmailNotifications", true);
        memberInfo.addProperty("ShouldReceiveSmsNotifications", false);
        memberInfo.addProperty("ShouldViewSocialMedia", true);
        memberInfo.add("MemberEventIds", new JsonArray());
        memberInfo.addProperty("CanUploadMedia", false);
        memberInfo.addProperty("StartDate", LocalDate.now().atStartOfDay().format(DATE));
        memberInfo.addProperty("MembershipNumber", "");
        member.add("MemberInfo", memberInfo);

        JsonObject professionalInfo = new JsonObject();
        for (String key : new String[] { "Title", "CompanyName", "CompanyPhone", "CompanyWebSiteUrl" }) {
            professionalInfo.addProperty(key, "");
        }
        professionalInfo.add("IndustryIds", new JsonArray());
        member.add("ProfessionalInfo", professionalInfo);

        members.add(member);
        passwords.put(id, str(body, "Password"));
        memberOrganizations.put(id, organizationId == 0 ? new ArrayList<Integer>() : new ArrayList<>(Collections.singletonList(organizationId)));
        favoriteImageIds.put(id, new ArrayList<Integer>());
    }
    //endregion

    //region Tenant
    JsonElement theme(String tenantId) {
        return tenant(tenantId).getAsJsonObject("Theme").deepCopy();
    }

    JsonElement allowsAuthorizationCode(String tenantId) {
        JsonObject answer = new JsonObject();
        answer.add("Result", tenant(tenantId).get("AllowsAuthorizationCode"));
        return answer;
    }

    JsonElement product() {
        return tenant.getAsJsonObject("Product").deepCopy();
    }

    JsonElement checkVersion(String version) {
        if (version == null) {
            throw ApiError.badRequest("The version is required.");
        }
        boolean required = compareVersions(version, tenant.get("MinimumAppVersion").getAsString()) < 0;
        boolean recommended = !required && compareVersions(version, tenant.get("RecommendedAppVersion").getAsString()) < 0;
        JsonObject answer = new JsonObject();
        answer.addProperty("IsUpdateRequired", required);
        answer.addProperty("IsUpdateRecommended", recommended);
        answer.addProperty("Message", required ? tenant.get("UpdateRequiredMessage").getAsString()
                : recommended ? tenant.get("UpdateRecommendedMessage").getAsString() : "");
        return answer;
    }

    JsonElement industries() {
        return industries.deepCopy();
    }

    JsonElement userAction(JsonObject body) {
        userActions.add(body);
        return new JsonObject();
    }

    private JsonObject tenant(String tenantId) {
        if (!tenant.get("Id").getAsString().equals(tenantId)) {
            throw ApiError.notFound("The tenant '" + tenantId + "' is not known.");
        }
        return tenant;
    }

    /** Compares dotted versions part by part as numbers; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(left.length, right.length); i++) {
                int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
                int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
                if (l != r) {
                    return l < r ? -1 : 1;
                }
            }
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The version '" + a + "' is not valid.");
        }
        return 0;
    }
    //endregion

    //region Organizations
    JsonElement organizations(int memberId) {
        JsonArray answer = new JsonArray();
        for (int organizationId : memberOrganizations.get(memberId)) {
            answer.add(organization(organizationId));
        }
        return answer;
    }

    JsonObject organization(int organizationId) {
        for (JsonObject organization : organizations) {
            if (organization.get("Id").getAsInt() == organizationId) {
                return organization.deepCopy();
            }
        }
        throw ApiError.notFound("The organization " + organizationId + " is not known.");
    }

    JsonElement departments(int organizationId) {
        List<JsonObject> departments = list(organization(organizationId).getAsJsonArray("Departments"));
        Collections.sort(departments, byString("Name", false));
        return array(departments);
    }

    JsonElement sponsorCategories(int organizationId) {
        return organization(organizationId).getAsJsonArray("SponsorCategories");
    }

    JsonElement links(int organizationId) {
        return array(itemsOf(links, organizationId));
    }

    /** The organization's members who chose to be shown in the directory, by last and first name. */
    JsonElement directory(int organizationId) {
        List<JsonObject> listed = new ArrayList<>();
        for (JsonObject member : members) {
            if (memberOrganizations.get(member.get("Id").getAsInt()).contains(organizationId)
                    && member.getAsJsonObject("MemberInfo").get("ShouldDisplayInDirectory").getAsBoolean()) {
                listed.add(member);
            }
        }
        Collections.sort(listed, byString("LastName", false).thenComparing(byString("FirstName", false)));
        return array(listed);
    }
    //endregion

    //region Members
    JsonObject member(int id) {
        for (JsonObject member : members) {
            if (member.get("Id").getAsInt() == id) {
                return member;
            }
        }
        throw ApiError.notFound("The member " + id + " is not known.");
    }

    boolean hasMember(int id) {
        return passwords.containsKey(id);
    }

    JsonObject memberByEmail(String email) {
        for (JsonObject member : members) {
            if (member.get("Email").getAsString().equalsIgnoreCase(email.trim())) {
                return member;
            }
        }
        return null;
    }

    JsonElement updateBasic(int memberId, JsonObject body) {
        JsonObject member = member(memberId);
        if (body.has("Id") && optInt(body, "Id", 0) != memberId) {
            throw ApiError.badRequest("The member id does not match the signed-in member.");
        }
        if (body.has("Email")) {
            String email = str(body, "Email");
            checkEmail(email);
            JsonObject owner = memberByEmail(email);
            if (owner != null && owner != member) {
                throw ApiError.modelState("Email", "The email '" + email + "' is already taken.");
            }
        }
        for (String key : new String[] { "FirstName", "LastName", "Email", "PhoneNumber" }) {
            if (body.has(key)) {
                member.addProperty(key, str(body, key));
            }
        }
        return new JsonObject();
    }

    JsonElement updateProfessionalInfo(int memberId, JsonObject body) {
        JsonObject professionalInfo = new JsonObject();
        for (String key : new String[] { "Title", "CompanyName", "CompanyPhone", "CompanyWebSiteUrl" }) {
            professionalInfo.addProperty(key, str(body, key));
        }
        JsonArray industryIds = new JsonArray();
        for (int industryId : ints(body.get("IndustryIds"))) {
            if (find(list(industries), industryId) == null) {
                throw ApiError.badRequest("The industry " + industryId + " is not known.");
            }
            industryIds.add(industryId);
        }
        professionalInfo.add("IndustryIds", industryIds);
        member(memberId).add("ProfessionalInfo", professionalInfo);
        return new JsonObject();
    }

    JsonElement updatePhoto(int memberId, JsonObject body) {
        JsonObject photo = newImageAsset(body);
        member(memberId).add("Photo", photo);
        return photo.deepCopy();
    }

    /**
     * Sets the flags (sent as "true"/"false") and the categories: the chosen ids replace the
     * member's categories among the visible ones of the token's organization (all the member's
     * organizations without one); nulls stand for categories not chosen.
     */
    JsonElement updateSettings(int memberId, int organizationId, JsonObject body) {
        JsonObject memberInfo = member(memberId).getAsJsonObject("MemberInfo");
        for (String flag : SETTING_FLAGS) {
            if (body.has(flag)) {
                memberInfo.addProperty(flag, bool(body, flag));
            }
        }
        if (body.has("CategoryIds")) {
            List<JsonObject> scope = new ArrayList<>();
            for (int id : organizationId != 0 ? Collections.singletonList(organizationId) : memberOrganizations.get(memberId)) {
                for (JsonObject category : list(organization(id).getAsJsonArray("CategoryItems"))) {
                    if (category.get("ShowInApp").getAsBoolean()) {
                        scope.add(category);
                    }
                }
            }
            List<Integer> chosen = ints(body.get("CategoryIds"));
            for (int id : chosen) {
                if (find(scope, id) == null) {
                    throw ApiError.badRequest("The category " + id + " is not known.");
                }
            }
            JsonArray categories = new JsonArray();
            for (JsonObject category : list(memberInfo.getAsJsonArray("Categories"))) {
                if (find(scope, category.get("Id").getAsInt()) == null) {
                    categories.add(category);
                }
            }
            for (JsonObject category : scope) {
                if (chosen.contains(category.get("Id").getAsInt())) {
                    categories.add(category.deepCopy());
                }
            }
            memberInfo.add("Categories", categories);
        }
        return new JsonObject();
    }

    JsonElement registerDevice(int memberId, JsonObject body) {
        String token = str(body, "Token");
        if (token.isEmpty()) {
            deviceTokens.remove(memberId);
        } else {
            deviceTokens.put(memberId, token);
        }
        return new JsonObject();
    }

    JsonElement addFavorite(int memberId, int imageId) {
        List<Integer> favorites = favoriteImageIds.get(memberId);
        if (findImage(imageId) == null) {
            throw ApiError.notFound("The image " + imageId + " is not known.");
        }
        if (!favorites.contains(imageId)) {
            favorites.add(imageId);
        }
        return new JsonObject();
    }

    JsonElement deleteFavorite(int memberId, int imageId) {
        if (findImage(imageId) == null) {
            throw ApiError.notFound("The image " + imageId + " is not known.");
        }
        favoriteImageIds.get(memberId).remove(Integer.valueOf(imageId));
        return new JsonObject();
    }
    //endregion

    //region Events, news, notifications
    /** The organization's events that overlap the days from..to (a recurring one if any date of it does). */
    JsonElement events(int organizationId, String from, String to) {
        LocalDateTime start;
        LocalDateTime end;
        try {
            start = LocalDate.parse(from).atStartOfDay();
            end = LocalDate.parse(to).plusDays(1).atStartOfDay();
        } catch (DateTimeParseException e) {
            throw ApiError.badRequest("The dates must be given as yyyy-MM-dd.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : itemsOf(events, organizationId)) {
            boolean overlaps = overlaps(event, start, end);
            JsonObject recurrence = event.getAsJsonObject("RecurrenceInfo");
            if (recurrence != null) {
                for (JsonObject date : list(recurrence.getAsJsonArray("DateInfo"))) {
                    overlaps |= overlaps(date, start, end);
                }
            }
            if (overlaps) {
                found.add(event);
            }
        }
        Collections.sort(found, byString("StartDate", false));
        return array(found);
    }

    JsonElement setMyEvents(int memberId, int pathMemberId, JsonObject body) {
        if (pathMemberId != memberId) {
            throw ApiError.badRequest("Only the signed-in member's events can be changed.");
        }
        JsonArray eventIds = new JsonArray();
        for (int eventId : new LinkedHashSet<>(ints(body.get("EventIds")))) {
            boolean known = false;
            for (List<JsonObject> organizationEvents : events.values()) {
                known |= find(organizationEvents, eventId) != null;
            }
            if (!known) {
                throw ApiError.badRequest("The event " + eventId + " is not known.");
            }
            eventIds.add(eventId);
        }
        member(memberId).getAsJsonObject("MemberInfo").add("MemberEventIds", eventIds);
        return new JsonObject();
    }

    /** Page pageIndex (from 0) of the organization's news, newest first. */
    JsonElement news(int organizationId, int pageIndex, int pageSize) {
        if (pageIndex < 0 || pageSize < 1) {
            throw ApiError.badRequest("pageIndex must be 0 or more and pageSize 1 or more.");
        }
        List<JsonObject> items = new ArrayList<>(itemsOf(news, organizationId));
        Collections.sort(items, byString("PostedDate", true));
        int from = Math.min(items.size(), pageIndex * pageSize);
        return array(items.subList(from, Math.min(items.size(), from + pageSize)));
    }

    JsonElement notifications(int organizationId, int count) {
        if (count < 0) {
            throw ApiError.badRequest("numRequests must be 0 or more.");
        }
        List<JsonObject> items = new ArrayList<>(itemsOf(notifications, organizationId));
        Collections.sort(items, byString("SentDate", true));
        return array(items.subList(0, Math.min(count, items.size())));
    }

    private static boolean overlaps(JsonObject span, LocalDateTime start, LocalDateTime end) {
        LocalDateTime spanStart = LocalDateTime.parse(span.get("StartDate").getAsString(), DATE);
        LocalDateTime spanEnd = span.has("EndDate") ? LocalDateTime.parse(span.get("EndDate").getAsString(), DATE) : spanStart;
        return spanStart.isBefore(end) && !spanEnd.isBefore(start);
    }
    //endregion

    //region Albums and uploads
    JsonElement topAlbums(int organizationId) {
        JsonArray answer = new JsonArray();
        for (JsonObject album : itemsOf(albums, organizationId)) {
            answer.add(albumJson(album));
        }
        return answer;
    }

    /** An album of the token's organization, or the member's favourites for id -1. */
    JsonElement album(int memberId, int organizationId, int albumId) {
        if (albumId == -1) {
            JsonObject favorites = new JsonObject();
            favorites.addProperty("Id", -1);
            favorites.addProperty("Name", "Favorites");
            favorites.add("CategoryIds", new JsonArray());
            JsonArray images = new JsonArray();
            for (int imageId : favoriteImageIds.get(memberId)) {
                images.add(findImage(imageId));
            }
            favorites.add("ImageAssets", images);
            favorites.add("ChildAlbums", new JsonArray());
            return albumJson(favorites);
        }
        return albumJson(findAlbum(organizationId, albumId));
    }

    JsonElement addMedia(int organizationId, int albumId, JsonObject body) {
        JsonObject image = newImageAsset(body);
        findAlbum(organizationId, albumId).getAsJsonArray("ImageAssets").add(image);
        return image.deepCopy();
    }

    /** An upload URL for a new blob under name; its sig allows one PUT. */
    JsonElement uploadUrl(String name) {
        String path = name + "/" + UUID.randomUUID() + ".jpg";
        String sig = hex(randomBytes(16));
        uploadSigs.put(path, sig);
        JsonObject answer = new JsonObject();
        answer.addProperty("Url", baseUrl + "blobs/" + path + "?sig=" + sig);
        return answer;
    }

    /** The bytes stored at path, or null. */
    byte[] blob(String path) {
        int[] size = seedImageSizes.get(path);
        if (!blobs.containsKey(path) && size != null) {
            blobs.put(path, solidImage(path, size[0], size[1]));
        }
        return blobs.get(path);
    }

    void putBlob(String path, String sig, byte[] bytes) {
        if (sig == null || !sig.equals(uploadSigs.get(path))) {
            throw ApiError.badRequest("The upload URL is not valid or was already used.");
        }
        uploadSigs.remove(path);
        blobs.put(path, bytes);
    }

    private JsonObject newImageAsset(JsonObject body) {
        String url = str(body, "Url");
        if (url.isEmpty()) {
            throw ApiError.modelState("Url", "The Url field is required.");
        }
        JsonObject image = new JsonObject();
        image.addProperty("Id", nextId++);
        image.addProperty("AssetType", optInt(body, "AssetType", 1));
        image.addProperty("Url", url);
        image.addProperty("Width", optInt(body, "Width", 0));
        image.addProperty("Height", optInt(body, "Height", 0));
        image.addProperty("CreatedOn", LocalDateTime.now().format(DATE));
        image.addProperty("MediaUrl", "");
        return image;
    }

    private JsonObject findAlbum(int organizationId, int albumId) {
        JsonObject album = findAlbum(itemsOf(albums, organizationId), albumId);
        if (album == null) {
            throw ApiError.notFound("The album " + albumId + " is not known.");
        }
        return album;
    }

    private static JsonObject findAlbum(List<JsonObject> albums, int albumId) {
        for (JsonObject album : albums) {
            JsonObject found = album.get("Id").getAsInt() == albumId ? album : findAlbum(list(album.getAsJsonArray("ChildAlbums")), albumId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject findImage(int imageId) {
        for (List<JsonObject> organizationAlbums : albums.values()) {
            JsonObject image = findImage(organizationAlbums, imageId);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    private static JsonObject findImage(List<JsonObject> albums, int imageId) {
        for (JsonObject album : albums) {
            JsonObject image = find(list(album.getAsJsonArray("ImageAssets")), imageId);
            if (image == null) {
                image = findImage(list(album.getAsJsonArray("ChildAlbums")), imageId);
            }
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    /** A copy with the counts and cover image worked out from its assets, children likewise. */
    private static JsonObject albumJson(JsonObject album) {
        JsonObject answer = album.deepCopy();
        int photos = 0;
        int videos = 0;
        JsonArray images = answer.getAsJsonArray("ImageAssets");
        for (JsonObject image : list(images)) {
            if (image.get("AssetType").getAsInt() == 2) {
                videos++;
            } else {
                photos++;
            }
        }
        answer.addProperty("PhotoCount", photos);
        answer.addProperty("VideoCount", videos);
        if (images.size() > 0) {
            answer.add("CoverImage", images.get(0));
        }
        JsonArray children = new JsonArray();
        for (JsonObject child : list(album.getAsJsonArray("ChildAlbums"))) {
            children.add(albumJson(child));
        }
        answer.add("ChildAlbums", children);
        return answer;
    }

    private void findSeedImages(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                findSeedImages(item);
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            String prefix = baseUrl + "blobs/";
            String url = str(object, "Url");
            if (url.startsWith(prefix + "seed/")) {
                String path = url.substring(prefix.length());
                seedImageSizes.put(path, new int[] { optInt(object, "Width", 100), optInt(object, "Height", 100) });
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                findSeedImages(entry.getValue());
            }
        }
    }

    /** A PNG (or JPEG for ".jpg") of one colour, taken from the last six hex digits of the name. */
    private static byte[] solidImage(String name, int width, int height) {
        Matcher colour = Pattern.compile("([0-9a-fA-F]{6})\\.(png|jpg)$").matcher(name);
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), colour.find() ? Integer.parseInt(colour.group(1), 16) : 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, name.endsWith(".jpg") ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
    //endregion

    //region Helpers
    byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** The string at key; "" when it is missing or null; 400 when it is not a plain value. */
    static String str(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        if (!element.isJsonPrimitive()) {
            throw ApiError.badRequest("The field " + key + " must be a plain value.");
        }
        return element.getAsString();
    }

    static int optInt(JsonObject object, String key, int defaultValue) {
        String value = str(object, key);
        try {
            return value.isEmpty() ? defaultValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("The field " + key + " must be a whole number.");
        }
    }

    /** true or false, given as a JSON boolean or as the string "true" / "false". */
    private static boolean bool(JsonObject object, String key) {
        String value = str(object, key);
        if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
            throw ApiError.badRequest("The field " + key + " must be true or false.");
        }
        return Boolean.parseBoolean(value);
    }

    /** The whole numbers of a JSON array, nulls skipped; a missing array gives an empty list. */
    private static List<Integer> ints(JsonElement array) {
        List<Integer> values = new ArrayList<>();
        if (array == null || array.isJsonNull()) {
            return values;
        }
        if (!array.isJsonArray()) {
            throw ApiError.badRequest("An array of ids was expected.");
        }
        for (JsonElement element : array.getAsJsonArray()) {
            if (!element.isJsonNull()) {
                try {
                    values.add(element.getAsInt());
                } catch (RuntimeException e) {
                    throw ApiError.badRequest("An array of ids was expected.");
                }
            }
        }
        return values;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                objects.add(element.getAsJsonObject());
            }
        }
        return objects;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object.deepCopy());
        }
        return array;
    }

    private static JsonObject find(List<JsonObject> objects, int id) {
        for (JsonObject object : objects) {
            if (object.get("Id").getAsInt() == id) {
                return object;
            }
        }
        return null;
    }

    private static Comparator<JsonObject> byString(final String key, boolean descending) {
        Comparator<JsonObject> comparator = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(a, key).compareToIgnoreCase(str(b, key));
            }
        };
        return descending ? comparator.reversed() : comparator;
    }

    private static List<JsonObject> itemsOf(Map<Integer, List<JsonObject>> byOrganization, int organizationId) {
        List<JsonObject> items = byOrganization.get(organizationId);
        return items == null ? Collections.<JsonObject>emptyList() : items;
    }

    private static void groupByOrganization(JsonArray items, Map<Integer, List<JsonObject>> byOrganization) {
        for (JsonObject item : list(items)) {
            int organizationId = item.remove("OrganizationId").getAsInt();
            List<JsonObject> group = byOrganization.get(organizationId);
            if (group == null) {
                group = new ArrayList<>();
                byOrganization.put(organizationId, group);
            }
            group.add(item);
        }
    }
    //endregion

    /** A client error: its status and a JSON body in one of the shapes that ApiService.checkErrorResponse reads. */
    static class ApiError extends RuntimeException {
        final int status;
        final JsonObject body;

        private ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }

        static ApiError badRequest(String message) {
            return message(400, message);
        }

        static ApiError notFound(String message) {
            return message(404, message);
        }

        static ApiError unauthorized() {
            return message(401, "Authorization has been denied for this request.");
        }

        /** {"ModelState": {field: [message]}} */
        static ApiError modelState(String field, String message) {
            JsonArray messages = new JsonArray();
            messages.add(message);
            JsonObject modelState = new JsonObject();
            modelState.add(field, messages);
            JsonObject body = new JsonObject();
            body.addProperty("Message", "The request is invalid.");
            body.add("ModelState", modelState);
            return new ApiError(400, body);
        }

        /** {"error": code, "error_description": description} */
        static ApiError oauth(String error, String description) {
            JsonObject body = new JsonObject();
            body.addProperty("error", error);
            body.addProperty("error_description", description);
            return new ApiError(400, body);
        }

        private static ApiError message(int status, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("Message", message);
            return new ApiError(status, body);
        }
    }
}
