package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.Models.Member;

/**
 * What a login gives back: the member decoded from the access token and the token's organization
 * id (0 for none).
 */
public class LoginResponse {
    public int organizationId;
    public Member member;

    /**
     * A plain holder: both values are stored as given, with no checks.
     */
    public LoginResponse(int organizationId, Member member) {
        this.organizationId = organizationId;
        this.member = member;
    }
}
