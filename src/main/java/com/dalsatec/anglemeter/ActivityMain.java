package com.dalsatec.anglemeter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * The launcher: its content holds the angle meter, whose libGDX fragment needs the host to
 * implement AndroidFragmentApplication.Callbacks.
 */
public class ActivityMain extends AppCompatActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * Only on a fresh start: after re-creation the fragment manager restores the angle meter
     * itself, and adding it again would stack a second one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new FragmentAnglemeter())
                    .commit();
        }
    }

    @Override
    public void exit() {
        finish();
    }
}
