/*
 * A plain mutable holder of one station row. The no-argument constructor leaves every field null,
 * and each field is read and written only through its own getter and setter. There are no checks,
 * defaults, copies or derived values, so list code fills an instance field by field and reads back
 * exactly what it stored.
 */
package my.radio.struct;

import net.ralronia.ffmpg.radio.bean.UriBean;

/**
 * One station row of a list: the station's fields as text, a favorite mark ("1" when the station
 * is a favorite) and, when known, the saved stream the row stands for.
 */
public class StationItemDetails {

    private String id;
    private String name;
    private String ct;
    private String lc;
    private String br;
    private String mt;
    private String genre;
    private String genre2;
    private String logo;
    /**
     * Kept as text rather than a boolean, and stored exactly as given; nothing here compares it
     * with "1" or rejects other strings or null.
     */
    private String favorite;
    /**
     * Stays null until setUri_bean is called; the getter hands back the same reference that was
     * set, so changes made through it are seen by every holder of that reference.
     */
    private UriBean uri_bean;

    public StationItemDetails() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getBr() {
        return br;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre2() {
        return genre2;
    }

    public void setGenre2(String genre2) {
        this.genre2 = genre2;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public UriBean getUri_bean() {
        return uri_bean;
    }

    public void setUri_bean(UriBean uri_bean) {
        this.uri_bean = uri_bean;
    }
}
