/*
 * Server reply to a login request; status 1 means accepted.
 */
package com.galvinex.solat.account;

public class LoginResponse {

    public int status;

}
