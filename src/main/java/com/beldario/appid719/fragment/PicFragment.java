/*
 * Shows one photo with a credit line. onCreateView reads the pic_url, owner, license and original
 * arguments, and loads the picture with Picasso when a URL is given. It then labels the owner;
 * tapping the label opens a PicInfoDialog with the owner, license and original values.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.views.PicInfoDialog;
import com.squareup.picasso.Picasso;

public class PicFragment extends Fragment {

    public PicFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        final String pic_url = arguments.getString("pic_url");
        final String owner = arguments.getString("owner");
        final String license = arguments.getString("license");
        final String original = arguments.getString("original");

        View root = inflater.inflate(R.layout.pic_fragment, container, false);
        final ImageView imageView = root.findViewById(R.id.pic_fragment_iv);

        // A null or empty URL leaves the image view as the layout defines it.
        if (pic_url != null && !pic_url.isEmpty()) {
            Picasso.with(getActivity()).load(pic_url).into(imageView);
        }
        TextView textView = root.findViewById(R.id.pic_fragment_owner);
        // When the layout has no owner view, no credit line or dialog is set up.
        if (textView != null) {
            SpannableString content = new SpannableString("Photo: " + owner);
            // Index 7 is the length of "Photo: ", so only the owner part is underlined.
            content.setSpan(new UnderlineSpan(), 7, content.length(), 0);
            textView.setText(content);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PicInfoDialog(getContext(), owner, license, original).show();
                }
            });
        }

        return root;
    }
}
