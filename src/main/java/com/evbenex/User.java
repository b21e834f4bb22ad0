package com.evbenex;

import android.graphics.Bitmap;

import com.github.bassaer.chatmessageview.model.IChatUser;

/**
 * A chat participant: a phone number (or "evbenex" for the service's own notices) as id and name,
 * and the icon that stands for it.
 */
public class User implements IChatUser {
    private String id;
    private String name;
    private Bitmap icon;

    public User(String id, String name, Bitmap icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
