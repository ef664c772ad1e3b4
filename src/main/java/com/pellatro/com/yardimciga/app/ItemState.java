/*
 * A mutable record for one media or list entry, with every text field starting empty rather than
 * null. copy builds a fresh instance and fills it through copyFrom, which assigns each field,
 * private ones included, from the source.
 */
package com.pellatro.com.yardimciga.app;

class ItemState {

    String name ="";
    String title = "";
    String path = "";
    String album = "";
    String artist = "";

    boolean active, visible;
    String extension = "", kind = "", mimeType = "";

    String duration = "";
    private String tag = "";

    private String key = "";
    String subtitle = "";
    String category="";

    String summary = "";
    public double rating;
    double weight;
    private double ratio;

    String note ="";
    /**
     * Starts at Double.MAX_VALUE rather than zero, and the constructor sets the same value again.
     */
    double score = Double.MAX_VALUE;
    String label = "";
    public String previewUrl="";
    public String url="";

    ItemState()
    {
        rating = 0;
        weight =0;
        ratio = 0;
        score = Double.MAX_VALUE;

    }

    public ItemState copy()
    {
        ItemState dest = new ItemState();

        dest.copyFrom(this);

        return dest;
    }

    /**
     * Strings are shared by reference. Java strings are immutable, so the copy and the source can
     * still change independently afterwards.
     */
    public void copyFrom(ItemState src)
    {
        name= src.name;
        title = src.title;
        path = src.path;
        album = src.album;
        artist = src.artist;
        duration = src.duration;
        subtitle = src.subtitle;
        summary = src.summary;
        rating = src.rating;
        weight = src.weight;
        ratio = src.ratio;
        note = src.note;
        score = src.score;
        label = src.label;
        active = src.active;
        url = src.url;
        category = src.category;
        visible = src.visible;
        kind = src.kind;

        previewUrl = src.previewUrl;
        extension = src.extension;
        mimeType = src.mimeType;
        key = src.key;
        duration = src.duration;
        tag = src.tag;
    }
}
