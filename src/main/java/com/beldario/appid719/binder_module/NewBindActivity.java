/*
 * Shows an expandable list of countries and their cities fetched from a remote catalogue, and
 * sends the user to the store page of a city's app when a child row is tapped. onCreate starts the
 * request, OkHttp delivers the reply on a background thread, and parseRegions runs on the UI
 * thread to build the parallel group and child lists and install the adapter. The progress bar is
 * shown when the request starts and hidden when it succeeds or fails.
 */
package com.beldario.appid719.binder_module;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldario.appid719.R;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBindActivity extends AppCompatActivity {
    ProgressBar progressBar;
    ExpandableListView listView;
    /**
     * Indexed in step with groups: entry i holds the cities of country i, which is how the child
     * click handler finds the tapped city.
     */
    ArrayList<ArrayList<Map<String, String>>> childGroups;
    /**
     * After parsing, this holds only the last country's cities, since it is replaced for each
     * country.
     */
    ArrayList<Map<String, String>> currentChildren;
    ArrayList<Map<String, String>> groups;
    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_binder);

        progressBar = findViewById(R.id.new_binder_progress);

        // Only errors raised while building or queueing the request land here; network failures
        // arrive later in onFailure.
        try {
            loadRegions();
        } catch (Exception e) {
            Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
        }

        android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.offline_maps));
        }
    }

    /**
     * Expects a JSON array of countries, each with country_name and a country_array of objects
     * carrying name and package; a missing key or wrong type throws JSONException. A null string
     * does nothing and leaves any earlier list in place.
     */
    public void parseRegions(String jsonString) throws JSONException {
        if (jsonString != null) {
            JSONArray countries;
            JSONArray cities;
            countries = new JSONArray(jsonString);

            // Both lists are recreated, so a second call replaces the earlier data instead of
            // appending to it.
            groups = new ArrayList<Map<String, String>>();
            childGroups = new ArrayList<>();

            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = (JSONObject) countries.get(i);
                {
                    Map<String, String> group;
                    String group_txt;
                    String city_txt = "";
                    String pkg_txt = "";
                    group = new HashMap<>();
                    group_txt = country.get("country_name").toString();
                    group.put("groupName", group_txt);
                    groups.add(group);

                    cities = (JSONArray) country.get("country_array");
                    currentChildren = new ArrayList<>();
                    for (int j = 0; j < cities.length(); j++) {
                        JSONObject city = (JSONObject) cities.get(j);

                        Map<String, String> cityObject = new HashMap<>();
                        city_txt = city.get("name").toString();
                        pkg_txt = city.get("package").toString();

                        cityObject.put("cityName", city_txt);
                        cityObject.put("packageName", pkg_txt);

                        currentChildren.add(cityObject);
                    }
                    childGroups.add(currentChildren);
                }
            }

            CityExpandableListAdapter mAdapter = new CityExpandableListAdapter(
                    this,
                    groups,
                    childGroups,
                    currentChildren
            );

            listView = findViewById(R.id.new_binder_listview);
            listView.setAdapter(mAdapter);
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    Map<String, String> curChild = childGroups.get(groupPosition).get(childPosition);
                    String packageName = curChild.get("packageName");
                    try {
                        // The referrer value is percent-encoded so its inner ampersands and equals
                        // signs stay inside one referrer parameter; if no app handles the market
                        // scheme, the same query opens as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3Dmyapps%26utm_medium%3Dbinder%26utm_term%3Dbinder_list")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3Dmyapps%26utm_medium%3Dbinder%26utm_term%3Dbinder_list")));
                    }
                    // Returning false leaves the click unconsumed, so the list's default handling
                    // still runs.
                    return false;
                }
            });

            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    // Returning false lets groups expand and collapse normally on tap.
                    return false;
                }
            });
        }
    }

    private void loadRegions() throws Exception{
        progressBar.setVisibility(View.VISIBLE);

        // Only the nine listed language codes are sent as they are; any other, such as "nl", falls
        // back to "en".
        String current_locale = "en";
        if ((Locale.getDefault().getLanguage()).equals("de")) current_locale = "de";
        if ((Locale.getDefault().getLanguage()).equals("es")) current_locale = "es";
        if ((Locale.getDefault().getLanguage()).equals("fr")) current_locale = "fr";
        if ((Locale.getDefault().getLanguage()).equals("it")) current_locale = "it";
        if ((Locale.getDefault().getLanguage()).equals("ja")) current_locale = "ja";
        if ((Locale.getDefault().getLanguage()).equals("ko")) current_locale = "ko";
        if ((Locale.getDefault().getLanguage()).equals("pt")) current_locale = "pt";
        if ((Locale.getDefault().getLanguage()).equals("ru")) current_locale = "ru";
        if ((Locale.getDefault().getLanguage()).equals("zh")) current_locale = "zh";
        Request request = new Request.Builder()
            .url("http://binder.example/appsRelations/api/getlist/lang/"+current_locale+"/module/5868/v/2")
            .build();

        // The timeout is set on the shared client before the call is created, so it covers this
        // request.
        httpClient.setConnectTimeout(15, TimeUnit.SECONDS);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException throwable) {
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(NewBindActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread, off the UI thread, and only the
                // resulting string is handed to the UI runnable.
                final String myResponse = response.body().string();
                NewBindActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The spinner is hidden before parsing, so a JSON error still clears
                            // it before the toast appears.
                            progressBar.setVisibility(View.GONE);
                            parseRegions(myResponse);
                        } catch (JSONException e) {
                            Toast.makeText(NewBindActivity.this, "Json error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
