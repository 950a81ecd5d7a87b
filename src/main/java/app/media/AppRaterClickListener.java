/*
 * Carries out one rating-dialog choice per instance: the action is fixed at construction, and each
 * click writes the result to the owner's preferences, with the store choice also launching an
 * activity.
 */
package app.media;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The which argument is ignored; only buttonIndex decides the action.
 */
public final class AppRaterClickListener implements DialogInterface.OnClickListener {

  // 0 = rate now, 1 = remind me later, 2 = no thanks
  public final int buttonIndex;
  public final AppRater owner;

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Any index other than 0, 1 or 2 reaches default, where throw null raises
    // NullPointerException.
    switch (buttonIndex) {
      case 0:
        // The flag is saved before the store opens, so it stays false even if both launches fail;
        // apply updates memory at once and disk in the background.
        SharedPreferences.Editor editor = owner.preferences.edit();
        editor.putBoolean("showRater", false);
        editor.apply();
        String packageName = owner.activity.getPackageName();
        // A market URI is tried first; if no activity handles it, a web URL for the same listing
        // is opened, and a failure there propagates.
        try {
          owner.activity.startActivity(
              new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
          );
        }
        catch (ActivityNotFoundException ex) {
          owner.activity.startActivity(
              new Intent(
                  Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
              )
          );
        }
        break;

      case 1:
        editor = owner.preferences.edit();
        editor.putLong("lastRemindMeLater", System.currentTimeMillis());
        editor.apply();
        break;

      case 2:
        editor = owner.preferences.edit();
        editor.putBoolean("showRater", false);
        editor.apply();
        break;

      default:
        throw null;
    }
  }

  public AppRaterClickListener(final int buttonIndex, final AppRater owner) {
    this.buttonIndex = buttonIndex;
    this.owner = owner;
  }
}
