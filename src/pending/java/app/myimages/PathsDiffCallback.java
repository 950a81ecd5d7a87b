package app.myimages;

import l.u.b.n;

public final class PathsDiffCallback extends n.d_2 {

    // Lists are never treated as equal, so every new list replaces all rows.
    @Override
    public boolean a(Object oldItem, Object newItem) {
        return false;
    }

    @Override
    public boolean b(Object oldItem, Object newItem) {
        return false;
    }

}
