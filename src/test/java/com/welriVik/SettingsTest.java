/*
 * Opens Settings from the auctions tab's menu button and checks that the tutorial, winners and
 * categories items each start their own screen. Each screen is finished before the next item is
 * clicked, so the test is back on Settings.
 */
package com.welriVik;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The auctions tab's menu button opens Settings, whose items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void menuButtonOpensSettingsWhoseItemsOpenTheirScreens() {
        HomeActivity home = host.signIn("token-ana");
        host.click(home, R.id.auctions_layout);
        host.click(home, R.id.menu_button);
        Settings settings = (Settings) host.next(Settings.class);

        host.click(settings, R.id.settings_tutorial);
        host.finish(host.next(TutorialActivity.class));
        host.click(settings, R.id.settings_winners);
        host.finish(host.next(Winners.class));
        host.click(settings, R.id.settings_categories);
        host.finish(host.next(ActivityCategories.class));
    }
}
