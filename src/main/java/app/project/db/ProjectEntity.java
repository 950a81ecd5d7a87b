package app.project.db;

import java.util.List;

public final class ProjectEntity {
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
		// Expects at least five parts: width, height, folder, title, thumbPath. The literal "null"
		// becomes null, and too few parts throw IndexOutOfBoundsException.
		List<String> strings = m.o.g.l(string, new String[]{"@%#"}, false, 0, 6);
		
		width = Integer.parseInt(strings.get(0));
		height = Integer.parseInt(strings.get(1));
		folder = m.j.b.d_2.a(strings.get(2), "null") ? null : strings.get(2);
		title = m.j.b.d_2.a(strings.get(3), "null") ? null : strings.get(3);
		thumbPath = m.j.b.d_2.a(strings.get(4), "null") ? null : strings.get(4);
	}
}
