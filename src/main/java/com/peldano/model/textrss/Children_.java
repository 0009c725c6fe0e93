/*
 * Maps the child elements of one feed item from JSON: each field is bound by Gson to the key named
 * in its SerializedName annotation, and every field carries Expose so it is still included when
 * Gson is built to skip unexposed fields. The class only stores these values and hands them out
 * through getters and setters.
 */
package com.peldano.model.textrss;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Children_ {
    /**
     * A missing JSON key leaves the matching field null, so callers of each getter must handle
     * null.
     */
    @SerializedName("title")
    @Expose
    private Title_ title;
    @SerializedName("link")
    @Expose
    private Link_ link;
    @SerializedName("description")
    @Expose
    private Description_ description;
    @SerializedName("category")
    @Expose
    private Category_ category;
    @SerializedName("pubDate")
    @Expose
    private PubDate pubDate;
    @SerializedName("guid")
    @Expose
    private Guid guid;
    @SerializedName("score")
    @Expose
    private Score score;
    @SerializedName("opponent")
    @Expose
    private Opponent opponent;
    /**
     * Resolves to a Date type in this package, since java.util.Date is not imported.
     */
    @SerializedName("date")
    @Expose
    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Score getScore() {
        return score;
    }

    public void setScore(Score score) {
        this.score = score;
    }

    public Opponent getOpponent() {
        return opponent;
    }

    public void setOpponent(Opponent opponent) {
        this.opponent = opponent;
    }

    public Title_ getTitle() {
        return title;
    }

    public void setTitle(Title_ title) {
        this.title = title;
    }

    public Link_ getLink() {
        return link;
    }

    public void setLink(Link_ link) {
        this.link = link;
    }

    public Description_ getDescription() {
        return description;
    }

    public void setDescription(Description_ description) {
        this.description = description;
    }

    public Category_ getCategory() {
        return category;
    }

    public void setCategory(Category_ category) {
        this.category = category;
    }

    public PubDate getPubDate() {
        return pubDate;
    }

    public void setPubDate(PubDate pubDate) {
        this.pubDate = pubDate;
    }

    public Guid getGuid() {
        return guid;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

}
