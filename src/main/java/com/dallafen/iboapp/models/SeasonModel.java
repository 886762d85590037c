/*
 * Mutable holder for one season's fields: setters store values as given with no checks, and
 * getters return them unchanged, with null or 0 for anything never set.
 */
package com.dallafen.iboapp.models;

/**
 * One season of a series; seasonNumber matches the season of its episodes.
 */
public class SeasonModel {
    private int seasonId;
    private String seasonTitle;
    /**
     * Only a stored count; nothing here ties it to how many episodes were actually loaded.
     */
    private int episodeCount;
    private int seasonNumber;

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public String getSeasonTitle() {
        return seasonTitle;
    }

    public void setSeasonTitle(String seasonTitle) {
        this.seasonTitle = seasonTitle;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
}
