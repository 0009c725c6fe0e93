/*
 * Gson model for one feed item's children: each JSON key such as title, startdate or teamlogo maps
 * to its own wrapper type, and every field is private behind a getter and setter pair that stores
 * and returns the reference without copying or checks.
 */
package com.peldano.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Children_ {

    @Expose
    @SerializedName("title")
    private Title_ title;
    @Expose
    @SerializedName("description")
    private Description_ description;
    @Expose
    @SerializedName("link")
    private Link_ link;
    @Expose
    @SerializedName("guid")
    private Guid guid;
    @Expose
    @SerializedName("date")
    private Date_ date;
    @Expose
    @SerializedName("location")
    private Location location;
    /**
     * The plain and local start and end dates arrive as four separate keys, each bound to its own
     * type, so none is derived from another here.
     */
    @Expose
    @SerializedName("startdate")
    private Startdate startdate;
    @Expose
    @SerializedName("enddate")
    private Enddate enddate;
    @Expose
    @SerializedName("localstartdate")
    private Localstartdate localstartdate;
    @Expose
    @SerializedName("localenddate")
    private Localenddate localenddate;
    @Expose
    @SerializedName("teamlogo")
    private Teamlogo teamlogo;
    @Expose
    @SerializedName("opponentlogo")
    private Opponentlogo opponentlogo;
    @Expose
    @SerializedName("gameid")
    private Gameid gameid;
    /**
     * Links declares no fields, so whatever the links key holds is parsed into an empty object and
     * its contents are not kept.
     */
    @Expose
    @SerializedName("links")
    private Links links;

    /**
     * These accessors only read and write the field, so a null left by a missing JSON key passes
     * straight through to callers.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Startdate getStartdate() {
        return startdate;
    }

    public void setStartdate(Startdate startdate) {
        this.startdate = startdate;
    }

    public Enddate getEnddate() {
        return enddate;
    }

    public void setEnddate(Enddate enddate) {
        this.enddate = enddate;
    }

    public Localstartdate getLocalstartdate() {
        return localstartdate;
    }

    public void setLocalstartdate(Localstartdate localstartdate) {
        this.localstartdate = localstartdate;
    }

    public Localenddate getLocalenddate() {
        return localenddate;
    }

    public void setLocalenddate(Localenddate localenddate) {
        this.localenddate = localenddate;
    }

    public Teamlogo getTeamlogo() {
        return teamlogo;
    }

    public void setTeamlogo(Teamlogo teamlogo) {
        this.teamlogo = teamlogo;
    }

    public Opponentlogo getOpponentlogo() {
        return opponentlogo;
    }

    public void setOpponentlogo(Opponentlogo opponentlogo) {
        this.opponentlogo = opponentlogo;
    }

    public Gameid getGameid() {
        return gameid;
    }

    public void setGameid(Gameid gameid) {
        this.gameid = gameid;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    /**
     * The title, description and link accessors use the underscore-suffixed types Title_,
     * Description_ and Link_, not the Link class in this package.
     */
    public Title_ getTitle() {
        return title;
    }

    public void setTitle(Title_ title) {
        this.title = title;
    }

    public Description_ getDescription() {
        return description;
    }

    public void setDescription(Description_ description) {
        this.description = description;
    }

    public Link_ getLink() {
        return link;
    }

    public void setLink(Link_ link) {
        this.link = link;
    }

    public Guid getGuid() {
        return guid;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    public Date_ getDate() {
        return date;
    }

    public void setDate(Date_ date) {
        this.date = date;
    }

}
