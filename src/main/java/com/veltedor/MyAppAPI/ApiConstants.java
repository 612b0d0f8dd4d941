/*
 * Builds every REST endpoint URL the client calls from one mutable base URL chosen by API
 * environment. When Services is first loaded it reads the saved environment name from
 * LocalCacheManager, but baseURL keeps the production value until initFromSettings or
 * setApiEnvironment runs setBaseUrl. Each endpoint method joins baseApiUrl() with a fixed path and
 * any arguments at call time, so switching environment changes every URL built after the switch.
 * The geocoding URL is the one builder that ignores the environment.
 */
package com.veltedor.MyAppAPI;

import com.veltedor.EaglesEdge.BuildConfig;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("SpellCheckingInspection")
public final class ApiConstants {
    /**
     * Public and non-final, so any code can replace this pattern; it carries no time zone and no
     * fractional seconds.
     */
    public static String DATE_AND_TIME_STRING = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * These are the only names setBaseUrl recognizes; storing any other string leaves baseURL as
     * it was.
     */
    public final static class ApiEnvironment {
        public static final String MacDebug = "MacDebug";
        public static final String Test = "Test";
        public static final String Staging = "Staging";
        public static final String Production = "Production";
    }

    public final static class HTTPMethods {
        public static final String GET = "GET";
        public static final String DELETE = "DELETE";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
    }

    public final static class Services {
        private static final String baseURLMacDebug = "https://localhost:5001/";
        private static final String baseURLTest = "https://apiv2test.orgportal.example/";
        private static final String baseURLStaging = "https://apiv2staging.orgportal.example/";

        private static final String baseURLProduction = "https://apiv2.orgportal.example/";

        /**
         * Starts at production and is replaced by setBaseUrl; being public and non-final, it can
         * also be assigned from outside.
         */
        public static String baseURL = baseURLProduction;

        private static final String baseURLDev = "https://apidev.orgportal.example/";
        /**
         * Read once from LocalCacheManager when Services is first loaded; after that it changes
         * only through setApiEnvironment.
         */
        private static String _apiEnvironment = LocalCacheManager.getApiEnvironment();

        /**
         * Matches the stored name exactly, including case; a name outside the four cases hits no
         * branch, so the current baseURL stays in effect.
         */
        private static void setBaseUrl() {
            switch (_apiEnvironment) {
                case ApiEnvironment.MacDebug:
                    baseURL = baseURLMacDebug;
                    break;
                case ApiEnvironment.Test:
                    baseURL = baseURLTest;
                    break;
                case ApiEnvironment.Staging:
                    baseURL = baseURLStaging;
                    break;
                case ApiEnvironment.Production:
                    baseURL = baseURLProduction;
                    break;
            }
        }

        /**
         * Call this at startup for a saved non-production environment to take effect, because
         * loading the class does not run setBaseUrl.
         */
        public static void initFromSettings() {
            setBaseUrl();
        }

        public static String getApiEnvironment() {
            return _apiEnvironment;
        }

        /**
         * Switches the base URL first and then saves the name, so the next launch reads the same
         * environment; URLs built before the switch keep the old base.
         */
        public static void setApiEnvironment(String apiEnvironment) {
            _apiEnvironment = apiEnvironment;
            setBaseUrl();

            LocalCacheManager.setApiEnvironment(_apiEnvironment);
        }

        /**
         * Every API path hangs off this; with production selected, albumURL(42) yields the
         * production base followed by api/albums/42.
         */
        public static String baseApiUrl() {
            return baseURL + "api/";
        }

        //
        // Albums
        //

        private static String albumsUrl() {
            return baseApiUrl() + "albums";
        }

        public static String albumURL(int albumId) {
            return albumsUrl() + "/" + albumId;
        }

        public static String albumAddMediaUrl(int albumId) {
            return albumsUrl() + "/" + albumId + "/addmedia";
        }

        //
        // Authorization
        //

        public static String baseAuthUrl() {
            return baseApiUrl() + "auth";
        }

        public static String loginUserUrl() {
            return baseAuthUrl() + "/token";
        }

        public static String registerUserUrl() {
            return baseAuthUrl() + "/register";
        }

        public static String registerAndAddUserUrl() {
            return baseApiUrl() + "members/registerAndAdd";
        }

        public static String forgotPasswordUrl() {
            return baseAuthUrl() + "/forgotpassword";
        }

        /**
         * Appends this build's VERSION_NAME as the version query value, so each build reports its
         * own version.
         */
        public static String checkVersionUrl() {
            return baseApiUrl() + "admin/checkversion?platform=android&version=" + BuildConfig.VERSION_NAME;
        }

        public static String authorizationCodeTenant() {
            return baseApiUrl() + "tenants/allowsAuthorizationCode";
        }

        //
        // Departments
        //

        public static String departmentsUrl() {
            return baseApiUrl() + "departments?includeContacts=true";
        }

        //
        // Events
        //

        public static String eventsFeedUrl(Date startDate, Date endDate) {
            return baseApiUrl() + "events/daterange/" + new SimpleDateFormat("yyyy-MM-dd").format(startDate) + "/" + new SimpleDateFormat("yyyy-MM-dd").format(endDate);
        }

        public static String updateUserEventsUrl(int memberId) {
            return baseApiUrl() + "events/myevents/" + memberId;
        }

        //
        // ImageAssets
        //

        public static String imagesUrl() {
            return baseApiUrl() + "images";
        }

        /**
         * The filename is appended as given, with no URL encoding, so it must already be a valid
         * path segment.
         */
        public static String getSasTokenUrl(String azureFilename) {
            return imagesUrl() + "/sas/" + azureFilename;
        }

        //
        // Industries
        //

        public static String industriesUrl() {
            return baseApiUrl() + "industries";
        }

        //
        // Links
        //

        public static String linksUrl() {
            return baseApiUrl() + "links";
        }

        //
        // Members
        //

        private static String membersUrl() {
            return baseApiUrl() + "members";
        }

        public static String memberUrl() {
            return membersUrl() + "/member";
        }

        public static String memberBasicUpdateUrl() {
            return membersUrl() + "/basic";
        }

        public static String memberUpdateProfessionalInfo() {
            return membersUrl() + "/professionalinfo";
        }

        public static String memberUpdatePhotoUrl() {
            return membersUrl() + "/image";
        }

        public static String memberUpdateSettingsUrl() {
            return membersUrl() + "/settings";
        }

        public static String registerAPNSTokenUrl() {
            return membersUrl() + "/member/registerdevice";
        }

        public static String membersAddOrDeleteFavoriteImageUrl(int imageId) {
            return membersUrl() + "/favoriteImage/" + imageId;
        }

        //
        // News
        //

        public static String newsEventsFeedUrl(int pageIndex, int pageSize) {
            return baseApiUrl() + "news/feed?pageIndex=" + pageIndex + "&pageSize=" + pageSize;
        }

        /**
         * The boolean is written as Java prints it, true or false, in lower case.
         */
        public static String recentNotificationsUrl(int numRequests, boolean includeEmail) {
            return baseApiUrl() + "notifications/recent?numRequests=" + numRequests + "&includeEmail=" + includeEmail;
        }

        //
        // Organization
        //

        public static String organizationsUrl() {
            return baseApiUrl() + "organizations";
        }

        public static String organizationUrl() {
            return organizationsUrl() + "/current";
        }

        public static String organizationImagesUrl() {
            return organizationUrl() + "/images";
        }

        public static String organizationMembersUrl() {
            return baseApiUrl() + "members/directory";
        }

        //
        // Product
        //

        public static String productUrl() {
            return baseApiUrl() + "tenants/product";
        }

        //
        //    Sponsors
        //

        public static String sponsorCategoriesUrl() {
            return baseApiUrl() + "sponsorCategories";
        }

        //
        // Theme
        //

        public static String getTenantThemeUrl() {
            return baseApiUrl() + "tenants/getTheme";
        }

        //
        // User Actions
        //

        public static String userActionsUrl() {
            return baseApiUrl() + "userActions";
        }

        //
        // Geocoding
        //

        public static String geocodeURL(String address) {
            try {
                return "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + "&sensor=false";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "http://maps.google.com/maps/api/geocode/json?address=&sensor=false";
            }
        }

    }
}
