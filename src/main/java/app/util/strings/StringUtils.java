/*
 * Static helpers that mostly build strings by concatenation or StringBuilder appends. A few
 * unrelated one-line wrappers sit beside them: a RenderScript element check, reading a binder from
 * a Parcel, a non-null map lookup and error logging. None keeps state, so each call stands alone.
 */
package app.util.strings;

import android.net.Uri;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;

import java.util.Map;

import com.google.android.gms.dynamic.IObjectWrapper;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    public static float interpolate(float x, float a, float b, float c) {
        // Maps x linearly: subtract a, scale by b, add c; for x 3, a 1, b 2 and c 5 the result is
        // 9.
        return (x - a) * b + c;
    }

    public static int lengthWithOffset(String text, int offset) {
        // String.valueOf turns a null text into the four-letter string null, so null gives 4 plus
        // offset instead of throwing.
        return String.valueOf(text).length() + offset;
    }

    public static String concatInt(String prefix, int number) {
        return prefix + number;
    }

    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatWithMeta(String a, Fragment name, String suffix) {
        // The Fragment is appended through its toString.
        return a + name + suffix;
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Returns the builder's whole text, including anything it held before, and leaves a and b
     * appended to it.
     */
    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder sb, String suffix) {
        // The text names where the parser stands at the moment of the call.
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * cap only sets the initial capacity; the ints are appended as decimal digits.
     */
    public static StringBuilder newBuilderMixed(int cap, String s1, int n1, String s2, int n2) {
        return new StringBuilder(cap).append(s1).append(n1).append(s2).append(n2);
    }

    public static StringBuilder newBuilderStrings(int cap, String s1, String s2, String s3, String s4) {
        return new StringBuilder(cap).append(s1).append(s2).append(s3).append(s4);
    }

    public static StringBuilder newBuilderFrom(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Logs under the Ads tag and returns, rather than throws, a new RemoteException with no
     * message, so the caller must throw it.
     */
    public static RemoteException remoteErrorWithLog(String message, Throwable e) {
        Log.e("Ads", message, e);
        return new RemoteException();
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderTriple(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static boolean isElementCompatible(Allocation allocation, Element element) {
        return allocation.getType().getElement().isCompatible(element);
    }

    public static IObjectWrapper readBinderStub(Parcel parcel) {
        // The parcel is recycled after reading, so the caller must not use it again.
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return result;
    }

    public static Object getNonNullValue(int key, Map map) {
        // The int key is boxed to Integer for the lookup, so keys stored as other number types
        // such as Long do not match.
        Object value = map.get(key);
        // A missing key and a stored null both throw here instead of returning null.
        Intrinsics.checkNotNull(value);
        return value;
    }

    public static String formatWithInt(int cap, String prefix, int number) {
        // cap only sizes the builder; longer text still fits, for example cap 4 with prefix id=
        // and 123 gives id=123.
        return new StringBuilder(cap).append(prefix).append(number).toString();
    }

    public static String formatMixed(int cap, String s1, int n1, String s2, int n2) {
        return new StringBuilder(cap).append(s1).append(n1).append(s2).append(n2).toString();
    }

    public static String formatPair(int cap, String label, String value) {
        return new StringBuilder(cap).append(label).append(value).toString();
    }

    public static String formatTriple(int cap, String a, String b, String c) {
        return new StringBuilder(cap).append(a).append(b).append(c).toString();
    }

    public static String appendRecyclerViewDescription(RecyclerView view, StringBuilder sb) {
        // Mutates sb as well as returning its text.
        // The text is RecyclerView's exception label.
        sb.append(" " + view + ", adapter:" + view.getAdapter() + ", layout:" + view.getLayoutManager() + ", context:" + view.getContext());
        return sb.toString();
    }
}
