/*
 * Builds the Home tab, which swaps between a start page and an embedded browser. Tiles for the
 * site-specific downloaders open DownloadActivity for a result, and the history button opens
 * HistoryActivity for a URL; both results come back through onActivityResult. The browser's
 * download button resolves the current page through GenericDownloader instead. Finished pages and
 * bookmarks are written straight into the "histories" and "bookmarks" preferences, keyed by URL so
 * a revisit overwrites its entry. Both download paths cast the attached context to MainActivity,
 * so that must be the host.
 */
package com.peldevia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.peldevia.R;
import com.peldevia.activity.DemoActivity;
import com.peldevia.activity.DownloadActivity;
import com.peldevia.activity.HistoryActivity;
import com.peldevia.activity.MainActivity;
import com.peldevia.api.GenericDownloader;
import com.peldevia.data.Featured;
import com.peldevia.data.Site;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The Home tab: a start page with a search box and a tile per featured site, and a browser that
 * takes its place while a page is shown.
 */
public class HomeFragment extends Fragment {
    /**
     * Request code that tells a HistoryActivity result apart from a download result in
     * onActivityResult.
     */
    private static final int RC_HISTORY = 3412;

    /**
     * True while the start page shows, false while the browser does.
     */
    public boolean isAtHome = true;

    /**
     * Set in onAttach, which runs before onCreateView, so every listener below finds it set.
     */
    private Context context;
    private View homeLayout, browserLayout;
    private WebView webView;

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_home, container, false);

        homeLayout = v.findViewById(R.id.homeLayout);
        browserLayout = v.findViewById(R.id.browserLayout);
        webView = v.findViewById(R.id.webView);
        EditText search = v.findViewById(R.id.search);
        ViewGroup sites = v.findViewById(R.id.sites);

        // Any editor action, whatever its id, submits the trimmed text, and returning true
        // consumes the action.
        search.setOnEditorActionListener((textView, actionId, event) -> {
            searchOrLoad(search.getText().toString().trim());
            return true;
        });

        // One tile per site that has its own downloader; GENERIC is the browser's own download.
        for (Site site : Site.values()) {
            if (site == Site.GENERIC) continue;
            // The Featured is serialized into the intent, so each tile carries its own site to
            // DownloadActivity.
            Featured featured = new Featured(logoOf(site), site);
            View tile = inflater.inflate(R.layout.item_featured, sites, false);
            ImageView logo = tile.findViewById(R.id.logo);
            TextView name = tile.findViewById(R.id.name);
            Glide.with(this).load(featured.getLogo()).into(logo);
            name.setText(site.name());
            tile.setOnClickListener(view -> {
                Intent intent = new Intent(context, DownloadActivity.class);
                intent.putExtra("site", featured);
                // Started from the fragment rather than the activity, so the result reaches this
                // fragment's onActivityResult.
                startActivityForResult(intent, MainActivity.RC_DOWNLOAD);
            });
            sites.addView(tile);
        }

        v.findViewById(R.id.history).setOnClickListener(view ->
                startActivityForResult(new Intent(context, HistoryActivity.class), RC_HISTORY));
        v.findViewById(R.id.intro).setOnClickListener(view ->
                startActivity(new Intent(context, DemoActivity.class)));

        // Every page that finishes loading is kept in "histories": key URL, value title.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A URL loaded twice keeps one entry, holding the title from its last finish.
                context.getSharedPreferences("histories", Context.MODE_PRIVATE).edit()
                        .putString(url, view.getTitle()).apply();
            }
        });

        v.findViewById(R.id.bookmark).setOnClickListener(view -> {
            context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE).edit()
                    .putString(webView.getUrl(), webView.getTitle()).apply();
        });
        v.findViewById(R.id.download).setOnClickListener(view -> {
            ProgressDialog dialog = new ProgressDialog(context);
            // Not cancelable, so it stays up until GenericDownloadListener dismisses it on success
            // or failure.
            dialog.setCancelable(false);
            dialog.setMessage("Generating download link");
            dialog.show();
            new GenericDownloader(webView.getUrl(), new GenericDownloadListener((MainActivity) context, dialog)).execute();
        });

        return v;
    }

    /**
     * Maps each tiled site to its logo drawable, and any site without its own case falls to the
     * default drawable.
     */
    private static int logoOf(Site site) {
        switch (site) {
            case INSTAGRAM: return R.drawable.instagram_logo;
            case FACEBOOK: return R.drawable.facebook_logo;
            case TWITTER: return R.drawable.twitter_logo;
            case DAILYMOTION: return R.drawable.dailymotion_logo;
            case TIKTOK: return R.drawable.tiktok_logo;
            default: return R.drawable.pinterest_logo;
        }
    }

    /**
     * Shows the browser and loads the query: a web URL as it is, any other text as a web search.
     */
    public void searchOrLoad(String query) {
        String url = query;
        // Only http and https URLs load as typed. Anything else, such as "cat videos & more",
        // becomes the search URL with q=cat+videos+%26+more.
        if (!URLUtil.isNetworkUrl(query)) {
            try {
                url = "https://www.google.com/search?q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java runtime must support UTF-8, so this branch is not expected to run; if
                // it did, url would stay the raw query.
                e.printStackTrace();
            }
        }
        homeLayout.setVisibility(View.GONE);
        browserLayout.setVisibility(View.VISIBLE);
        isAtHome = false;
        webView.loadUrl(url);
    }

    public void showHome() {
        browserLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.VISIBLE);
        isAtHome = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens return here with nothing loaded. On RESULT_OK, both branches expect
        // data to carry the extras they read.
        if (resultCode != Activity.RESULT_OK) return;
        // download-uri and download-file are the extras DownloadActivity sets on its result
        // intent.
        if (requestCode == MainActivity.RC_DOWNLOAD) {
            ((MainActivity) context).download(data.getStringExtra("download-uri"), data.getStringExtra("download-file"));
        } else if (requestCode == RC_HISTORY) {
            // A picked history entry goes through the same path as typed input, so it also
            // switches to the browser.
            searchOrLoad(data.getStringExtra("url"));
        }
    }

    @Override public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
}
