/*
 * Hosts a two-page ViewPager joined to a TabLayout, with the user's own moods on the first page
 * and collected moods on the second. attachBaseContext localizes the activity on newer Android
 * versions. onCreate builds parallel title and fragment lists for MyViewPageAdapter. A tab
 * listener swaps each tab's icon between its selected and normal variants as the selection
 * changes.
 */
package com.welnetra.meet

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import app.mood.LocaleHelper
import com.mind.mbs.R
import kotlinx.android.synthetic.main.activity_personal.*
import java.util.ArrayList
import java.util.Locale

class PersonalActivity : AppCompatActivity() {


    /**
     * On Android N and later, the base context is replaced by one localized to
     * CustomApplication.language. Older versions get newBase unchanged.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // newBase is force-unwrapped, so a null base context throws on these versions.
            super.attachBaseContext(
                LocaleHelper.createLocalizedContext(
                    newBase!!,
                    Locale(CustomApplication.language)
                )
            )
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
        ivBack.setOnClickListener { finish() }
        // Titles and fragments are matched by index, so both lists keep the same order: index 0 is
        // my moods and index 1 is collected moods.
        val titleList = ArrayList<String>()
        titleList.add(getString(R.string.my_mood))
        titleList.add(getString(R.string.collection_mood))
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(MyMoodFragment())
        fragmentList.add(CollectionMoodFragment())
        tlCoupon.setTabTextColors(
            resources.getColor(R.color.personal_tab_normal),
            resources.getColor(R.color.personal_tab_select)
        )
        val adapter = MyViewPageAdapter(supportFragmentManager, titleList, fragmentList)
        vpCoupon.adapter = adapter
        tlCoupon.setupWithViewPager(vpCoupon)
        // Icons are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter titles, and tab 0 starts selected since the pager opens on page 0.
        tlCoupon.getTabAt(0)!!.setIcon(R.mipmap.icon_my_mood_select)
        tlCoupon.getTabAt(1)!!.setIcon(R.mipmap.icon_colle_mood_normal)
        tlCoupon.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Any position other than 0 is treated as the second tab.
                    if (it.position == 0) {
                        tlCoupon.getTabAt(0)!!.setIcon(R.mipmap.icon_my_mood_select)
                        tlCoupon.getTabAt(1)!!.setIcon(R.mipmap.icon_colle_mood_normal)
                    } else {
                        tlCoupon.getTabAt(0)!!.setIcon(R.mipmap.icon_my_mood_normal)
                        tlCoupon.getTabAt(1)!!.setIcon(R.mipmap.icon_colle_mood_select)
                    }
                }
            }

        })
    }

    class MyViewPageAdapter(
        fm: FragmentManager,
        titleList: ArrayList<String>,
        fragmentList: ArrayList<Fragment>
    ) : FragmentPagerAdapter(fm) {
        private val fragments = fragmentList
        private val titles = titleList
        /**
         * Only the fragment list sets the page count, and getPageTitle indexes titles by the same
         * positions, so a shorter title list would throw.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Returns the prebuilt instance, and FragmentPagerAdapter calls getItem only when the
         * fragment manager has no fragment for that position yet.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
