/*
 * Robolectric tests of the first-run guide: its three pages and dots, skipping to the last page,
 * starting the app, and the back key while the guide shows. It also covers the privacy page
 * reached from the guide's link and the agreement page reached from the home menu. Each test
 * launches a fresh Phone. Once the guide is finished, the saved preferences make a later launch
 * open MainActivity directly.
 */
package com.dalviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dalviria.privacy.UserGuideActivity;
import com.dalviria.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide, and the agreement and privacy pages it links to. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    /**
     * settle follows the page change so the assertions see the page and dot state after it.
     */
    private static void swipeTo(Phone phone, int page) {
        ((ViewPager) phone.find("viewpager")).setCurrentItem(page);
        phone.settle();
    }

    /**
     * The indicator's child i is taken as the dot of page i.
     */
    private static boolean dotSelected(Phone phone, int i) {
        return ((ViewGroup) phone.find("indicator")).getChildAt(i).isSelected();
    }

    @Test
    public void guidePagesSkipAndStart() {
        Phone phone = new Phone().launch();
        assertTrue(phone.top() instanceof UserGuideActivity);
        assertEquals(3, ((ViewPager) phone.find("viewpager")).getAdapter().getCount());
        assertTrue(phone.texts().contains("实时公交"));
        assertTrue(dotSelected(phone, 0));

        swipeTo(phone, 1);
        assertTrue(phone.texts().contains("附近站点"));
        assertTrue(dotSelected(phone, 1) && !dotSelected(phone, 0));

        // Skip jumps straight to the last page, index 2, and the skip control is gone from the
        // view tree there.
        phone.tap("skip");
        assertEquals(2, ((ViewPager) phone.find("viewpager")).getCurrentItem());
        assertEquals(null, phone.find("skip"));
        assertTrue(phone.texts().contains("开始使用"));

        phone.tap("开始使用");
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(PreferenceHelper.getInstance().isNeedShowGuidePage());
        assertFalse(PreferenceHelper.getInstance().isNeedShowPrivacyAlert());

        Phone again = new Phone().launch();
        assertTrue(again.top() instanceof MainActivity);
        // The second launch opens only MainActivity, with no guide screen before it.
        assertEquals("[MainActivity]", again.opened.toString());
    }

    /** Back jumps to the last page while the privacy alert is due; there, back closes the guide. */
    @Test
    public void backJumpsToLastPageThenCloses() {
        Phone phone = new Phone().launch();
        phone.back();
        assertEquals(2, ((ViewPager) phone.find("viewpager")).getCurrentItem());
        UserGuideActivity guide = (UserGuideActivity) phone.top();
        phone.back();
        // Either state passes, since a finished activity may not be destroyed yet when this is
        // checked.
        assertTrue(guide.isFinishing() || guide.isDestroyed());
        // Closing the guide with back leaves the guide flag set.
        assertTrue(PreferenceHelper.getInstance().isNeedShowGuidePage());
    }

    @Test
    public void privacyLinksOpenAssetPages() {
        Phone phone = new Phone().launch();
        phone.tap("skip");
        android.widget.TextView text = (android.widget.TextView) phone.find("privacy_text");
        android.text.Spanned spanned = (android.text.Spanned) text.getText();
        // The last clickable span in the privacy text is the link this test expects to open the
        // privacy page.
        android.text.style.ClickableSpan[] links = spanned.getSpans(0, spanned.length(), android.text.style.ClickableSpan.class);
        links[links.length - 1].onClick(text);
        phone.settle();
        assertTrue(phone.top() instanceof PrivacyShowActivity);
        android.webkit.WebView dead = (android.webkit.WebView) phone.find("webview");
        assertEquals("file:///android_asset/privacy.html", org.robolectric.Shadows.shadowOf(dead).getLastLoadedUrl());

        // its render process gone, a new web view shows the same page
        org.robolectric.Shadows.shadowOf(dead).getWebViewClient().onRenderProcessGone(dead, new android.webkit.RenderProcessGoneDetail() {
            // The anonymous detail must give both values; it reports a crash, with priority 0.
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        });
        android.webkit.WebView fresh = (android.webkit.WebView) phone.find("webview");
        // A different instance shows the web view was replaced, not just reloaded.
        assertFalse(fresh == dead);
        assertEquals("file:///android_asset/privacy.html", org.robolectric.Shadows.shadowOf(fresh).getLastLoadedUrl());
        phone.tap("back");
        assertTrue(phone.top() instanceof UserGuideActivity);
    }

    @Test
    public void homeMenuOpensAgreement() {
        Phone phone = Phone.pastGuide();
        // tap returns the phone, so the home menu entry is opened and then its 用户协议 item.
        phone.tap("privacy").tap("用户协议");
        assertTrue(phone.top() instanceof PrivacyShowActivity);
        assertEquals("file:///android_asset/agreement.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) phone.find("webview")).getLastLoadedUrl());
        phone.back();
        assertTrue(phone.top() instanceof MainActivity);
    }
}
