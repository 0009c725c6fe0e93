/*
 * Displays a title and a message that are passed in the fragment's arguments. onCreateView reads
 * both strings before the view exists, so they are ready when onViewCreated sets up the toolbar
 * and fills the message text. The stored title is also what getScreenTitle reports. The toolbar
 * text and back arrow are tinted with the school's font color.
 */
package com.peldano.fragment.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.base.BaseFragment;
import com.peldano.util.IntentExtra;

/**
 * Shows the information message the app was started with (extras EXTRA_INFO_SCHOOL / EXTRA_INFO_SCHOOL_MESSAGE).
 */
public class MessageFragment extends BaseFragment {

    public static final String TAG = MessageFragment.class.getSimpleName();

    private String title;
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments bundle, or getString is called on null
        // here.
        Bundle args = getArguments();
        title = args.getString(IntentExtra.EXTRA_INFO_SCHOOL);
        message = args.getString(IntentExtra.EXTRA_INFO_SCHOOL_MESSAGE);
        return inflater.inflate(R.layout.layout_frag_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolBar(view);
        // school and the toolbar views come from BaseFragment and are used only after initToolBar.
        // parseColor throws if font_color is not a valid color string.
        toolbar_title.setTextColor(Color.parseColor(school.color_codes.font_color));
        back_navigation.setColorFilter(Color.parseColor(school.color_codes.font_color));

        TextView messageText = view.findViewById(R.id.message_text);
        messageText.setText(message);
    }

    @Override
    protected String getScreenTitle() {
        return title;
    }
}
