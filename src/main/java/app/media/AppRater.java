/*
 * Builds and shows a rate-this-app dialog whose title, message and three button labels are picked
 * from a table keyed by the device's default language, with English for any other language. Each
 * button gets its own AppRaterClickListener holding a fixed action number and a reference back to
 * this object. Through that reference the listener writes the user's choice into the preferences
 * opened here and launches activities from the held activity. The constructor must run first, and
 * each call to showRatingDialog builds a new dialog.
 */
package app.media;

import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pellania.lannotra.R;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class AppRater {

  /**
   * Public so the click listeners and ReviewCompleteListener can launch activities and start the
   * review flow from it.
   */
  public final AppCompatActivity activity;
  /**
   * Public so AppRaterClickListener can write the showRater and lastRemindMeLater keys through it.
   */
  public final SharedPreferences preferences;

  /**
   * Fails through Intrinsics before any field is set if activity is null, so a constructed
   * AppRater always holds a non-null activity.
   */
  public AppRater(final AppCompatActivity activity) {
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
    // Mode 0 is Context.MODE_PRIVATE, and any AppRater asking for the name AppRater gets the same
    // stored data, so choices recorded through one instance are seen by the next.
    SharedPreferences preferences = activity.getSharedPreferences("AppRater", 0);
    // Guards the platform return value the same way as the parameter check, so preferences is
    // non-null once construction succeeds.
    Intrinsics.checkNotNullExpressionValue(preferences, "activity.getSharedPreferences(\"AppRater\", 0)");
    this.preferences = preferences;
  }

  /**
   * Shows the dialog on every call; the showRater and lastRemindMeLater values the listeners store
   * are not read here.
   */
  public final void showRatingDialog() {
    // Read on each call rather than cached, so a language change between two calls is reflected
    // the next time the dialog is shown.
    Locale locale = Locale.getDefault();
    Intrinsics.checkNotNullExpressionValue(locale, "Locale.getDefault()");
    // Only the lowercase language part is compared, without region, so pt_BR and pt_PT both select
    // the pt branch and fr_CA selects fr.
    String language = locale.getLanguage();
    // Holds exactly five texts in a fixed order: title, message, then the positive, negative and
    // neutral button labels. Each branch must keep that order and length because the builder calls
    // below read indices 0 to 4.
    String[] localized;
    // A switch on a null String throws NullPointerException, so the null case is diverted to the
    // else branch before switching.
    if (language != null) {
      // Cases are matched with String.equals, which is exact and case-sensitive, and any code not
      // listed reaches default.
      switch (language) {
        case "cs":
          localized = new String[]{
              "Ohodnotit aplikaci",
              "Pokud se Vám aplikace líbí, rádi bychom Vás poprosili o její ohodnocení. Nezabere to více než minutu. Děkujeme za Vaši podporu!",
              "Ohodnotit nyní",
              "Později",
              "Ne, díky"
          };
          // Each break stops fall-through, which would otherwise overwrite localized with the next
          // case's array.
          break;

        // Worked example: with a default locale of de_DE, language is de and this array is chosen.
        // The title becomes its first entry, and the positive button shows its third entry, wired
        // to action 0.
        case "de":
          localized = new String[]{
              "Bewerte diese App",
              "Falls dir diese App gefällt, könntest du dir bitte einen Moment Zeit nehmen, sie zu bewerten? Es dauert nicht länger als eine Minute. Vielen Dank für deine Unterstützung!",
              "Jetzt bewerten",
              "Später erinnern",
              "Nein, danke"
          };
          break;

        case "es":
          localized = new String[]{
              "Valorar la aplicación",
              "Si te ha gustado la aplicación, ¿te importaría valorarla? No te llevará más de un minuto. ¡Gracias por tu apoyo!",
              "Valorar ahora",
              "Recuérdamelo más tarde",
              "¡No, gracias!"
          };
          break;

        case "eu":
          localized = new String[]{
              "Puntuatu app hau",
              "App hau gustoko baduzu, tartetxo batean puntuatu nahiko zenuke? Minutu batean baino azkarrago egiten da. Eskerrik asko zure laguntzagatik!",
              "Puntuatu orain",
              "Galdetu geroago",
              "Ez, eskerrik asko"
          };
          break;

        // Unicode escapes here are ordinary Java literal syntax and give the same String as typing
        // the characters directly; when editing, keep five entries in the same order.
        case "fa":
          localized = new String[]{
              "\u0628\u0647 \u0627\u067e \u0627\u0645\u062a\u064a\u0627\u0632 \u062f\u0647\u064a\u062f",
              "\u0627\u06af\u0631 \u0627\u0632 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0627\u064a\u0646 \u0627\u067e \u0644\u0630\u062a \u0645\u064a \u0628\u0631\u064a\u062f \u062f\u0631\u0635\u0648\u0631\u062a \u0627\u0645\u0643\u0627\u0646 \u0628\u0647 \u0645\u0627 \u0627\u0645\u062a\u064a\u0627\u0632 \u062f\u0647\u064a\u062f . \u0628\u064a\u0634\u062a\u0631 \u0627\u0632 \u0686\u0646\u062f \u062f\u0642\u064a\u0642\u0647 \u0632\u0645\u0627\u0646 \u0646\u0645\u064a \u0628\u0631\u062f. \u0645\u0645\u0646\u0648\u0646 \u0627\u0632 \u062d\u0645\u0627\u062a \u0634\u0645\u0627.",
              "\u0627\u0644\u0627\u0646 \u0627\u0645\u062a\u064a\u0627\u0632 \u0645\u064a \u062f\u0647\u0645",
              "\u0628\u0639\u062f\u0627 \u064a\u0627\u062f \u0622\u0648\u0631\u064a \u0643\u0646",
              "\u0646\u0647 \u0645\u0645\u0646\u0648\u0646"
          };
          break;

        case "fr":
          localized = new String[]{
              "Evaluation de l'application",
              "Vous aimez notre application, voulez-vous prendre un moment pour l'évaluer ? Cela ne vous prendra pas plus d'une minute. Merci de votre soutien !",
              "Évaluer maintenant",
              "Me rappeler plus tard",
              "Non, merci"
          };
          break;

        case "it":
          localized = new String[]{
              "Vota quest'app",
              "Se ti piace usare quest'app, ti dispiacerebbe trovare un momento per votarla? Non richiede più di un minuto. Grazie per il tuo supporto!",
              "Votala adesso",
              "Ricordamelo più tardi",
              "No, Grazie"
          };
          break;

        // Only a language code exactly equal to this literal selects this branch; a locale
        // reporting a different code for the same language gets the English default.
        case "iw":
          localized = new String[]{
              "\u05d3\u05e8\u05d2\u05d9 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05e7\u05e6\u05d9\u05d4",
              "\u05d0\u05dd \u05d0\u05ea \u05e0\u05d4\u05e0\u05d9\u05ea \u05de\u05d4\u05e9\u05d9\u05de\u05d5\u05e9 \u05d1\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4, \u05de\u05d4 \u05d3\u05e2\u05ea\u05da \u05dc\u05d3\u05e8\u05d2 \u05d0\u05d5\u05ea\u05d4? \u05d6\u05d4 \u05dc\u05d0 \u05d9\u05d9\u05e7\u05d7 \u05d9\u05d5\u05ea\u05e8 \u05de\u05d3\u05e7\u05d4. \u05ea\u05d5\u05d3\u05d4 \u05e2\u05dc \u05d4\u05ea\u05de\u05d9\u05db\u05d4!",
              "\u05d3\u05e8\u05d2\u05d9 \u05db\u05e2\u05ea",
              "\u05d0\u05d7\u05e8 \u05db\u05da",
              "\u05dc\u05d0 \u05ea\u05d5\u05d3\u05d4"
          };
          break;

        case "ja":
          localized = new String[]{
              "\u30a2\u30d7\u30ea\u306e\u8a55\u4fa1",
              "\u3053\u306e\u30a2\u30d7\u30ea\u3092\u304a\u4f7f\u3044\u9802\u304d\u5927\u5909\u3042\u308a\u304c\u3068\u3046\u3054\u3056\u3044\u307e\u3059\u3002\u3082\u3057\u3088\u308d\u3057\u3051\u308c\u30701\u5206\u7a0b\u3067\u6e08\u307f\u307e\u3059\u306e\u3067\u3001\u3053\u306e\u30a2\u30d7\u30ea\u306e\u8a55\u4fa1\u3092\u304a\u9858\u3044\u3057\u307e\u3059\u3002\u3054\u5354\u529b\u611f\u8b1d\u3044\u305f\u3057\u307e\u3059\uff01",
              "\u4eca\u3059\u3050\u8a55\u4fa1\u3059\u308b",
              "\u5f8c\u3067\u3059\u308b",
              "\u3044\u3048\u3001\u7d50\u69cb\u3067\u3059"
          };
          break;

        case "ko":
          localized = new String[]{
              "\uc571\uc758 \ud3c9\uac00",
              "\uc774 \uc751\uc6a9 \ud504\ub85c\uadf8\ub7a8\uc744 \uc0ac\uc6a9\ud558\uc154\uc57c \ub300\ub2e8\ud788 \uac10\uc0ac\ud569\ub2c8\ub2e4. \ub9cc\uc57d \uad1c\ucc2e \uc73c\uc2dc\uba74 1 \ubd84 \uc815\ub3c4\ub85c \ub05d\ub098\uae30 \ub54c\ubb38\uc5d0\uc774 \uc751\uc6a9 \ud504\ub85c\uadf8\ub7a8\uc758 \ud3c9\uac00\ub97c \ubd80\ud0c1\ub4dc\ub9bd\ub2c8\ub2e4. \ub3c4\uc640 \uc8fc\uc154\uc11c \uac10\uc0ac\ud569\ub2c8\ub2e4!",
              "\uc9c0\uae08 \ud3c9\uac00",
              "\ub098\uc911\uc5d0\ud558\ub294",
              "\uc544\ub2c8, \uad1c\ucc2e\uc544\uc694"
          };
          break;

        case "pl":
          localized = new String[]{
              "Oceń aplikację",
              "Jeśli podoba Ci ta się aplikacja, to czy poświęcisz chwilę, aby ją ocenić? Nie zajmie Ci to dłużej niż minutę. Dziękujemy za Twoje wsparcie!",
              "Oceń teraz",
              "Przypomnij mi później",
              "Nie, dziękuję"
          };
          break;

        case "pt":
          localized = new String[]{
              "Avaliar a aplicação",
              "Gosta da aplicação? Então não se importaria de a avaliar? Não demora mais do que um minuto. Obrigado pelo seu apoio!",
              "Avaliar agora",
              "Mais tarde",
              "Não, Obrigado"
          };
          break;

        case "ru":
          localized = new String[]{
              "\u041e\u0446\u0435\u043d\u0438\u0442\u0435 \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435",
              "\u0415\u0441\u043b\u0438 \u0432\u0430\u043c \u043d\u0440\u0430\u0432\u0438\u0442\u0441\u044f \u044d\u0442\u043e \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 \u043d\u0435 \u0437\u0430\u0431\u0443\u0434\u044c\u0442\u0435 \u043e\u0446\u0435\u043d\u0438\u0442\u044c \u0435\u0433\u043e \u0432 Google Play, \u044d\u0442\u043e \u043f\u043e\u0442\u0440\u0435\u0431\u0443\u0435\u0442 \u043d\u0435 \u0431\u043e\u043b\u0435\u0435 \u043c\u0438\u043d\u0443\u0442\u044b \u0432\u0430\u0448\u0435\u0433\u043e \u0432\u0440\u0435\u043c\u0435\u043d\u0438. \u0421\u043f\u0430\u0441\u0438\u0431\u043e \u0437\u0430 \u0432\u0430\u0448\u0443 \u043f\u043e\u0434\u0434\u0435\u0440\u0436\u043a\u0443!",
              "\u041e\u0446\u0435\u043d\u0438\u0442\u044c \u0441\u0435\u0439\u0447\u0430\u0441",
              "\u041d\u0430\u043f\u043e\u043c\u043d\u0438\u0442\u044c \u043f\u043e\u0437\u0436\u0435",
              "\u041d\u0435\u0442, \u0441\u043f\u0430\u0441\u0438\u0431\u043e"
          };
          break;

        case "tr":
          localized = new String[]{
              "Bu uygulamaya puan verin",
              "Eğer bu uygulamayı beğendiyseniz birkaç dakikanızı ayırarak puan verir miydiniz? Bir dakikadan fazla sürmeyecek. Desteğiniz için teşekkür ederiz!",
              "Puan ver",
              "Belki daha sonra",
              "Hayır"
          };
          break;

        case "uk":
          localized = new String[]{
              "\u041e\u0446\u0456\u043d\u0456\u0442\u044c \u0446\u0435\u0439 \u0434\u043e\u0434\u0430\u0442\u043e\u043a",
              "\u042f\u043a\u0449\u043e \u0432\u0430\u043c \u043f\u043e\u0434\u043e\u0431\u0430\u0454\u0442\u044c\u0441\u044f \u0446\u0435\u0439 \u0434\u043e\u0434\u0430\u0442\u043e\u043a - \u043d\u0435 \u0437\u0430\u0431\u0443\u0434\u044c\u0442\u0435 \u043e\u0446\u0456\u043d\u0438\u0442\u0438 \u0439\u043e\u0433\u043e \u0443 Google Play, \u0446\u0435 \u0437\u0430\u0439\u043c\u0435 \u043b\u0438\u0448\u0435 \u0445\u0432\u0438\u043b\u0438\u043d\u0443 \u0432\u0430\u0448\u043e\u0433\u043e \u0447\u0430\u0441\u0443. \u0414\u044f\u043a\u0443\u0454\u043c\u043e \u0437\u0430 \u0432\u0430\u0448\u0443 \u043f\u0456\u0434\u0442\u0440\u0438\u043c\u043a\u0443!",
              "\u041e\u0446\u0456\u043d\u0438\u0442\u0438 \u0437\u0430\u0440\u0430\u0437",
              "\u041d\u0430\u0433\u0430\u0434\u0430\u0442\u0438 \u043f\u0456\u0437\u043d\u0456\u0448\u0435",
              "\u041d\u0456, \u0434\u044f\u043a\u0443\u044e"
          };
          break;

        case "vi":
          localized = new String[]{
              "\u0110\u00e1nh gi\u00e1 \u1ee9ng d\u1ee5ng",
              "N\u1ebfu b\u1ea1n th\u00edch \u1ee9ng d\u1ee5ng n\u00e0y, b\u1ea1n c\u00f3 th\u1ec3 vui l\u00f2ng b\u1ecf ra ch\u00fat \u00edt th\u1eddi gian \u0111\u1ec3 \u0111\u00e1nh gi\u00e1 n\u00f3? B\u1ea1n s\u1ebd ch\u1ec9 m\u1ea5t kho\u1ea3ng 1 ph\u00fat \u0111\u1ec3 th\u1ef1c hi\u1ec7n. C\u1ea3m \u01a1n v\u00ec \u0111\u00e3 \u1ee7ng h\u1ed9!",
              "\u0110\u00e1nh gi\u00e1 ngay",
              "Nh\u1eafc l\u1ea1i sau",
              "Kh\u00f4ng, c\u1ea3m \u01a1n"
          };
          break;

        // All Chinese locales, whatever their region or script, land here and share these texts,
        // since only the language code is compared.
        case "zh":
          localized = new String[]{
              "\u7d66\u4e94\u9846\u661f\u8a55\u50f9\u7684\u9f13\u52f5\uff1f",
              "\u5982\u679c\u4f60\u559c\u6b61\u9019\u500b App\uff0c\u5e0c\u671b\u4f60\u80fd\u7d66\u4e88\u4e94\u9846\u661f\u7684\u8a55\u50f9\uff0c\u8b93\u66f4\u591a\u4eba\u4e0b\u8f09\u4f7f\u7528\u5b83\uff01",
              "\u7d66\u4e94\u9846\u661f",
              "\u7a0d\u5019\u63d0\u9192\u6211",
              "\u4e0d\uff0c\u8b1d\u8b1d"
          };
          break;

        // Any language without its own case, such as nl, gets the English texts.
        default:
          localized = new String[]{
              "Rate this app",
              "If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!",
              "Rate It Now",
              "Remind Me Later",
              "No, Thanks"
          };
          break;
      }
    }
    else {
      // Duplicates the default array so a null language also gets English; if the English texts
      // change, both copies need the same edit.
      localized = new String[]{
          "Rate this app",
          "If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!",
          "Rate It Now",
          "Remind Me Later",
          "No, Thanks"
      };
    }
    // The builder is bound to the activity and styled with the AppRaterDialogTheme style resource;
    // nothing is displayed until show is called.
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppRaterDialogTheme);
    alertDialog.setTitle(localized[0]);
    alertDialog.setMessage(localized[1]);

    // The number passed becomes the listener's buttonIndex and alone selects its action, so the
    // positive button maps to 0, which stores showRater as false and opens the store listing.
    alertDialog.setPositiveButton(localized[2], new AppRaterClickListener(0, this));
    // The negative button carries the remind-later label at index 3 and action 1, which only
    // records the current time.
    alertDialog.setNegativeButton(localized[3], new AppRaterClickListener(1, this));
    // The neutral button carries the decline label at index 4 and action 2, which sets showRater
    // to false without opening anything.
    alertDialog.setNeutralButton(localized[4], new AppRaterClickListener(2, this));

    // Builds and displays the dialog and returns at once. The choice is stored later, when a
    // button's listener runs, and a button press also dismisses the dialog.
    alertDialog.show();
  }
}
