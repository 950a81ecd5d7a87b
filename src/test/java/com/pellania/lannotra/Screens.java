package com.pellania.lannotra;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.PointF;
import app.bezier.EllipsePath;
import app.bezier.ImagePath;
import app.bezier.VectorPath;
import app.dialogs.PathsPoolDialog;
import app.media.BitmapItem;
import app.media.MenuAction;
import app.ui.actions.ImportPathsCallback;
import com.pellania.lannotra.db.AppDb;
import com.pellania.lannotra.fragments.ImageGridFragment;
import com.pellania.lannotra.fragments.MainFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers shared by the tests and the AppStart launcher. */
final class Screens {
    private Screens() {}

    /** Draws a view (e.g. the decor view) into a bitmap and writes it as PNG. Needs GraphicsMode NATIVE. */
    static File save(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens", name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    /** Runs the main looper until the condition holds (background threads: Glide, Dispatchers.IO). */
    static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Taps a toolbar action as a person does: on the bar, or in the "more" list when it overflows. */
    static void tapAction(MainActivity activity, int id) throws InterruptedException {
        idleUntil(() -> false, 100);
        if (!tapIn(activity.getBinding().rvToolbarHor, activity.getToolbarHorAdapter().getCurrentItems(), id, R.id.button)) {
            if (!tapIn(activity.getBinding().rvToolbarHor, activity.getToolbarHorAdapter().getCurrentItems(), R.id.action_more, R.id.button)) {
                throw new AssertionError("no toolbar action " + activity.getResources().getResourceEntryName(id));
            }
            idleUntil(() -> false, 300);
            if (!tapIn(activity.getRvToolbarVer(), activity.getToolbarVerAdapter().getCurrentItems(), id, R.id.row_item)) {
                throw new AssertionError("no action in the more list " + activity.getResources().getResourceEntryName(id));
            }
            // The list folds away in a 200 ms animation, which runs on the looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
        idleUntil(() -> false, 100);
    }

    private static boolean tapIn(RecyclerView list, List<MenuAction> items, int id, int button) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id != id) continue;
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            return list.findViewHolderForAdapterPosition(i).itemView.findViewById(button).performClick();
        }
        return false;
    }

    /** What the view draws, as the host's canvas records it (each bitmap drawn is named there). */
    static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /**
     * What the view asks its canvas to paint, a line for each path, rect, text and bitmap with its paint
     * (colour, style, stroke width, shader; the typeface of text, the colour matrix of bitmaps), in
     * either graphics mode.
     */
    static String painted(View view) {
        PaintLog canvas = new PaintLog(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas.log.toString();
    }

    /** Hands shape to the editor as the shapes pool's callback does (ImportPathsCallback); returns the shape then selected. */
    @SuppressWarnings("unchecked")
    static <T extends VectorPath> T insert(MainFragment editor, T shape) {
        new ImportPathsCallback(editor).invoke(Collections.singletonList(shape));
        return (T) editor.getRenderView().getPathTransformer().getSelectedPaths().get(0);
    }

    /** A bubble (an ellipse over the middle of the canvas), inserted and selected. */
    static VectorPath insertBubble(MainFragment editor) {
        EllipsePath bubble = new EllipsePath();
        bubble.setPoints(new PointF(0.2f, 0.2f), new PointF(0.8f, 0.8f));
        return insert(editor, bubble);
    }

    /** A picture layer like the one the clipping mode adds: its pixels under id in the app's bitmap cache, then addPath. */
    static ImagePath addImage(MainFragment editor, int id, Bitmap bitmap) {
        MainActivity.bitmapCache.put(id, new BitmapItem(bitmap, bitmap.getByteCount()));
        ImagePath image = new ImagePath();
        image.resourceId = id;
        image.setPoints(new PointF(0.1f, 0.1f), new PointF(0.9f, 0.9f));
        editor.addPath(image);
        frame(editor.requireActivity());
        return image;
    }

    /** Draws the window once, as the screen does between touches (Robolectric's legacy graphics draw nothing by themselves). */
    static void frame(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A canvas that writes down what it is asked to paint (see painted) and paints it as usual. */
    static final class PaintLog extends Canvas {
        final StringBuilder log = new StringBuilder();

        PaintLog(Bitmap bitmap) {
            super(bitmap);
        }

        private void add(String what, Paint paint) {
            String shader = paint.getShader() == null ? "" : " " + paint.getShader().getClass().getSimpleName();
            log.append(what).append(String.format(java.util.Locale.ROOT, " %08x %s %.1f", paint.getAlpha() << 24 | paint.getColor() & 0xffffff, paint.getStyle(), paint.getStrokeWidth())).append(shader);
        }

        private void addBitmap(Bitmap bitmap, Paint paint) {
            log.append("bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight());
            if (paint != null) log.append(" alpha ").append(paint.getAlpha());
            if (paint != null && paint.getColorFilter() instanceof ColorMatrixColorFilter) {
                ColorMatrix matrix = new ColorMatrix();
                ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(matrix);
                for (float f : matrix.getArray()) log.append(' ').append(Math.round(f * 100) / 100f);
            }
            log.append('\n');
        }

        @Override public void drawPath(Path path, Paint paint) {
            add("path", paint);
            log.append('\n');
            super.drawPath(path, paint);
        }

        @Override public void drawRect(RectF rect, Paint paint) {
            add("rect", paint);
            log.append('\n');
            super.drawRect(rect, paint);
        }

        @Override public void drawText(String text, float x, float y, Paint paint) {
            add("text " + text, paint);
            log.append(' ').append(paint.getTypeface()).append('\n');
            super.drawText(text, x, y, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            addBitmap(bitmap, paint);
            super.drawBitmap(bitmap, src, dst, paint);
        }

        @Override public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            addBitmap(bitmap, paint);
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    /** Puts a plain red picture into the host's media store, as a gallery app does. */
    /** The app last started. */
    static ActivityController<MainActivity> started;

    /**
     * Starts the app as a new process does: the statics that a test before left (Robolectric keeps one
     * class loader for all tests) are cleared first, and the media store stand-in is registered.
     */
    static ActivityController<MainActivity> start() throws Exception {
        // The view models' factory keeps the first Application it saw, FileProvider the first files dir.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        AppDb.instance = null;
        MainActivity.saveChanges = false;
        MainActivity.projectDeleted = false;
        MainActivity.bitmapCache.clear();
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
        return started = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static long added = System.currentTimeMillis() / 1000;

    static Uri putPicture(ContentResolver resolver, String name, int w, int h) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, ++added); // the grid shows the newest first
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** On the image grid just opened, taps the newest picture and waits until the editor is back. */
    static void pickFromGrid(MainActivity activity) throws InterruptedException {
        if (!idleUntil(() -> activity.activeEditor instanceof ImageGridFragment, 2000)) throw new AssertionError("no grid");
        GridView grid = activity.findViewById(R.id.grid);
        if (!idleUntil(() -> grid.getChildCount() > 0, 3000)) throw new AssertionError("empty grid");
        grid.getChildAt(0).findViewById(R.id.grid_image).performClick();
        idleUntil(() -> activity.activeEditor instanceof MainFragment, 5000);
    }

    /** Opens a shapes pool (bubbles or faces) from the toolbar and taps the shape at index. */
    static void pickShape(MainActivity activity, int action, int index) throws InterruptedException {
        tapAction(activity, action);
        PathsPoolDialog pool = (PathsPoolDialog) activity.getSupportFragmentManager().findFragmentByTag("PathsPool");
        if (!idleUntil(() -> pool.binding != null && pool.binding.grid.findViewHolderForAdapterPosition(index) != null, 5000)) throw new AssertionError("empty pool");
        pool.binding.grid.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.row_container).performClick();
        idleUntil(() -> false, 100);
    }

    /** A tap on a view; it counts once the 200 ms a second tap is waited for have passed. */
    static void tap(View view, float x, float y) throws InterruptedException {
        Thread.sleep(260); // taps closer in (real) time are a double tap
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        touch(view, down, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger put down at (x, y) that travels by (dx, dy); its first 24 px only pass the touch slop. */
    static void drag(View view, float x, float y, float dx, float dy) {
        drag(view, x, y, dx, dy, MotionEvent.ACTION_UP);
    }

    /** The same drag, ended by the given action (ACTION_CANCEL when a parent takes the touch). */
    static void drag(View view, float x, float y, float dx, float dy, int endAction) {
        long down = SystemClock.uptimeMillis();
        float len = (float) Math.hypot(dx, dy);
        float sx = len == 0 ? 24 : 24 * dx / len, sy = len == 0 ? 0 : 24 * dy / len;
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i <= 4; i++) touch(view, down, MotionEvent.ACTION_MOVE, x + sx + dx * i / 4, y + sy + dy * i / 4);
        touch(view, down, endAction, x + sx + dx, y + sy + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A finger's tap at the middle of a view, given to its window, so that what lies on top there takes it. */
    static void tapMiddle(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view.getRootView(), down, MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), down, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The shapes in drawing order as numbers: kind, opacity, stroke width, point count and points of each, its holes after it. */
    static List<Float> shapes(List<VectorPath> layers) {
        List<Float> out = new ArrayList<>();
        for (VectorPath path : layers) {
            out.add((float) path.kind);
            out.add((float) path.opacity);
            out.add(path.relativeStrokeWidth);
            out.add((float) path.points.size());
            for (PointF point : path.points) {
                out.add(point.x);
                out.add(point.y);
            }
            out.addAll(shapes(path.children));
        }
        return out;
    }

    static boolean sameShapes(List<Float> a, List<Float> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (Math.abs(a.get(i) - b.get(i)) > 1e-3f) return false;
        return true;
    }
}
