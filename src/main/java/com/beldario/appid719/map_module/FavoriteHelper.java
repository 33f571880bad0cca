/*
 * Keeps an in-memory set of server ids for places marked favorite in this app, loaded once from
 * the user table when the helper is built. The count and the fast check answer from that set
 * without touching the database. A star's click handler flips one place, writes the new state to
 * the table, and then updates the set, the icon and the counter views. The set stays in step with
 * the table only while changes go through this handler.
 */
package com.beldario.appid719.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid719.R;
import com.beldario.appid719.database.UserTable;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.views.BigCircleView;
import com.beldario.appid719.views.SmallCircleView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The favorites of this app in the user table: their count, a quick check by server id, and the
 * star that adds or removes one.
 */
public class FavoriteHelper {

    private final Context context;
    private final String appId;
    /**
     * This mirrors the rows with favorite=1 for appId, so it must change together with the table,
     * as onClick does.
     */
    private final Set<String> favoriteIds = new HashSet<>();

    public FavoriteHelper(Context context) {
        this.context = context;
        this.appId = new Settings().getAppId(context);
        UserTable table = new UserTable(context);
        // The filter checks both the favorite flag and the app id, so favorites stored for other
        // app ids in the same table are not loaded.
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"server_id"}, "favorite=? AND app_id=?",
                new String[]{"1", appId});
        table.closeDatabase();
        for (int i = 0; i < rows.size(); i++) {
            favoriteIds.add(rows.get(i).get("server_id"));
        }
    }

    public int getFavoriteCount() {
        return favoriteIds.size();
    }

    /**
     * Answers from the ids read when this helper was made and the stars toggled since.
     */
    public boolean checkObjectIdInDBFast(String serverId) {
        return favoriteIds.contains(serverId);
    }

    /**
     * The star toggles the row's place as a favorite and updates the counter circles.
     */
    public void setOnClickListenerFromMarkers(final ImageView star, final HashMap<String, String> item,
                                              final BigCircleView circleView, final SmallCircleView smallCircleView,
                                              final boolean isUserHaveRoutes) {
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String serverId = item.get("server_id");
                // The new state is the opposite of the set's; for example, an id missing from the
                // set becomes a favorite and is written as 1.
                boolean favorite = !favoriteIds.contains(serverId);
                UserTable table = new UserTable(context);
                ContentValues values = new ContentValues();
                values.put("favorite", favorite ? 1 : 0);
                values.put("app_id", appId);
                // The existing-row check matches server_id alone, so a row with this id is updated
                // whatever its app id, and its app_id is set to this app's.
                if (table.select(new String[]{"id"}, "server_id=?", new String[]{serverId}).size() > 0) {
                    table.update(values, "server_id=?", new String[]{serverId});
                } else {
                    // A new row copies name, coordinates and map id from the item, and has
                    // user_point set to 0.
                    values.put("server_id", serverId);
                    values.put("name", item.get("name"));
                    values.put("latitude", item.get("latitude"));
                    values.put("longitude", item.get("longitude"));
                    values.put("map_id", item.get("map_id"));
                    values.put("user_point", 0);
                    table.insert(values);
                }
                table.closeDatabase();
                // The set changes only after the table write, so an exception from the database
                // leaves the set as it was.
                if (favorite) {
                    favoriteIds.add(serverId);
                } else {
                    favoriteIds.remove(serverId);
                }
                star.setImageResource(favorite ? R.drawable.ic_star_black_36dp : R.drawable.ic_star_border_black_36dp);
                if (circleView != null) {
                    // This shows the new count; for example, removing one of three favorites shows
                    // "2".
                    circleView.setCircleText(String.valueOf(favoriteIds.size()));
                }
                // The small circle is only ever shown here, never hidden, so removing the last
                // favorite leaves it as it was.
                if (smallCircleView != null && !favoriteIds.isEmpty() && !isUserHaveRoutes) {
                    smallCircleView.showCircleWithAnimate();
                }
            }
        });
    }
}
