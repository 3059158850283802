/*
 * Runs the push library's GetPageTask with a page id and records the listener's outcome in one
 * string. A successful load gives the description, a newline and the page bytes as UTF-8; a failed
 * one gives "failed". The test polls until the callback has set the field. JUnit builds a new
 * instance for each test, so the field starts null each time.
 */
package com.solnenex.cidyaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.arellomobile.android.push.utils.rich.GetPageTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** GetPageTask loads a rich push page's layout and description from the push service. */
@RunWith(RobolectricTestRunner.class)
public class RichPageTest {

    private String result;

    private String load(String id) throws Exception {
        new GetPageTask(RuntimeEnvironment.getApplication(), new GetPageTask.OnPageLoadListener() {
            public void onPageLoadSuccess(byte[] page, String pageDesc) {
                result = pageDesc + "\n" + new String(page, StandardCharsets.UTF_8);
            }

            public void onPageLoadFailed() {
                result = "failed";
            }
        }, id).execute();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result != null;
            }
        });
        return result;
    }

    @Test
    public void knownPageGivesItsLayoutAndDescription() throws Exception {
        String page = load("5A3C-7E21");
        // A known id gives its description line followed by an XML layout.
        assertTrue(page, page.startsWith("Sunday service moved to 10:30\n<?xml"));
        assertTrue(page, page.contains("android:id=\"@+id/title\""));
    }

    @Test
    public void unknownPageFails() throws Exception {
        // An unknown id reaches onPageLoadFailed.
        assertEquals("failed", load("0000-0000"));
    }
}
