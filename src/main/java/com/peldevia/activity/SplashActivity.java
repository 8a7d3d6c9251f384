/*
 * Shows a full-screen launch screen of nine images loaded through Glide, then after 3 seconds
 * opens MainActivity and finishes itself. Glide loads each drawable asynchronously and scales it
 * to its target view. Because finish() runs right after the new activity is started, pressing back
 * in MainActivity does not return to this screen.
 */
package com.peldevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.peldevia.R;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, which throws if the order
        // is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ImageView topRectangle = findViewById(R.id.top_rect),
                bottomRectangle = findViewById(R.id.bottom_rect),
                logo = findViewById(R.id.imageView),
                logoText1 = findViewById(R.id.imageView2),
                logoText2 = findViewById(R.id.imageView3),
                videoPlayer = findViewById(R.id.video_player),
                camera = findViewById(R.id.camera),
                popcorn = findViewById(R.id.popcorn),
                clapperboard = findViewById(R.id.clapperboard);

        Glide.with(this).load(R.drawable.gradient_rectangle).into(topRectangle);
        Glide.with(this).load(R.drawable.gradient_rectangle).into(bottomRectangle);
        Glide.with(this).load(R.drawable.gradient_logo).into(logo);
        Glide.with(this).load(R.drawable.text_1).into(logoText1);
        Glide.with(this).load(R.drawable.text_2).into(logoText2);
        Glide.with(this).load(R.drawable.video_player_2).into(videoPlayer);
        Glide.with(this).load(R.drawable.camera).into(camera);
        Glide.with(this).load(R.drawable.popcorn).into(popcorn);
        Glide.with(this).load(R.drawable.clapperboard).into(clapperboard);

        // A Handler built with no arguments posts to the current thread's looper, the main thread
        // here, so the activity start runs on the UI thread 3000 ms later.
        new Handler().postDelayed(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }, 3000);
    }
}
