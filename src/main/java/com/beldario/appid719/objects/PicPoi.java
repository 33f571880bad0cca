/*
 * Read-only fields filled by Gson from JSON keys of the same names; any key missing from the JSON
 * leaves its getter returning null.
 */
package com.beldario.appid719.objects;

/**
 * One picture of a gallery, read by Gson.
 */
public class PicPoi {

    private String picture_url;
    private String author;
    private String pictureLicense;
    private String picLink;

    public String getPicture_url() {
        return picture_url;
    }

    public String getAuthor() {
        return author;
    }

    public String getPictureLicense() {
        return pictureLicense;
    }

    public String getPicLink() {
        return picLink;
    }
}
