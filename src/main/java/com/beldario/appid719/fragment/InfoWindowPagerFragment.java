/*
 * Shows one page of an info window: the text passed to newInstance, two fixed license link lines,
 * and a button whose label and action depend on Prefs.isPremium. newInstance stores the text under
 * the "text" argument, and onCreateView reads it back into the text view. For premium users the
 * button lifts the line limit on the text and hides itself. Otherwise it asks the MapController
 * given through setListener to open the pro offer, or shows a toast when no listener was set.
 */
package com.beldario.appid719.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.listeners.MapController;

public class InfoWindowPagerFragment extends Fragment implements View.OnClickListener {

    private TextView infoText;
    private Button unblockButton;
    /**
     * Set only through setListener, never from the host in an onAttach override, so it stays null
     * until a caller sets it.
     */
    private MapController listener;

    public InfoWindowPagerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static InfoWindowPagerFragment newInstance(String text) {
        LogUtils.debug("InfoWindowPagerFragment", "newInstance");
        InfoWindowPagerFragment f = new InfoWindowPagerFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        f.setArguments(args);
        return f;
    }

    public void setListener(MapController listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("InfoWindowPagerFragment", "onCreateView");
        View root = inflater.inflate(R.layout.infowindow_fragment_pager, container, false);
        infoText = root.findViewById(R.id.infowindow_fragment_pager_tv);

        // Without arguments the text view keeps whatever text the layout gives it.
        Bundle args = getArguments();
        if (args != null) {
            String text = args.getString("text");
            infoText.setText(text);
        }

        TextView license1 = root.findViewById(R.id.infowindow_fragment_pager_license_1);
        TextView license2 = root.findViewById(R.id.infowindow_fragment_pager_license_2);

        // The movement method makes the link spans from Html.fromHtml react to taps; without it
        // the text looks like a link but does nothing.
        license1.setMovementMethod(LinkMovementMethod.getInstance());
        license1.setText(Html.fromHtml("<a href=\"https://www.wikipedia.org/\">Wikipedia</a>"));
        license2.setMovementMethod(LinkMovementMethod.getInstance());
        license2.setText(Html.fromHtml("<a href=\"http://creativecommons.org/licenses/by-sa/3.0/\">Creative Commons " +
                "Attribution-Share Alike 3.0</a>"));

        unblockButton = root.findViewById(R.id.infowindow_fragment_pager_unblock);
        if (Prefs.isPremium()) {
            unblockButton.setText(getString(R.string.bottom_sheet_more));
        } else {
            unblockButton.setText(getString(R.string.get_full_version));
        }
        unblockButton.setOnClickListener(this);
        return root;
    }

    private void showFullText() {
        // Integer.MAX_VALUE as the line limit lets the text show at its full length.
        infoText.setMaxLines(Integer.MAX_VALUE);
        unblockButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.infowindow_fragment_pager_unblock) {
            if (Prefs.isPremium()) {
                showFullText();
            } else {
                // On the non-premium path, page 0 is passed to openProOffer.
                if (listener != null) {
                    listener.openProOffer(0);
                } else {
                    Toast.makeText(getContext(), "Error. Info window interface is null", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
