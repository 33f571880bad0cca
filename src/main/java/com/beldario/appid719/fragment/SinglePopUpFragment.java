/*
 * A fragment showing three buttons, each of which forwards its tap to the hosting context.
 * onAttach casts that context to PopUpListener. newInstance stores a colour in the arguments, and
 * onCreateView reads it back to paint the open button. The two choice buttons report a mode
 * constant, and the close button calls closePopUp with true.
 */
package com.beldario.appid719.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.beldario.appid719.R;
import com.beldario.appid719.listeners.PopUpListener;

/**
 * The promo pop-up over the map: it offers the PRO version. The host implements PopUpListener:
 * onPopUpChoice gets the choice, closePopUp(true) closes the pop-up.
 */
public class SinglePopUpFragment extends Fragment {

    /**
     * The values onPopUpChoice receives; what each one triggers is decided by the host.
     */
    public static final int MODE_NEVER_SHOW = 0;
    public static final int MODE_OPEN_OFFER = 1;

    /**
     * Set in onAttach and read by the click lambdas only when tapped, so it is in place before any
     * button can be used.
     */
    private PopUpListener listener;

    public static SinglePopUpFragment newInstance(int color) {
        SinglePopUpFragment fragment = new SinglePopUpFragment();
        Bundle args = new Bundle();
        // The key "color" must match the read in onCreateView; arguments are restored when the
        // fragment is recreated, unlike a constructor field.
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement PopUpListener fails here with ClassCastException as soon
        // as the fragment attaches.
        listener = (PopUpListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.single_pop_up, container, false);
        Button open = root.findViewById(R.id.single_pop_up_open);
        // getArguments() is null for an instance made without newInstance, so this line needs the
        // factory.
        open.setBackgroundColor(getArguments().getInt("color"));
        open.setOnClickListener(v -> listener.onPopUpChoice(MODE_OPEN_OFFER));
        root.findViewById(R.id.single_pop_up_never).setOnClickListener(v -> listener.onPopUpChoice(MODE_NEVER_SHOW));
        root.findViewById(R.id.single_pop_up_close).setOnClickListener(v -> listener.closePopUp(true));
        return root;
    }
}
