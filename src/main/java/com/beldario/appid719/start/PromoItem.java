package com.beldario.appid719.start;

/**
 * A house ad row (its picture and colour are not shown in the list): type 0 opens target in the store, 1 offers target to a chooser, 2 opens it as a
 * link, 5 opens the all-in-one app.
 */
public class PromoItem {

    public final String title;
    public final String subtitle;
    public final String target;
    public final int type;
    public final int iconRes;

    public PromoItem(String title, String subtitle, String target, int type, int iconRes, int imageRes, int color) {
        this.title = title;
        this.subtitle = subtitle;
        this.target = target;
        this.type = type;
        this.iconRes = iconRes;
    }
}
