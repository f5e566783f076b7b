/*
 * Gson fills this from the user reply, and absent flags read false.
 */
package com.wellaren.entity.forum;

/**
 * The signed-in forum user.
 */
public class User {
	public String userId;
	public String userName;
	public String avatarUrl;
	public boolean canMessage;
	public boolean canConversation;
}
