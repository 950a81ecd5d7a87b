package app.project.db;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ProjectEntity {
	public int id;

	public int bgColor;

	public long size;

	public String thumbName;

	public String bgImagePath;

	/**
	 * Marked in the projects list for a multiple delete; never stored.
	 */
	public boolean selected;

	public String folder;
	
	public int width;
	
	public int height;
	
	public String title;
	
	public String thumbPath;
	
	public long lastModified;
	
	/**
	 * parseFields never sets hidden or lastModified, so they keep their current values.
	 */
	public boolean hidden;
	
	// Fields are separated by "@%#"; the literal "null" stands for a null value.
	public void parseFields(String string) {
		// Expects at least seven parts: width, height, folder, title, thumbPath, id, thumbName. The
		// literal "null" becomes null, and too few parts throw IndexOutOfBoundsException.
		List<String> strings = StringsKt.split(string, new String[]{"@%#"}, false, 0);
		
		width = Integer.parseInt(strings.get(0));
		height = Integer.parseInt(strings.get(1));
		folder = Intrinsics.areEqual(strings.get(2), "null") ? null : strings.get(2);
		title = Intrinsics.areEqual(strings.get(3), "null") ? null : strings.get(3);
		thumbPath = Intrinsics.areEqual(strings.get(4), "null") ? null : strings.get(4);
		id = Integer.parseInt(strings.get(5));
		thumbName = Intrinsics.areEqual(strings.get(6), "null") ? null : strings.get(6);
	}
}
