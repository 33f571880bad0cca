/*
 * Shows one feature page of the pro offer: the "position" argument, 0 to 3, picks an icon and a
 * caption for landmark articles, offline routing, offline address search or no ads. The two state
 * callbacks only log.
 */
package com.beldario.appid719.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.helper.LogUtils;

public class PremiumFragment extends Fragment {
    private ImageView imageView;
    private TextView textView;

    public PremiumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.premium_fragment, container, false);
        imageView = root.findViewById(R.id.premium_fragment_iv);
        textView = root.findViewById(R.id.premium_fragment_tv);

        // Requires an arguments bundle, which ProPagerAdapter always sets; a missing bundle throws
        // here. A position outside 0 to 3 leaves the layout's own image and text.
        int position = getArguments().getInt("position");
        if (position == 0) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_account_balance_black_24dp));
            textView.setText(getString(R.string.many_articles_about_landmarks_with_photos));
        } else if (position == 1) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_directions_black_24dp));
            textView.setText(getString(R.string.offline_routing));
        } else if (position == 2) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
            textView.setText(getString(R.string.offline_address_search));
        } else if (position == 3) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_mood_black_24dp));
            textView.setText(getString(R.string.no_ads));
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.debug("PremiumFragment", "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtils.debug("PremiumFragment", "onViewStateRestored");
    }
}
