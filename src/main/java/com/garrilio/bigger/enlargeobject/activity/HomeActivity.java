/*
 * Home screen with two buttons: the start button opens GalleryCameraActivity and the folder button
 * opens FolderActivity. It keeps no state of its own.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilio.bigger.enlargeobject.R;

/**
 * Launcher: starts the photo flow or opens the saved pictures.
 */
public class HomeActivity extends AppCompatActivity {

    Button btn_start, btn_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both ids must exist in activity_home. Otherwise findViewById returns null and the
        // setOnClickListener calls below throw.
        btn_start = findViewById(R.id.btn_start);
        btn_folder = findViewById(R.id.btn_folder);

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new screen on top of this one, so Back from either screen
                // returns here.
                startActivity(new Intent(HomeActivity.this, GalleryCameraActivity.class));
            }
        });
        btn_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FolderActivity.class));
            }
        });
    }
}
