/*
 * Pins down the API layer's parsing and local-state rules without any server. It covers
 * JsonParseHelper's fallbacks for null, missing and wrong-type members, Member's two input shapes
 * (API body and token claims), and Organization's category filtering. It also covers JWT payload
 * decoding, CollectionUtilities' null handling and grouping, ThemeManager's colour parsing, and
 * LocalCacheManager's persisted values read together with ApiConstants' base URL. Each test builds
 * its input with the json helper or plain collections and asserts on the resulting objects; the
 * cache test's first assertions expect a store nothing has been written to yet.
 */
package com.veltedor.MyAppAPI;

import android.graphics.Color;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JWT;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The API layer's rules that the jobs rest on: JSON defaults, JWT payloads, collection helpers,
 * theme colours, the persisted cache and the environment switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

    /**
     * The text must be a JSON object, because getAsJsonObject throws for arrays or primitives, so
     * every fixture here is written as an object literal.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void jsonDefaultsAndBothMemberShapes() {
        // A is an explicit JSON null and B a string, so the lookups below cover null, absent and
        // wrong-type members.
        JsonParseHelper helper = new JsonParseHelper(json("{\"A\":null,\"B\":\"x\"}"));
        // An explicit null and an absent key both read as the empty string rather than null, so
        // callers need no null check for strings.
        assertEquals("", helper.getAsString("A"));
        assertEquals("", helper.getAsString("missing"));
        // An absent int reads as 0.
        assertEquals(0, helper.getAsInt("missing"));
        // B holds a string, so asking for an object yields null instead of throwing; absent arrays
        // are null as well, unlike absent strings.
        assertNull(helper.getAsJsonObject("B"));
        assertNull(helper.getAsArray("missing"));

        // API-body shape, with capitalised keys and nested MemberInfo and ProfessionalInfo
        // objects.
        Member member = new Member().deserialize(json("{\"Id\":7,\"FirstName\":\"Ann\",\"MemberInfo\":{\"MemberEventIds\":[3],"
                + "\"Categories\":[{\"Id\":2,\"Name\":\"Golf\"}],\"CanUploadMedia\":true},\"ProfessionalInfo\":{\"Title\":\"CEO\"}}"));
        assertEquals(7, member.id);
        assertTrue(member.memberInfo.canUploadMedia);
        assertEquals(Arrays.asList(3), member.memberInfo.memberEventIds);
        assertEquals("Golf", member.memberInfo.categories.get(0).name);
        // ProfessionalInfo has no industry ids in the input, yet the list is empty rather than
        // null, while the absent Photo stays null.
        assertTrue(member.professionalInfo.industryIds.isEmpty());
        assertNull(member.photo);

        // With claim keys such as sid, sid fills userId and the Id key is not read, so id stays 0
        // although the input says 9.
        Member claims = new Member().deserialize(json("{\"sid\":\"u-1\",\"email\":\"a@b.c\",\"Id\":9}"));
        assertEquals("u-1", claims.userId);
        assertEquals(0, claims.id);
        // Claims carry no settings info, and the result is still an empty list, not null.
        assertTrue(claims.getSettingsInfoAsPseudoEventCategories().isEmpty());

        // Of the two category items only one has ShowInApp true, and size 1 shows the hidden one
        // is dropped; absent sponsor categories and locations come back as empty lists.
        Organization org = new Organization(json("{\"Id\":1,\"CategoryItems\":[{\"Id\":1,\"ShowInApp\":true},{\"Id\":2,\"ShowInApp\":false}]}"));
        assertEquals(1, org.categories.size());
        assertTrue(org.sponsorCategories.isEmpty());
        assertTrue(org.locations.isEmpty());
    }

    @Test
    public void jwtPayloadIsDecodedFromBase64Url() throws Exception {
        // The non-ASCII name checks that the payload bytes are decoded as UTF-8 and not byte by
        // byte.
        String payload = "{\"Id\":5,\"FirstName\":\"Zoë\",\"OrganizationId\":2,\"pad\":\"??>>\"}";
        String encoded = Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        // Only the middle segment between the two dots is read; the call succeeds with an
        // arbitrary third segment, so no signature check happens here.
        JsonObject decoded = JWT.GetJwtJson("eyJhbGciOiJIUzI1NiJ9." + encoded + ".c2ln");
        assertEquals("Zoë", decoded.get("FirstName").getAsString());
        assertEquals(2, decoded.get("OrganizationId").getAsInt());
        try {
            // A string without dots has no payload segment, and the call must throw rather than
            // return null.
            JWT.GetJwtJson("not-a-token");
            fail("a malformed token must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void collectionHelpersKeepObjectsAndAcceptNull() {
        // StringBuilder compares by identity, so assertSame can prove that where returns the
        // source's own objects.
        List<StringBuilder> source = new ArrayList<>(Arrays.asList(new StringBuilder("a"), new StringBuilder("bb")));
        List<StringBuilder> longOnes = CollectionUtilities.where(source, new CollectionUtilities.Predicate<StringBuilder>() {
            @Override
            public boolean evaluate(StringBuilder object) {
                return object.length() > 1;
            }
        });
        assertSame(source.get(1), longOnes.get(0));
        // first returns null when nothing matches, and no element here is longer than 5.
        assertNull(CollectionUtilities.first(source, new CollectionUtilities.Predicate<StringBuilder>() {
            @Override
            public boolean evaluate(StringBuilder object) {
                return object.length() > 5;
            }
        }));
        // A null list gives an empty list from where and null from first, and a null predicate is
        // accepted alongside it.
        assertTrue(CollectionUtilities.where(null, null).isEmpty());
        assertNull(CollectionUtilities.first(null, null));

        // a multi-day value is listed under each of its keys, in lists that can be sorted
        Map<String, List<String>> byDay = CollectionUtilities.groupByList(Arrays.asList("mon-tue", "tue"),
                new CollectionUtilities.GroupByKeyListPredicate<String, String>() {
                    // Splitting on '-' makes "mon-tue" list under both mon and tue, while "tue"
                    // lists under tue alone.
                    @Override
                    public List<String> getKeyList(String object) {
                        return Arrays.asList(object.split("-"));
                    }
                });
        // mon holds only the multi-day value, and tue gets both values in input order.
        assertEquals(Arrays.asList("mon-tue"), byDay.get("mon"));
        List<String> tuesday = byDay.get("tue");
        // Inserting at index 0 would throw on a fixed-size Arrays.asList view, so success and size
        // 3 show that groupByList builds its own resizable lists.
        tuesday.add(0, "first");
        assertEquals(3, tuesday.size());

        List<String> remaining = new ArrayList<>(Arrays.asList("x", "y", "x"));
        // remove changes the passed list in place and drops every match, here both x entries.
        CollectionUtilities.remove(remaining, new CollectionUtilities.Predicate<String>() {
            @Override
            public boolean evaluate(String object) {
                return object.equals("x");
            }
        });
        assertEquals(Arrays.asList("y"), remaining);
    }

    @Test
    public void themeColoursComeFromTheDictionary() {
        // A fresh ApplicationTheme supplies the default colours the assertions compare against.
        ApplicationTheme defaults = new ApplicationTheme();
        ApplicationTheme theme = new ApplicationTheme();
        Map<String, String> colours = new HashMap<>();
        colours.put("navBarColor", "#112233");
        // An unparsable value leaves that colour at its default without stopping the rest of the
        // update, and unknown keys are ignored.
        colours.put("accentColor", "not a colour");
        colours.put("unknownKey", "#445566");
        ThemeManager.updateThemeFromDictionary(theme, colours);
        assertEquals(Color.parseColor("#112233"), theme.navBarColor);
        assertEquals(defaults.accentColor, theme.accentColor);

        Map<String, Object> organizationColours = new HashMap<>();
        organizationColours.put("attentionColor", "#FF0000");
        // This replaces ThemeManager's static currentTheme, taking an Object-valued map.
        ThemeManager.setCurrentThemeFromDictionary(organizationColours);
        assertEquals(Color.RED, ThemeManager.currentTheme.attentionColor);
        // null resets currentTheme to the defaults, so colours set before do not carry over.
        ThemeManager.setCurrentThemeFromDictionary(null);
        assertEquals(defaults.attentionColor, ThemeManager.currentTheme.attentionColor);
    }

    @Test
    public void cacheDefaultsPersistAndTheEnvironmentSwitchIsKept() {
        // On an empty store the environment is Production, both tokens are empty strings and
        // remember-me is false.
        assertEquals(ApiConstants.ApiEnvironment.Production, LocalCacheManager.getApiEnvironment());
        assertEquals("", LocalCacheManager.getAccessToken());
        assertEquals("", LocalCacheManager.getRefreshToken());
        assertFalse(LocalCacheManager.getRememberMe());

        LocalCacheManager.setRefreshToken("r-1");
        LocalCacheManager.setOrganizationId(4);
        // The environment is set through ApiConstants.Services but read back below from
        // LocalCacheManager, so setting it also persists it.
        ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.MacDebug);
        assertEquals("https://localhost:5001/api/", ApiConstants.Services.baseApiUrl());

        // a new start reads the same store
        LocalCacheManager.setContext(AppContext.context);
        assertEquals("r-1", LocalCacheManager.getRefreshToken());
        assertEquals(4, LocalCacheManager.getOrganizationId());
        assertEquals(ApiConstants.ApiEnvironment.MacDebug, LocalCacheManager.getApiEnvironment());

        // Switching to Staging changes the base URL at once, with no new start.
        ApiConstants.Services.setApiEnvironment(ApiConstants.ApiEnvironment.Staging);
        assertTrue(ApiConstants.Services.baseApiUrl().startsWith("https://apiv2staging."));
    }
}
