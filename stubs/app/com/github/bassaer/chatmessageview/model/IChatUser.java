/*
 * Stand-in for the ChatMessageView library (com.github.bassaer.chatmessageview, not served by a
 * registry): the user that a chat message carries. Only the members that the project calls.
 */
package com.github.bassaer.chatmessageview.model;

public interface IChatUser {
    String getId();

    String getName();
}
