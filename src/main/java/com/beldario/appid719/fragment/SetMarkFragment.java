/*
 * Shows a five-mark rating prompt with a later button and reports the choice to the host through
 * RateAppListener. onCreateView labels mark n with its string resource, one space and n copies of
 * a symbol chosen per mark. It also tints the later button with the "titleColor" argument. onClick
 * routes high marks to the store, low marks to rejection and later to closing the prompt.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldario.appid719.R;
import com.beldario.appid719.listeners.RateAppListener;

public class SetMarkFragment extends Fragment implements View.OnClickListener {
    /**
     * Assigned in onAttach and used without null checks in onClick, so clicks rely on onAttach
     * having run.
     */
    private RateAppListener listener;

    public SetMarkFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static SetMarkFragment newInstance(int titleColor) {
        SetMarkFragment f = new SetMarkFragment();
        Bundle args = new Bundle();
        args.putInt("titleColor", titleColor);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        Log.d("SetMarkFragment", "onAttach");
        super.onAttach(context);
        // The host must implement RateAppListener; otherwise this throws and names the context.
        try {
            listener = (RateAppListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement RateAppListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.set_mark, container, false);

        // Without arguments the tint stays 0, which as an ARGB colour is fully transparent.
        int titleColor = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            titleColor = arguments.getInt("titleColor");
        }

        Button laterButton = root.findViewById(R.id.set_mark_later);
        laterButton.setOnClickListener(this);
        // The same colour that newInstance stored is applied only to the later button's text.
        laterButton.setTextColor(titleColor);

        TextView mark1 = root.findViewById(R.id.set_mark_1);
        mark1.setOnClickListener(this);
        String text1 = getString(R.string.stars_1);
        String emojis1 = "";
        // Character.toChars turns a code point above U+FFFF into a surrogate pair, so each symbol
        // adds two chars. The loop bound equals the mark, here one symbol.
        for (int i = 0; i < 1; i++) {
            int emojiCodePoint = 0x1F620;
            String emoji = new String(Character.toChars(emojiCodePoint));
            emojis1 += emoji;
        }
        mark1.setText(text1 + " " + emojis1);

        TextView mark2 = root.findViewById(R.id.set_mark_2);
        mark2.setOnClickListener(this);
        String text2 = getString(R.string.stars_2);
        String emojis2 = "";
        // Same pattern as mark 1 with another code point, appended twice.
        for (int i = 0; i < 2; i++) {
            int emojiCodePoint = 0x1F632;
            String emoji = new String(Character.toChars(emojiCodePoint));
            emojis2 += emoji;
        }
        mark2.setText(text2 + " " + emojis2);

        TextView mark3 = root.findViewById(R.id.set_mark_3);
        mark3.setOnClickListener(this);
        String text3 = getString(R.string.stars_3);
        String emojis3 = "";
        // Mark 3 appends its own symbol three times.
        for (int i = 0; i < 3; i++) {
            int emojiCodePoint = 0x1F61E;
            String emoji = new String(Character.toChars(emojiCodePoint));
            emojis3 += emoji;
        }
        mark3.setText(text3 + " " + emojis3);

        TextView mark4 = root.findViewById(R.id.set_mark_4);
        mark4.setOnClickListener(this);
        String text4 = getString(R.string.stars_4);
        String emojis4 = "";
        // Mark 4 appends its own symbol four times.
        for (int i = 0; i < 4; i++) {
            int emojiCodePoint = 0x1F60A;
            String emoji = new String(Character.toChars(emojiCodePoint));
            emojis4 += emoji;
        }
        mark4.setText(text4 + " " + emojis4);

        TextView mark5 = root.findViewById(R.id.set_mark_5);
        mark5.setOnClickListener(this);
        String text5 = getString(R.string.stars_5);
        String emojis5 = "";
        // Mark 5 appends its own symbol five times.
        for (int i = 0; i < 5; i++) {
            int emojiCodePoint = 0x1F60D;
            String emoji = new String(Character.toChars(emojiCodePoint));
            emojis5 += emoji;
        }
        mark5.setText(text5 + " " + emojis5);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Marks 3 to 5 pass the package name to rateInStore, marks 1 and 2 call onReject, and later
        // calls closeRatePrompt. The ids differ, so one click triggers at most one callback.
        if (v.getId() == R.id.set_mark_5
                || v.getId() == R.id.set_mark_4
                || v.getId() == R.id.set_mark_3) {
            // The app's own package name is what identifies it to rateInStore.
            String packageName = getContext().getPackageName();
            listener.rateInStore(packageName);
        }

        if (v.getId() == R.id.set_mark_2 || v.getId() == R.id.set_mark_1) {
            listener.onReject();
        }

        if (v.getId() == R.id.set_mark_later) {
            listener.closeRatePrompt();
        }
    }
}
