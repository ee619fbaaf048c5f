/*
 * Keeps the mini-program's pages in a list used as a stack. Each page is a fragment added to one
 * container with a generated id, so the newest page draws on top. openPage pushes a page and
 * pageGoBack pops pages. Both tell the page that gains or loses the top place through
 * computedTopFragmentLogic. The back key pops one page while more than one is open; otherwise the
 * default back handling runs.
 */
package com.tencent.slugsdk.minprogram;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.slugsdk.SlugWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A mini-program's pages, one SlugWebViewFragment each, as a stack. The intent carries "appid"
 * and "url": an https address (a CDN page) or a page path under the app's local directory.
 */
public class SlugMiniProgramActivity extends SlugWebActivity {
    public String miniProgramAppid;
    private final List<SlugWebViewFragment> pages = new ArrayList<>();
    private FrameLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only if nothing set it first, so a directory chosen elsewhere is kept.
        if (MinProgramConfig.localminiprogramDir == null) {
            MinProgramConfig.localminiprogramDir = new File(getFilesDir(), "miniprogram").getPath();
        }
        miniProgramAppid = getIntent().getStringExtra("appid");
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        openPage(getIntent().getStringExtra("url"));
    }

    private void openPage(String url) {
        SlugWebViewFragment page = new SlugWebViewFragment();
        // Any URL starting with https, in any letter case, counts as a CDN page. A null URL counts
        // as local but is not rewritten.
        page.isCDNPage = url != null && url.toLowerCase().startsWith("https");
        if (!page.isCDNPage && url != null) {
            // A local path becomes dir/appid/url: appid a1 and url index.html give
            // .../miniprogram/a1/index.html.
            url = MinProgramConfig.localminiprogramDir + File.separator + miniProgramAppid + File.separator + url;
        }
        SlugWebViewFragment top = getTopFragment();
        if (top != null) {
            // The old top page is told it is being covered before the new page is pushed.
            top.computedTopFragmentLogic(true);
        }
        pages.add(page);
        page.init(this, url);
        // commitNow attaches the fragment synchronously, before this method returns.
        getSupportFragmentManager().beginTransaction().add(container.getId(), page).commitNow();
    }

    /** Closes the top count pages; with none left the mini-program closes. */
    public void pageGoBack(int count) {
        // The loop stops early when the stack empties, so a count of 5 with 3 pages closes all 3
        // and then finishes the activity.
        for (int i = 0; i < count && !pages.isEmpty(); i++) {
            SlugWebViewFragment page = pages.remove(pages.size() - 1);
            page.computedTopFragmentLogic(true, true);
            getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        }
        SlugWebViewFragment top = getTopFragment();
        if (top == null) {
            finish();
        } else {
            top.computedTopFragmentLogic(false, true);
        }
    }

    public List<SlugWebViewFragment> getValidFragments() {
        return pages;
    }

    public SlugWebViewFragment getTopFragment() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    @Override
    public void onBackPressed() {
        if (pages.size() > 1) {
            pageGoBack(1);
        } else {
            super.onBackPressed();
        }
    }
}
