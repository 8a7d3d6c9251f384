/*
 * Collects a post link for one site chosen by the caller, resolves it through that site's
 * downloader, and returns the result to the caller. The site arrives as a serialized Featured
 * extra named "site". It selects both the instruction images and which downloader and listener
 * pair runs when the button is tapped. Storage permission is checked before every lookup. The
 * matching listener dismisses the progress dialog and, on success, calls download, which sets
 * RESULT_OK and finishes. A permission grant replays the same button tap through
 * onRequestPermissionsResult.
 */
package com.peldevia.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.peldevia.R;
import com.peldevia.api.DailymotionDownloader;
import com.peldevia.api.FacebookDownloader;
import com.peldevia.api.InstagramDownloader;
import com.peldevia.api.PinterestDownloader;
import com.peldevia.api.TikTokDownloader;
import com.peldevia.api.TwitterDownloader;
import com.peldevia.data.Featured;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Request code that ties the permission prompt to the check in onRequestPermissionsResult; any
     * value works as long as both sides use it.
     */
    private static final int RC_PERMISSION_STORAGE = 2132;

    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // Without a site extra, the method stops right after setting the layout, leaving the logo,
        // button, instructions and ad unbound.
        Featured featured = (Featured) getIntent().getSerializableExtra("site");
        if (featured == null) {
            return;
        }

        ImageView logo = findViewById(R.id.logo);
        EditText link = findViewById(R.id.link);
        button = findViewById(R.id.button);

        Glide.with(this).load(featured.getLogo()).into(logo);

        button.setOnClickListener(view -> {
            // A tap is abandoned while permission is missing; the grant path in
            // onRequestPermissionsResult replays it, so the user need not tap again.
            if (!isStoragePermissionGranted()) {
                requestStoragePermission();
                return;
            }

            // The dialog is non-cancelable, so back presses do not close it; each site listener
            // dismisses it on success or failure.
            ProgressDialog dialog = new ProgressDialog(DownloadActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Generating download link");

            // Whitespace is trimmed first, so a link made only of spaces counts as empty and shows
            // a toast without ever showing the dialog.
            String downloadLink = link.getText().toString().trim();
            if (TextUtils.isEmpty(downloadLink)) {
                Toast.makeText(DownloadActivity.this, "Link must not be empty", Toast.LENGTH_SHORT).show();
            } else {
                // Each case shows the dialog only when a lookup actually starts. It pairs the
                // site's downloader with the matching listener, which receives this activity and
                // the dialog. A site that matches no case does nothing.
                switch (featured.getSite()) {
                    case INSTAGRAM:
                        dialog.show();
                        new InstagramDownloader(downloadLink, new InstagramDownloadListener(this, dialog)).execute();
                        break;
                    case FACEBOOK:
                        dialog.show();
                        new FacebookDownloader(downloadLink, new FacebookDownloadListener(this, dialog)).execute();
                        break;
                    case TWITTER:
                        dialog.show();
                        new TwitterDownloader(downloadLink, new TwitterDownloadListener(this, dialog)).execute();
                        break;
                    case DAILYMOTION:
                        dialog.show();
                        new DailymotionDownloader(downloadLink, new DailymotionDownloadListener(this, dialog)).execute();
                        break;
                    case TIKTOK:
                        dialog.show();
                        new TikTokDownloader(downloadLink, new TikTokDownloadListener(this, dialog)).execute();
                        break;
                    case PINTEREST:
                        dialog.show();
                        new PinterestDownloader(downloadLink, new PinterestDownloadListener(this, dialog)).execute();
                        break;
                }
            }
        });

        ImageView step1 = findViewById(R.id.step_1);
        ImageView step2 = findViewById(R.id.step_2);

        TextView text1 = findViewById(R.id.text_1);
        ImageView image1 = findViewById(R.id.image_1);
        ImageView image2 = findViewById(R.id.image_2);

        Glide.with(this).load(R.drawable.step_one).into(step1);
        Glide.with(this).load(R.drawable.step_two).into(step2);
        // Fills the two instruction steps for the chosen site: the caption names the app to open,
        // and two screenshots illustrate it. An unmatched site leaves text1, image1 and image2
        // untouched.
        switch (featured.getSite()) {
            case INSTAGRAM:
                text1.setText("Open Instagram");
                Glide.with(this).load(R.drawable.instagram_1).into(image1);
                Glide.with(this).load(R.drawable.instagram_2).into(image2);
                break;
            case FACEBOOK:
                text1.setText("Open Facebook");
                Glide.with(this).load(R.drawable.facebook_1).into(image1);
                Glide.with(this).load(R.drawable.facebook_2).into(image2);
                break;
            case TWITTER:
                text1.setText("Open Twitter");
                Glide.with(this).load(R.drawable.twitter_step1).into(image1);
                Glide.with(this).load(R.drawable.twitter_2).into(image2);
                break;
            case DAILYMOTION:
                text1.setText("Open Dailymotion");
                Glide.with(this).load(R.drawable.step_one_dailymotion).into(image1);
                Glide.with(this).load(R.drawable.dailymotion_2).into(image2);
                break;
            case TIKTOK:
                text1.setText("Open TikTok");
                Glide.with(this).load(R.drawable.tiktok_step1).into(image1);
                Glide.with(this).load(R.drawable.tiktok_2).into(image2);
                break;
            case PINTEREST:
                text1.setText("Open Pinterest");
                Glide.with(this).load(R.drawable.pinterest_step1).into(image1);
                Glide.with(this).load(R.drawable.pinterest_2).into(image2);
                break;
            default:
                break;
        }

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
    }

    /**
     * Returns true only when both write and read external storage are granted; one missing grant
     * leads to a request for both.
     */
    private boolean isStoragePermissionGranted() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RC_PERMISSION_STORAGE);
    }

    // Hands the resolved link and file name back to the calling activity
    final void download(String uri, String filename) {
        // The file name comes from the site listener, for example twitter-1234.mp4, and travels
        // with the link as extras; finish returns both to whatever started this activity for a
        // result.
        Intent intent = new Intent();
        intent.putExtra("download-uri", uri);
        intent.putExtra("download-file", filename);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks both permissions instead of reading grantResults, so a partial grant, such as
        // write without read, still counts as a denial and shows the toast.
        if (requestCode == RC_PERMISSION_STORAGE) {
            if (isStoragePermissionGranted()) {
                // Replays the earlier tap, so the lookup starts with whatever link is in the field
                // now.
                button.callOnClick();
            } else {
                Toast.makeText(this, "Storage permission is required to download videos", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
