/*
 * Supplies the pages of a settings pager. The page count is the length of pTitleIds. Each page's
 * title is the string resource at titleIds[position], and its fragment is chosen by the code at
 * ids[position]. Codes 10 to 15 map to the user data, password, Pc, PremTest, content filter and
 * font size settings fragments, and any other code falls back to the user data fragment. Each
 * getItem call creates a new fragment bound to the scene.
 */
package tv.fuso.fuso.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.scene.FSSettingsContentFilter;
import tv.fuso.fuso.scene.FSSettingsFontSize;
import tv.fuso.fuso.scene.FSSettingsPc;
import tv.fuso.fuso.scene.FSSettingsPremTest;
import tv.fuso.fuso.scene.FSSettingsPwd;
import tv.fuso.fuso.scene.FSSettingsUserData;

    public class FSSetupPager extends FragmentStatePagerAdapter {

        FSBaseScene currentActivity;
        FragmentManager manager;
        int PAGE_COUNT = 1;
        int[] titleIds;
        int[] ids;

        public FSSetupPager(FSBaseScene pActivity, FragmentManager tManager, int pTitleIds[], int pIds[]) {
            // The base adapter uses the scene's own support fragment manager; tManager is only
            // kept in manager.
            super(pActivity.getSupportFragmentManager());
            currentActivity = pActivity;
            manager = tManager;
            // ids must be at least as long as pTitleIds, because getItem indexes ids at every
            // position below this count. For example, 3 titles with 2 ids fails at position 2.
            PAGE_COUNT = pTitleIds.length;
            titleIds = pTitleIds;
            ids = pIds;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment tmpFragment = null;
            int id = ids[position];
            switch( id ) {
                case 10:
                    tmpFragment = FSSettingsUserData.newInstance(currentActivity);
                    break;
                case 11:
                    tmpFragment = FSSettingsPwd.newInstance(currentActivity);
                    break;
                case 12:
                    tmpFragment = FSSettingsPc.newInstance(currentActivity);
                    break;
                case 13:
                    tmpFragment = FSSettingsPremTest.newInstance(currentActivity);
                    break;
                case 14:
                    tmpFragment = FSSettingsContentFilter.newInstance(currentActivity);
                    break;
                case 15:
                    tmpFragment = FSSettingsFontSize.newInstance(currentActivity);
                    break;
                default:
                    tmpFragment = FSSettingsUserData.newInstance(currentActivity);
            }
            return tmpFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tmpTitle = currentActivity.getString(titleIds[position]);
            return tmpTitle;
        }
    }
