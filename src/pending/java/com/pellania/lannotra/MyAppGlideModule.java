package com.pellania.lannotra;

import d.c.a.o.a;

/**
 * Declares no members; all behavior is inherited from a.
 */
public final class MyAppGlideModule extends a {
}
