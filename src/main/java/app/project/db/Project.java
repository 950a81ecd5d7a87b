/*
 * A row of the Project table, read and written by ProjectDaoImpl. parseFields fills seven fields
 * from one delimited string, and date defaults to the creation time in milliseconds.
 */
package app.project.db;

import java.util.Date;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Project {
	public int projectId;
	
	public String title;
	
	public String thumbName;
	
	public int bgColor;
	
	public String bgImagePath;
	
	public int viewPortW;
	
	public int viewPortH;
	
	public String paths;
	
	public int parentProjectId;
	
	public int ranking;
	
	public long size;
	
	public int folderLevel;
	
	public long date = new Date().getTime();
	
	// Fields are separated by "@%#"; the literal "null" stands for a null value.
	public void parseFields(String string) {
		// Parts are read in this order: bgColor, bgImagePath, thumbName, title, paths, viewPortW,
		// viewPortH. For example, "-1@%#null@%#t.png@%#A@%#p@%#800@%#600" gives bgColor -1, a null
		// bgImagePath and viewPortW 800. Fewer than seven parts throws IndexOutOfBoundsException,
		// and a non-numeric part 0, 5 or 6 throws NumberFormatException.
		List<String> strings = StringsKt.split(string, new String[]{"@%#"}, false, 0);
		
		bgColor = Integer.parseInt(strings.get(0));
		bgImagePath = Intrinsics.areEqual(strings.get(1), "null") ? null : strings.get(1);
		thumbName = Intrinsics.areEqual(strings.get(2), "null") ? null : strings.get(2);
		title = Intrinsics.areEqual(strings.get(3), "null") ? null : strings.get(3);
		paths = Intrinsics.areEqual(strings.get(4), "null") ? null : strings.get(4);
		viewPortW = Integer.parseInt(strings.get(5));
		viewPortH = Integer.parseInt(strings.get(6));
	}
}
