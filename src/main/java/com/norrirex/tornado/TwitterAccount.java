package com.norrirex.tornado;

/**
 * Holds an account's screen name together with its display name for the account list.
 */
public class TwitterAccount {

	public TwitterAccount(String screenName, String realName) {
		this.screenName = screenName;
		this.realName = realName;
	}

	public String realName;
	public String screenName;

}
