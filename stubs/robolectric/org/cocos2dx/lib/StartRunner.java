/*
 * Stand-in for the Lua game and its web pages, so that the program can be run from its start:
 * launches App and AppActivity under Robolectric, then reads a script (-Dscript=FILE), one command
 * a line, and prints each reply the game or a page receives.
 *   lua CLASS METHOD ARGS...   a static call as the Lua bridge makes it (ints, floats, true/false,
 *                              strings; 'single quotes' keep spaces together); an instance
 *                              method, as the engine calls it, runs on the last object of CLASS
 *                              a call returned, else on one made with CLASS's no-arg constructor
 *   js METHOD ARGS...          a call on the JS interface registered as "cocos" on a web view
 *   wait MS                    run the main looper (and let other threads work) for MS ms
 *   click NAME [N]             click the view with id NAME in the top window (the Nth, from 0,
 *                              of those with that id: a grid's cells)
 *   type NAME TEXT             type TEXT (\n: a new line) at the cursor of the field with id NAME
 *   open                       start the activity the app asked for last (Robolectric only
 *                              records it), in front; it is closed when it finishes
 *   shot FILE                  draw the top window to a PNG
 *   background / foreground    stop the activity (the app goes to the background) / start it again
 *   answer grant|deny          answer the permission dialog the activity opened last
 *   broadcast ACTION KEY=INT.. send a system broadcast (a device change) with int extras
 *   pick FILE...               the picture/video picker (or camera) opened last hands these files back
 *   video FILE W H MS          the device's decoder reads FILE as a W x H video of MS ms (made if missing)
 *   serve PORT DIR             serve DIR's files over HTTP on 127.0.0.1:PORT
 * Replies: "lua[ID] <- VALUE" (a Lua function called), "= VALUE" (a returned value),
 * "h5 <- URL" (a page's loadUrl), "toast <- TEXT", "notify <- TITLE: TEXT" (a notification
 * posted), "service <- started|stopped NAME" (a service the app started or stopped is run or
 * destroyed), "native <- nativeCallNextFrame KEY" (a PCM buffer the engine is asked for),
 * "activity <- CLASS|ACTION DATA" (an activity started: open) and "finished CLASS".
 * What goes to stderr is written to target/start-stderr.log.
 * The device's media player and microphone are Robolectric's shadows, set up by standInMedia().
 * Uploads go to the OSS stand-in (oss.OssStandIn, bucket "voicesprite"): "oss <- BUCKET/OBJECT (N bytes)"
 * for each object it stores.
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lua.AppActivity;
import oss.OssStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartRunner {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;
    private int luaSeen;
    private int toastsSeen;
    private int framesSeen;
    private int urlsSeen;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private final Map<Class<?>, Object> objects = new HashMap<>();
    private final Set<Notification> notificationsSeen = new HashSet<>();
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> services = new HashMap<>();
    private OssStandIn oss;
    private final Set<String> objectsSeen = new HashSet<>();

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        if (script == null || script.isEmpty()) {
            throw new IllegalArgumentException("give the script with -Dscript=FILE");
        }
        // What the libraries log on stderr (stack traces of their offline failures) goes to a file.
        PrintStream console = System.err;
        try (PrintStream log = new PrintStream(new FileOutputStream("target/start-stderr.log"), true);
             BufferedReader reader = new BufferedReader(new FileReader(script))) {
            System.setErr(log);
            standInMedia();
            oss = OssStandIn.start("voicesprite");
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            activity = controller.get();
            System.out.println("started " + activity.getClass().getName());
            settle();
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    execute(tokens(line));
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        } finally {
            System.setErr(console);
            if (oss != null) {
                oss.stop();
            }
        }
    }

    /**
     * The device's media, as Robolectric's shadows play it: a file that exists, or any URL, plays
     * for a second, a missing file can't be opened (MediaPlayer.setDataSource throws an IOException,
     * as on a device); the microphone hears a steady tone at half the full scale, read in real time.
     */
    public static void standInMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(StartRunner::mediaInfo);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (16384 * Math.sin(2 * Math.PI * 440 * i / record.getSampleRate()));
                }
                try {
                    Thread.sleep(size * 1000L / record.getSampleRate());
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            path = (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (path.contains("://") || new File(path).isFile()) {
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        }
        // setDataSource declares the IOException; the provider's interface does not, so it passes unchecked.
        throw StartRunner.<RuntimeException>unchecked(new IOException("setDataSource failed: " + path));
    }

    @SuppressWarnings("unchecked")
    private static <E extends Exception> E unchecked(Exception e) throws E {
        throw (E) e;
    }

    /** Runs one command; the words after the first are its arguments. */
    public void execute(List<String> words) throws Exception {
        String command = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (command) {
            case "lua":
                Object result = call(Class.forName(args.get(0)), null, args.get(1), args.subList(2, args.size()));
                if (result != NO_RESULT) {
                    System.out.println("= " + result);
                    if (result != null) {
                        objects.put(result.getClass(), result);
                    }
                }
                break;
            case "js":
                WebView page = null;
                List<View> shown = windows();
                for (int i = shown.size() - 1; i >= 0 && page == null; i--) {
                    page = findWebView(shown.get(i));
                }
                Object jsInterface = page == null ? null : shadowOf(page).getJavascriptInterface("cocos");
                if (jsInterface == null) {
                    throw new IllegalStateException("no page has a \"cocos\" interface");
                }
                Object jsResult = call(jsInterface.getClass(), jsInterface, args.get(0), args.subList(1, args.size()));
                if (jsResult != NO_RESULT) {
                    System.out.println("= " + jsResult);
                }
                break;
            case "wait":
                // The looper's clock moves MS in all, however long each step takes.
                for (long waited = 0; waited < Long.parseLong(args.get(0)); waited += 10) {
                    Thread.sleep(10);
                    settle();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                    report();
                }
                break;
            case "click":
                findView(args.get(0), args.size() > 1 ? Integer.parseInt(args.get(1)) : 0).performClick();
                break;
            case "type":
                EditText field = (EditText) findView(args.get(0), 0);
                field.getText().insert(Math.max(0, field.getSelectionStart()), args.get(1).replace("\\n", "\n"));
                break;
            case "open":
                Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
                if (started == null) {
                    throw new IllegalStateException("no activity was started");
                }
                if (started.getComponent() == null) {
                    System.out.println("activity <- " + started.getAction() + " " + started.getData());
                } else {
                    System.out.println("activity <- " + started.getComponent().getClassName());
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    opened.add(Robolectric.buildActivity(type, started).setup());
                }
                break;
            case "shot":
                View root = topWindow();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(args.get(0))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + args.get(0) + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                break;
            case "background":
                controller.pause().stop();
                break;
            case "foreground":
                controller.restart().resume();
                break;
            case "answer":
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission was asked for");
                }
                boolean grant = "grant".equals(args.get(0));
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "broadcast":
                Intent intent = new Intent(args.get(0));
                for (String extra : args.subList(1, args.size())) {
                    String[] pair = extra.split("=", 2);
                    intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                }
                activity.sendBroadcast(intent);
                break;
            case "pick":
                pick(activity, args);
                break;
            case "video":
                standInVideo(args.get(0), Integer.parseInt(args.get(1)), Integer.parseInt(args.get(2)), Long.parseLong(args.get(3)));
                break;
            case "serve":
                File dir = new File(args.get(1));
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args.get(0))), 0);
                server.createContext("/", exchange -> {
                    File file = new File(dir, exchange.getRequestURI().getPath());
                    byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                    exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
                server.start();
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    private static final Object NO_RESULT = new Object();

    /**
     * Hands the files back as PictureSelector's picker does once the player has chosen them: to the
     * activity's onActivityResult with the library's own result data when it was opened for a
     * result (the camera), else to the result listener it was given. A video's duration is what
     * the device's decoder reads (see standInVideo).
     */
    public static void pick(Activity activity, List<String> paths) {
        List<LocalMedia> picked = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setRealPath(path);
            String mime = URLConnection.guessContentTypeFromName(path);
            media.setMimeType(mime == null ? "image/jpeg" : mime);
            if (mime != null && mime.startsWith("video/")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                media.setDuration(duration == null ? 0 : Long.parseLong(duration));
            }
            picked.add(media);
        }
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        if (opened != null && opened.requestCode >= 0) {
            shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, com.luck.picture.lib.PictureSelector.putIntentResult(picked));
        } else if (PictureSelectionConfig.listener != null) {
            PictureSelectionConfig.listener.onResult(picked);
        } else {
            throw new IllegalStateException("no picker is open");
        }
    }

    /**
     * The device's decoder for one video file: it reads it as width x height, ms long, with a key
     * frame (a grey picture) each second. The file is made (empty) if it is missing.
     */
    public static void standInVideo(String path, int width, int height, long ms) throws Exception {
        File file = new File(path);
        if (!file.exists() && !path.contains("://")) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        DataSource source = path.contains("://") ? DataSource.toDataSource(path, new HashMap<>()) : DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF808080);
        for (long us = 0; us <= ms * 1000; us += 1_000_000) {
            ShadowMediaMetadataRetriever.addFrame(source, us, frame);
        }
    }

    /** The n-th view (from 0) with that id name in the topmost window that holds one. */
    private View findView(String name, int n) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(windows.get(i), id, found);
            if (!found.isEmpty()) {
                if (n >= found.size()) {
                    throw new IllegalArgumentException("only " + found.size() + " views " + name);
                }
                return found.get(n);
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Calls the method of that name whose parameters take the arguments, as the bridge converts them. */
    private Object call(Class<?> type, Object target, String name, List<String> args) throws Exception {
        List<Method> methods = new ArrayList<>(Arrays.asList(type.getMethods()));
        if (target == null) {
            // The engine's bridge (JNI) reaches private static methods too.
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        for (Method method : methods) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            boolean fits = true;
            for (int i = 0; i < values.length && fits; i++) {
                values[i] = convert(method.getParameterTypes()[i], args.get(i));
                fits = values[i] != null;
            }
            if (fits) {
                if (target == null && !Modifier.isStatic(method.getModifiers())) {
                    if (!objects.containsKey(type)) {
                        objects.put(type, type.getConstructor().newInstance());
                    }
                    target = objects.get(type);
                }
                method.setAccessible(true);
                Object result = method.invoke(target, values);
                return method.getReturnType() == void.class ? NO_RESULT : result;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + " taking " + args);
    }

    private static Object convert(Class<?> type, String word) {
        try {
            if (type == String.class) {
                return word;
            } else if (type == int.class || type == Integer.class) {
                return Integer.parseInt(word);
            } else if (type == long.class || type == Long.class) {
                return Long.parseLong(word);
            } else if (type == float.class || type == Float.class) {
                return Float.parseFloat(word);
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(word);
            } else if (type == boolean.class || type == Boolean.class) {
                return "true".equals(word) || "false".equals(word) ? Boolean.valueOf(word) : null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /**
     * Runs what is due on the main looper and prints what the game and the pages received, after
     * each task (so that a page's replies from several tasks all show).
     */
    public void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            report();
        }
        report();
    }

    private void report() {
        // Robolectric only records startService/stopService: run what the app started or stopped.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent() == null) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                services.put(type, Robolectric.buildService(type, started).create().startCommand(0, 1));
                System.out.println("service <- started " + type.getSimpleName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent stopped; (stopped = shadowOf(activity.getApplication()).getNextStoppedService()) != null; ) {
            for (Map.Entry<Class<? extends Service>, ServiceController<? extends Service>> entry : services.entrySet()) {
                if (stopped.getComponent() != null && entry.getKey().getName().equals(stopped.getComponent().getClassName())) {
                    entry.getValue().destroy();
                    System.out.println("service <- stopped " + entry.getKey().getSimpleName());
                }
            }
        }
        List<Pair<Integer, String>> calls = Cocos2dxLuaJavaBridge.calls;
        synchronized (calls) {
            for (; luaSeen < calls.size(); luaSeen++) {
                System.out.println("lua[" + calls.get(luaSeen).first + "] <- " + calls.get(luaSeen).second);
            }
        }
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (notificationsSeen.add(posted)) {
                System.out.println("notify <- " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<String> frames = ShadowAudioPlay.frameRequests;
        synchronized (frames) {
            for (; framesSeen < frames.size(); framesSeen++) {
                System.out.println("native <- nativeCallNextFrame " + frames.get(framesSeen));
            }
        }
        if (oss != null) {
            for (Map.Entry<String, byte[]> stored : oss.objects.entrySet()) {
                if (objectsSeen.add(stored.getKey())) {
                    System.out.println("oss <- " + stored.getKey() + " (" + stored.getValue().length + " bytes)");
                }
            }
        }
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast <- " + ShadowToast.getTextOfLatestToast());
        }
        List<Pair<WebView, String>> urls = ShadowPageWebView.loaded;
        synchronized (urls) {
            for (; urlsSeen < urls.size(); urlsSeen++) {
                System.out.println("h5 <- " + urls.get(urlsSeen).second);
            }
        }
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get().isFinishing()) {
                Activity done = opened.remove(i).pause().stop().destroy().get();
                System.out.println("finished " + done.getClass().getName());
            }
        }
    }

    /** The root views of the windows on screen, bottom first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(instance));
            roots.removeIf(v -> !v.isShown());
            if (!roots.isEmpty()) {
                return roots;
            }
        } catch (ReflectiveOperationException ignored) {
            // Fall back to the activity's own window.
        }
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private View topWindow() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Splits a line at spaces; 'single quotes' keep a word with spaces (or double quotes) whole. */
    public static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = null;
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                if (word == null) {
                    word = new StringBuilder();
                }
            } else if (c == ' ' && !quoted) {
                if (word != null) {
                    words.add(word.toString());
                    word = null;
                }
            } else {
                if (word == null) {
                    word = new StringBuilder();
                }
                word.append(c);
            }
        }
        if (word != null) {
            words.add(word.toString());
        }
        return words;
    }
}
