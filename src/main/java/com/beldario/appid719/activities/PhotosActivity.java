/*
 * Shows a swipeable gallery of pictures whose JSON is downloaded from the URL in the "url" intent
 * extra. onCreate logs an analytics event, sets up the toolbar and starts fetchPhotos. On success,
 * loadGallery parses the "gallery" array into pictures with Gson, sets the "n/total" counter and
 * builds the pager. pictures and currentPage are shared by the parser, the counter and the
 * adapter. setupPager has to come after parsing because the adapter reads pictures.length and
 * indexes into the array.
 */
package com.beldario.appid719.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.beldario.appid719.R;
import com.beldario.appid719.task.JsonFetchTask;
import com.beldario.appid719.fragment.PicFragment;
import com.beldario.appid719.helper.FirebaseUtil;
import com.beldario.appid719.helper.Helper;
import com.beldario.appid719.objects.PicPoi;

public class PhotosActivity extends AppCompatActivity {
    /**
     * Each launch opens the pager on the first page.
     */
    private int currentPage;

    private TextView counterText;
    private ProgressBar progressBar;

    /**
     * Null until parsePictures succeeds. Its length fixes both the page count and the counter's
     * total.
     */
    PicPoi[] pictures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery_activity);

        final FirebaseUtil firebaseUtil = new FirebaseUtil();
        firebaseUtil.logEvent("photo_activity", new Bundle());


        final Toolbar myToolbar = findViewById(R.id.gallery_activity_toolbar);
        setSupportActionBar(myToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }


        final Intent intent = getIntent();
        // A missing or empty URL makes fetchPhotos return at once, leaving the pager empty and the
        // progress bar hidden.
        String dataPath = intent.getStringExtra("url");

        counterText = findViewById(R.id.gallery_activity_text);
        progressBar = findViewById(R.id.gallery_activity_pb);

        fetchPhotos(dataPath);
    }

    private void setupPager() {
        final ViewPager vp = findViewById(R.id.gallery_activity_pager);
        final PagerAdapter pagerAdapter = new PhotosPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(pagerAdapter);
        // Swipes update currentPage and the counter. The initial page's counter text is set by
        // loadGallery before this pager exists.
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        vp.setCurrentItem(currentPage);
    }

    private void updateCounter(int position) {
        // Pages are zero-based and the counter is one-based. Position 0 of 12 pictures shows
        // "1/12", and position 11 shows "12/12".
        final String value = (position + 1) + "/" + pictures.length;
        counterText.setText(value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadGallery(final JsonElement result) {
        final JsonObject obj = result.getAsJsonObject();
        final JsonElement gallery = obj.get("gallery");

        // If "gallery" is missing or not an array, pictures stays null and updateCounter throws.
        // The catch logs this and shows the network error, and setupPager is then skipped.
        try {
            parsePictures(gallery);
            // Sets the counter for the starting page (currentPage, 0 on a fresh launch) before the
            // pager is attached.
            updateCounter(currentPage);
            setupPager();

        } catch (Exception e) {
            Log.d("PhotosActivity", "Exception = " + e.getMessage());
            showNetworkError();
        }
    }

    private void parsePictures(final JsonElement json) {
        if (json != null && json.isJsonArray()) {
            final Gson gson = new Gson();
            // Gson maps each array element to one PicPoi. An empty array gives a zero-length
            // array, so the pager has no pages and the counter reads "1/0".
            pictures = gson.fromJson(json, PicPoi[].class);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and call getItem again for a
     * position, so each call builds a fresh PicFragment from pictures.
     */
    private class PhotosPagerAdapter extends FragmentStatePagerAdapter {

        public PhotosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            final Bundle bundle = new Bundle();
            final String localUrl = pictures[position].getPicture_url();
            final String authorName = pictures[position].getAuthor();
            final String license = pictures[position].getPictureLicense();
            final String url = pictures[position].getPicLink();

            // The picture's fields are passed to PicFragment under the keys "pic_url", "owner",
            // "license" and "original".
            bundle.putString("pic_url", localUrl);
            bundle.putString("owner", authorName);
            bundle.putString("license", license);
            bundle.putString("original", url);

            final PicFragment picFragment = new PicFragment();
            picFragment.setArguments(bundle);

            return picFragment;
        }

        @Override
        public int getCount() {
            return pictures.length;
        }
    }

    private void showNetworkError() {
        final Helper helper = new Helper(this);
        final boolean connected = helper.isInternetAvailable();

        // The toast appears only when Helper reports internet access. Offline, a failed load shows
        // no message, and only the hidden progress bar signals the end.
        if (connected) {
            Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchPhotos(final String dataPath) {
        if (dataPath == null || dataPath.isEmpty()) {
            return;
        }
        // Stays visible until either callback runs. Both onSuccess and onFailure hide it after
        // handling the result.
        progressBar.setVisibility(View.VISIBLE);
        new JsonFetchTask() {
            @Override
            public void onSuccess(JsonElement result) {
                Log.d("PhotosActivity", "onSuccess");
                // Parse errors inside loadGallery are caught there, so the progress bar is still
                // hidden after a malformed response.
                loadGallery(result);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                Log.d("PhotosActivity", "onError");
                showNetworkError();
                progressBar.setVisibility(View.GONE);
            }
        }.execute(dataPath);
    }
}
