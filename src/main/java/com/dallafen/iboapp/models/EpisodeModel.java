/*
 * Mutable holder for one episode's fields, filled through setters and read through getters. It
 * computes nothing itself, so episodeUrl is whatever string a caller stored. A String never set
 * reads as null, and an int never set reads as 0.
 */
package com.dallafen.iboapp.models;

/**
 * One episode of a series, with the stream URL built from its id and container extension.
 */
public class EpisodeModel {
    private int episodeId;
    private String episodeTitle;
    private String extension;
    private int season;
    private int customSId;
    /**
     * Stored apart from episodeId and extension, so changing either of them later does not change
     * this value.
     */
    private String episodeUrl;

    public int getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setCustomSId(int customSId) {
        this.customSId = customSId;
    }

    public String getEpisodeUrl() {
        return episodeUrl;
    }

    public void setEpisodeUrl(String episodeUrl) {
        this.episodeUrl = episodeUrl;
    }
}
