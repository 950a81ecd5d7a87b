/*
 * Holds four circle attribute ids in one array, so indexes 0 to 3 follow this order.
 */
package app.media;

import com.pellania.lannotra.R;

public final class AttrIds {
    // Attribute resource ids
    public static final int[] attrIds = new int[]{
		R.attr.circleTrackColor,
		R.attr.circleStrokeWidth,
		R.attr.circleProgressColor,
		R.attr.circleTextColor
	};

}
