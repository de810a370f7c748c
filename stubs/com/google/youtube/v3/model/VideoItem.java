// Stand-in for com.google.youtube.v3.model.VideoItem: a YouTube video in the app backend's live-news
// playlists (no published library holds this class). Only the members that the app reads.
package com.google.youtube.v3.model;

public class VideoItem {
    /** The YouTube video id. */
    public String id;
    public String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
