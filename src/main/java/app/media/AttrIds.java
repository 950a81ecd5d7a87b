package app.media;

/**
 * Fixed attribute resource ids. Reordering them changes which id each index yields.
 */
public final class AttrIds {
    // Attribute resource ids
    public static final int[] attrIds = new int[]{
		2130968672,
		2130968743,
		2130968933,
		2130969407
	};

}
