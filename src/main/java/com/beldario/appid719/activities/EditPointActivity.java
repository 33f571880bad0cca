/*
 * Lets the user rename a Marker passed in through the "marker" intent extra and hands it back to
 * the caller as the activity result. attachBaseContext applies a saved language preference before
 * anything else runs. onCreate then reads the marker, fills the name field and styles the toolbar.
 * The Enter key and the save button both go through saveAndFinish, which writes the edited name
 * into the marker and returns RESULT_OK. The toolbar's back arrow finishes without calling
 * setResult, so the caller gets Android's default RESULT_CANCELED with no data.
 */
package com.beldario.appid719.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.MyContextWrapper;
import com.beldario.appid719.helper.MyPreferencesManager;
import com.beldario.appid719.style.MapStyleProvider;
import com.beldario.appid719.objects.Marker;

public class EditPointActivity extends AppCompatActivity {

    private Marker marker = null;
    private EditText nameInput;

    private int themeColor;


    @Override
    protected void attachBaseContext(Context newBase) {
        // A non-empty value saved under "user_lang_pref" makes the base context get wrapped with
        // it before attaching, so resources load through that wrapped context. An empty value
        // keeps the unwrapped context.
        final MyPreferencesManager pm = new MyPreferencesManager(newBase);
        final String stringPreferences = pm.loadStringPreferences("user_lang_pref");
        if (!stringPreferences.isEmpty())
            super.attachBaseContext(MyContextWrapper.wrap(newBase, stringPreferences));
        else
            super.attachBaseContext(newBase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.edit_point);

        MapStyleProvider stylePr = new MapStyleProvider(this);
        // Must be read before configureActionBar runs, since that method paints the toolbar with
        // this color.
        themeColor = stylePr.getThemeColor();

        final Toolbar toolbar = findViewById(R.id.edit_point_toolbar);
        setSupportActionBar(toolbar);

        final Intent i = getIntent();
        if (i != null) {
            // Stays null when no "marker" extra was sent. Later steps then skip filling and
            // renaming, but still return a result.
            marker = (Marker) i.getSerializableExtra("marker");
        }

        nameInput = findViewById(R.id.edit_point_name);
        // Moves the cursor to the end of any text the layout already supplies. The same call is
        // repeated after setText below, because setText resets the cursor position.
        nameInput.setSelection(nameInput.getText().length());
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is checked, so one Enter press saves once rather than again on
                // key-up. Returning true consumes the key so the EditText does not also handle it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveAndFinish();
                    return true;
                }
                return false;
            }
        });

        if (marker != null) {
            nameInput.setText(marker.getName());
            nameInput.setSelection(nameInput.getText().length());
        }

        final ImageView clearBtn = findViewById(R.id.edit_point_close);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        final Button saveButton = findViewById(R.id.edit_point_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });

        showBackIcon();

        configureActionBar();
    }

    private void saveAndFinish() {
        final Intent data = new Intent();
        if (marker != null) {
            // The field's text is stored as is, including an empty string after the clear icon was
            // used. For example, a marker named "Cafe" edited to "Home" comes back with name
            // "Home".
            marker.setName(nameInput.getText().toString());
        }
        // Placed in the result even when marker is null, so the caller receives RESULT_OK with a
        // null "marker" extra in that case.
        data.putExtra("marker", marker);
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    private void showBackIcon() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.getThemedContext() != null) {
            // Only swaps the arrow icon. Showing it depends on setDisplayHomeAsUpEnabled in
            // configureActionBar.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    private void configureActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        final ColorDrawable cd = new ColorDrawable(themeColor);
        // The theme color fills the toolbar background. The empty title and zero elevation leave a
        // flat bar with only the back arrow.
        actionBar.setBackgroundDrawable(cd);
        actionBar.setTitle("");
        actionBar.setElevation(0f);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

}
