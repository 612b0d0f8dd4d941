/*
 * Defines the numeric codes that describe user actions for analytics and passes each logged event
 * to StatisticsService. Every enum stores its code in _value and returns it from getValue. Callers
 * send those codes as the action detail or as custom dimension values, as LoginManager does with
 * the login type and the device type. Two of the enums also turn free text into a code.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.StatisticsService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class StatisticsManager {
    private static boolean isSessionStarted;

    /**
     * The code is sent as text in the DeviceType dimension; Android is 2.
     */
    public enum DeviceType {
        iOS(1),
        Android(2);

        private int _value;

        DeviceType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    };

    public enum LoginType {
        Email(1),
        Facebook(2),
        Automatic(3);

        private int _value;

        LoginType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    };

    /**
     * Each constant is given its code explicitly, so reordering the constants does not change what
     * is sent.
     */
    public enum ActionType {
        Login(1),
        ViewSelected(2),
        AlbumViewed(3),
        ContentShared(4),
        OrgInfoRequested(5),
        MoreInfoSelected(6),
        SponsorViewed(7),
        SponsorLinkViewed(8),
        MemberCommunication(9),
        ContactCommunication(10),
        UserRegistration(11),
        NewsItemViewed(12),
        EventViewed(13);

        private int _value;

        ActionType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    };

    public enum ViewType {
        News(1),
        Events(2),
        Photos(3),
        Contacts(4),
        More(5),
        NotificationList(6),
        Facebook(7),
        Instagram(8);

        private int _value;

        ViewType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    };

    public enum ContentType {
        Unknown(0),
        News(1),
        Event(2),
        Photo(3),
        Facebook(4),
        Twitter(5),
        Instagram(6);

        private int _value;

        ContentType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Compares whole strings, ignoring case. Both photo and imageasset give Photo, and
         * anything unmatched gives Unknown. A null argument throws.
         */
        public static ContentType ContentTypeFromString(String val) {
            if (val.equalsIgnoreCase("newsevent")) {
                return News;
            } else if (val.equalsIgnoreCase("event")) {
                return Event;
            } else if (val.equalsIgnoreCase("photo") || val.equalsIgnoreCase("imageasset")) {
                return Photo;
            } else if (val.equalsIgnoreCase("facebook")) {
                return Facebook;
            } else if (val.equalsIgnoreCase("twitter")) {
                return Twitter;
            } else if (val.equalsIgnoreCase("instagram")) {
                return Instagram;
            }
            return Unknown;
        }
    };

    /**
     * Unknown, code 0, is the fallback for text that ShareToTypeFromString does not recognize.
     */
    public enum ShareToType {
        Unknown(0),
        Email(1),
        Sms(2),
        PhotoLibrary(3),
        Twitter(4),
        Facebook(5);

        private int _value;

        ShareToType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Matches substrings of the lower-cased text, testing email, then message, photo, facebook
         * and twitter in turn, and the first hit wins: Facebook Photo gives PhotoLibrary, not
         * Facebook.
         */
        public static ShareToType ShareToTypeFromString(String val) {
            String lval = val.toLowerCase();
            if (lval.contains("email") || lval.contains("android.gm")) {
                return Email;
            } else if (lval.contains("message") || lval.contains("mms")) {
                return Sms;
            } else if (lval.contains("photo")) {
                return PhotoLibrary;
            } else if (lval.contains("facebook")) {
                return Facebook;
            } else if (lval.contains("twitter")) {
                return Twitter;
            }
            return Unknown;
        }
    };

    public enum OrgInfoType {
        WelcomeScreen(1),
        Website(2),
        Directions(3),
        Phone(4);

        private int _value;

        OrgInfoType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }
    };

    public enum MoreInfoType {
        OrgInfo(1),
        Profile(2),
        Settings(3),
        Sponsor(4),
        Location(5),
        Link(6);

        private int _value;

        MoreInfoType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }
    };

    public enum ContactType {
        Phone(1),
        Email(2),
        Website(3);

        private int _value;

        ContactType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }
    };

    /**
     * Logs with detail -1 and no custom dimensions, for actions that carry no detail.
     */
    public static void logEvent(ActionType actionType) {
        logEvent(actionType, -1);
    }

    /**
     * Custom dimensions pass through as given; LoginManager sends a name followed by its value.
     */
    public static void logEvent(ActionType actionType, int actionDetails, String... customDimensions) {
        StatisticsService.logEvent(actionType, actionDetails, customDimensions);
    }

    public static void initializeStatistics(AppContext context) {}
}
