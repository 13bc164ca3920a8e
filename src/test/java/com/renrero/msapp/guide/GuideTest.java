/*
 * Checks that the guide pager has three pages, that moving to the last page shows the start
 * button, and that pressing it opens the main screen and finishes the guide.
 */
package com.renrero.msapp.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.renrero.msapp.AppTestBase;
import com.renrero.msapp.R;
import com.renrero.msapp.business.guide.GuideAction;
import com.renrero.msapp.business.main.MainAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The guide's three pages and its start button. */
public class GuideTest extends AppTestBase {

    @Test
    public void threePagesAndTheLastOneStartsTheApp() {
        Activity guide = start(new Intent(RuntimeEnvironment.getApplication(), GuideAction.class));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // The pager is moved through page 1 to page 2, and the test then waits because the start
        // button can be absent or hidden until the last page is laid out.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        waitFor("the last page", () -> guide.findViewById(R.id.guide_start) != null
                && guide.findViewById(R.id.guide_start).isShown());
        click(guide, R.id.guide_start);

        Activity main = next(guide);
        assertEquals(MainAction.class, main.getClass());
        assertTrue(guide.isFinishing());
    }
}
