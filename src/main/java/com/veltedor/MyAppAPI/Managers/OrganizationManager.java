/*
 * Keeps the organization, its member list and a product in static fields and serves them to
 * callbacks, fetching through OrganizationService when the cache cannot answer. getOrganization
 * and getMembers take two callbacks: fromCache is answered from the cache when it holds a value,
 * fromWeb wants server data, and one request serves both. A successful fetch replaces the cached
 * value; a failed one leaves it. getOrganizationSponsors writes into the cached organization and
 * isUrlOutOfApp reads its domains, so both depend on an organization having been loaded or set
 * first.
 */
package com.veltedor.MyAppAPI.Managers;

import android.net.Uri;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppAPI.Services.OrganizationService;

import java.util.List;

/**
 * Caches the current organization, its product and its member directory in static fields until
 * clearCache.
 */
public class OrganizationManager {
    public static Product product;
    private static Organization organization;
    private static List<Member> members;

    //
    // Clear Cache
    //
    public static void clearCache() {
        // After this the next getOrganization or getMembers call has to fetch again.
        product = null;
        organization = null;
        members = null;
    }

    //
    // Get Organization
    //
    /**
     * fromCache gets the cached organization, or the fetched one when none is cached. fromWeb gets
     * a fresh one when forceRefresh is set or none is cached, else the cached one.
     */
    public static void getOrganization(boolean forceRefresh, final ApiServiceCallback<Organization> fromCache, final ApiServiceCallback<Organization> fromWeb) {
        // Captured once at call time so the response handler knows whether fromCache was already
        // answered above, even if the field changes before the response arrives.
        final Organization cached = OrganizationManager.organization;
        if (fromCache != null && cached != null) {
            fromCache.result(cached, null);
        }
        // Without forceRefresh a cached organization satisfies fromWeb, and no request is made at
        // all, since fromCache needs none either.
        if (fromWeb != null && cached != null && !forceRefresh) {
            fromWeb.result(cached, null);
        }
        // Example: cached organization, forceRefresh true, both callbacks set. fromCache is
        // answered at once, webNeedsFetch is true and cacheNeedsFetch false, so one request is
        // made and only fromWeb waits for it. With nothing cached, both flags can be true and
        // still share the single request.
        boolean webNeedsFetch = fromWeb != null && (cached == null || forceRefresh);
        boolean cacheNeedsFetch = fromCache != null && cached == null;
        if (webNeedsFetch || cacheNeedsFetch) {
            OrganizationService.getOrganization(new ApiServiceCallback<Organization>() {
                @Override
                public void result(Organization organization, ApiServiceErrorInfo error) {
                    // Only when nothing was cached at call time, so fromCache gets exactly one
                    // result, either above or here.
                    if (cached == null && fromCache != null) {
                        fromCache.result(organization, error);
                    }
                    if (fromWeb != null) {
                        fromWeb.result(organization, error);
                    }
                    // A failed request keeps what was cached.
                    if (organization != null && error == null) {
                        OrganizationManager.organization = organization;
                    }
                }
            });
        }
    }

    /**
     * Replaces the cache without a request; null empties it so the next getOrganization fetches.
     */
    public static void setOrganization(Organization organization) {
        OrganizationManager.organization = organization;
    }

    //
    // Get Organizations
    //
    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        // Passed straight to OrganizationService; the result is not cached.
        OrganizationService.getOrganizations(callback);
    }

    //
    // Get Departments
    //
    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        // Passed straight to OrganizationService; the result is not cached.
        OrganizationService.getDepartments(callback);
    }

    //
    // Get Members
    //
    public static void getMembers(final ApiServiceCollectionCallback<Member> fromCache, final ApiServiceCollectionCallback<Member> fromWeb) {
        // Unlike getOrganization there is no forceRefresh: any fromWeb triggers a request even
        // when members are cached, and fromCache is answered here when they are.
        if (fromCache != null && OrganizationManager.members != null) {
            fromCache.result(OrganizationManager.members, null);
        }
        if (fromWeb != null || (fromCache != null && OrganizationManager.members == null)) {
            OrganizationService.getMembers(new ApiServiceCollectionCallback<Member>() {
                @Override
                public void result(List<Member> members, ApiServiceErrorInfo error) {
                    if (fromCache != null && OrganizationManager.members == null) {
                        fromCache.result(members, error);
                    }
                    if (fromWeb != null) {
                        fromWeb.result(members, error);
                    }
                    if (members != null && error == null) {
                        OrganizationManager.members = members;
                    }
                }
            });
        }
    }

    //
    // Get Organization Sponsors
    //
    /**
     * Stores the fetched sponsor categories in the cached organization and answers with it.
     */
    public static void getOrganizationSponsors(final ApiServiceCallback<Organization> callback) {
        OrganizationService.getSponsorCategories(new ApiServiceCollectionCallback<SponsorCategory>() {
            @Override
            public void result(List<SponsorCategory> sponsorCategories, ApiServiceErrorInfo error) {
                // On failure the callback gets null with the error, and the cached organization is
                // left untouched.
                if (sponsorCategories == null || error != null) {
                    callback.result(null, error);
                    return;
                }
                // With no organization cached, the fetched categories are dropped and the callback
                // gets null with no error.
                if (OrganizationManager.organization != null) {
                    OrganizationManager.organization.sponsorCategories = sponsorCategories;
                }
                callback.result(OrganizationManager.organization, null);
            }
        });
    }

    //
    // Is Url Out Of App
    //
    /**
     * True when the url's host is one of the organization's out-of-app domains or a subdomain of
     * one, e.g. "www.example.com" for "example.com".
     */
    public static boolean isUrlOutOfApp(String url) {
        // Uri.parse does not check the string; one without a scheme, such as "example.com/a",
        // parses as relative with a null host and gives false.
        String host = Uri.parse(url).getHost();
        if (host == null || organization == null || organization.outOfAppDomains == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : organization.outOfAppDomains) {
            domain = domain.toLowerCase();
            // The leading dot keeps "notexample.com" from matching "example.com" while still
            // matching "a.example.com".
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
