/*
 * Shows a screen with a button that opens the system accessibility settings and a back button
 * handled by the inherited backBtnHandler, on top of the drawer behavior from
 * DrawerListenerFragment.
 */
package com.peldano.fragment.drawerfragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.R;

public class AccessibilitySettings extends DrawerListenerFragment {

    Button settingsBtn;

    private View.OnClickListener settingsBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goToSettings();
        }
    };

    private void goToSettings() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Starts the system accessibility settings activity with request code 0.
        startActivityForResult(intent, 0);

    }

    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_accessibility_settings,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view,
                              @Nullable final Bundle savedInstanceState) {
        // The super call wires the hamburger button and the drawer toggle in
        // DrawerListenerFragment, and it also sets navView, which backBtnHandler needs when the
        // back button is clicked.
        super.onViewCreated(view, savedInstanceState);

        this.settingsBtn = view.findViewById(R.id.setting_btn);
        this.settingsBtn.setOnClickListener(settingsBtnOnClickListener);

        Button backToMainBtn = view.findViewById(R.id.backToMainBtn);
        backToMainBtn.setOnClickListener(new backBtnHandler());
    }

}
