/*
 * Supplies report pages for a fragment pager. The page count and titles come straight from
 * reportNamesList. getItem creates the fragment by matching the title at that position against
 * localized string resources. The list order therefore sets the page order, and a title must equal
 * one of those resource strings for its page to be built. A null list yields no pages.
 */
package adapter

import android.content.res.Resources

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.renlalio.trident.app.ui.stats.DailySummaryFragment
import com.renlalio.trident.app.ui.stats.view.AverageGlucoseGraphFragment
import com.renlalio.trident.app.ui.stats.view.DailyPatternsFragment
import com.renlalio.trident.app.ui.stats.view.GlucoseManagementIndicatorFragment
import com.renlalio.trident.app.ui.stats.view.LowGlucoseGraphFragment
import com.renlalio.trident.app.ui.stats.view.SensorUsageFragment
import com.renlalio.trident.app.ui.stats.view.TimeInRangesGraphFragment
import com.freestylelibre3.app.de.R

class ReportsPagerAdapter(
    fragmentManager: FragmentManager,
    behavior: Int,
    private val resources: Resources?,
    private val reportNamesList: List<String>?
) : FragmentStatePagerAdapter(fragmentManager, behavior) {

    override fun getCount(): Int {
        return if (reportNamesList == null) 0 else reportNamesList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return reportNamesList?.get(position)
    }

    /**
     * A title that matches none of the resource strings throws. If resources is null, every branch
     * value is null, so no non-null title can match and the call also throws.
     */
    override fun getItem(position: Int): Fragment {
        val ret: Fragment = when (reportNamesList?.get(position)) {
            resources?.getString(R.string.navigation_drawer_daily_patterns) -> DailyPatternsFragment.newInstance()
            resources?.getString(R.string.navigation_drawer_time_in_target) -> TimeInRangesGraphFragment.newInstance()
            resources?.getString(R.string.navigation_drawer_low_glucose) -> LowGlucoseGraphFragment.create()
            resources?.getString(R.string.navigation_drawer_average_glucose) -> AverageGlucoseGraphFragment.newInstance()
            resources?.getString(R.string.navigation_drawer_daily_graph) -> DailySummaryFragment.newInstance()
            resources?.getString(R.string.menuGMI) -> GlucoseManagementIndicatorFragment.create()
            resources?.getString(R.string.navigation_drawer_sensor_usage) -> SensorUsageFragment.createDefault()
            else -> throw Exception("Fragment for " + reportNamesList?.get(position) + " not implemented yet!")
        }
        return ret
    }
}
