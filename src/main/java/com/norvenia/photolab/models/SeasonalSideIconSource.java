/*
 * Chooses a seasonal side icon from the current month and day, read anew on each call. Winter
 * gives way to a holiday icon around the turn of the year, mid-February shows a valentine icon,
 * and late October into early November shows a halloween icon. The remaining months map to spring,
 * summer or autumn.
 */
package com.norvenia.photolab.models;

import com.norvenia.qtphotolabpro.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class SeasonalSideIconSource implements SideIconSource {
    @Override
    public int getIconRes() {
        int res;
        // A GregorianCalendar built with no arguments holds the current time in the default time
        // zone and locale.
        final GregorianCalendar calendar = new GregorianCalendar();

        switch (calendar.get(Calendar.MONTH)) {
            case Calendar.DECEMBER:
                // December 7 to 31 and January 1 to 8 form one holiday span across the year
                // boundary; the rest of both months shows the winter icon.
                res = calendar.get(Calendar.DAY_OF_MONTH) >= 7 ?
                        R.drawable.ic_side_seasonal_xmas :
                        R.drawable.ic_side_seasonal_winter;
                break;

            case Calendar.JANUARY:
                res = calendar.get(Calendar.DAY_OF_MONTH) <= 8 ?
                        R.drawable.ic_side_seasonal_xmas :
                        R.drawable.ic_side_seasonal_winter;
                break;

            case Calendar.FEBRUARY:
                final int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Both bounds are inclusive, so February 7 through 15 shows the valentine icon and
                // every other February day shows winter.
                res = (day >= 7) && (day <= 15) ?
                        R.drawable.ic_side_seasonal_valentine :
                        R.drawable.ic_side_seasonal_winter;
                break;

            case Calendar.MARCH:
            case Calendar.APRIL:
            case Calendar.MAY:
                res = R.drawable.ic_side_seasonal_spring;
                break;

            case Calendar.JUNE:
            case Calendar.JULY:
            case Calendar.AUGUST:
                res = R.drawable.ic_side_seasonal_summer;
                break;

            case Calendar.OCTOBER:
                // October 21 to 31 and November 1 to 2 form one halloween span; other days in
                // these months show autumn.
                res = calendar.get(Calendar.DAY_OF_MONTH) >= 21 ?
                        R.drawable.ic_side_seasonal_halloween :
                        R.drawable.ic_side_seasonal_autumn;
                break;

            case Calendar.NOVEMBER:
                res = calendar.get(Calendar.DAY_OF_MONTH) <= 2 ?
                        R.drawable.ic_side_seasonal_halloween :
                        R.drawable.ic_side_seasonal_autumn;
                break;

            case Calendar.SEPTEMBER:
            // September shares the default branch, so any month value not matched above also falls
            // back to autumn.
            default:
                res = R.drawable.ic_side_seasonal_autumn;
                break;
        }

        return res;
    }
}
