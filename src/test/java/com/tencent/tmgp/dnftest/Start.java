package com.tencent.tmgp.dnftest;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The program's start: launches DNFMainActivity under Robolectric as Android does, then plays
 * Unity's C# side from standard input, one call a line (see the README), and the phone's user
 * where a job waits on them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Map<String, Object> vars = new HashMap<>();
    private DNFMainActivity activity;

    @Test
    public void run() throws Exception {
        stubserver.GameServer.start();
        // The phone's media player plays every source it is given, a clip of ten seconds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(DNFMainActivity.class).setup().get();
        installSystemScreenCaptureConsent(activity);
        System.out.println("started " + activity.getClass().getName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                List<String> tokens = tokenize(line);
                String keep = null;
                if (tokens.size() > 2 && tokens.get(tokens.size() - 2).equals("->")) {
                    keep = tokens.get(tokens.size() - 1);
                    tokens = tokens.subList(0, tokens.size() - 2);
                }
                Object ret = execute(tokens);
                idle(0);
                HostServices.run(activity.getApplication());
                if (keep != null) vars.put(keep, ret);
                if (ret != NOTHING) System.out.println("=> " + describe(ret));
            } catch (Throwable t) {
                Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("!! " + cause);
            }
            idle(0);
        }
    }

    private static final Object NOTHING = new Object();

    private void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (ms > 0) Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private Object execute(List<String> t) throws Exception {
        String cmd = t.get(0);
        List<String> rest = t.subList(1, t.size());
        switch (cmd) {
            case "logcat":      // logcat: from now on, prints the app's Android log lines too
                org.robolectric.shadows.ShadowLog.stream = System.out;
                return NOTHING;
            case "wait":
                idle(Long.parseLong(t.get(1)));
                return NOTHING;
            case "static":      // static <class> <method> args...
                return invoke(Class.forName(t.get(1)), null, t.get(2), args(t.subList(3, t.size())));
            case "activity":    // activity <method> args...
                return invoke(activity.getClass(), activity, t.get(1), args(t.subList(2, t.size())));
            case "new": {       // new <name> <class> args...
                Object o = construct(Class.forName(t.get(2)), args(t.subList(3, t.size())));
                vars.put(t.get(1), o);
                return o;
            }
            case "call": {      // call <name> <method> args...
                Object o = vars.get(t.get(1));
                return invoke(o.getClass(), o, t.get(2), args(t.subList(3, t.size())));
            }
            case "get": {       // get <name|class> <field> [keep as name]
                Object v = field(t.get(1), t.get(2)).get(target(t.get(1)));
                if (t.size() > 3) vars.put(t.get(3), v);
                return v;
            }
            case "install": {   // install <package> <versionName>: a host app on the phone
                android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
                info.packageName = t.get(1);
                info.versionName = t.get(2);
                info.applicationInfo = new android.content.pm.ApplicationInfo();
                info.applicationInfo.packageName = t.get(1);
                Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
                return NOTHING;
            }
            case "set": {       // set <name|class> <field> <value>
                Field f = field(t.get(1), t.get(2));
                f.set(target(t.get(1)), coerce(arg(t.get(3)), f.getType()));
                return NOTHING;
            }
            case "proxy": {     // proxy <name> <interface> [method=value ...]: answers those methods with the values
                Map<String, Object> answers = new HashMap<>();
                for (String a : t.subList(3, t.size())) answers.put(a.substring(0, a.indexOf('=')), arg(a.substring(a.indexOf('=') + 1)));
                vars.put(t.get(1), printingProxy(t.get(1), Class.forName(t.get(2)), answers));
                return NOTHING;
            }
            case "started": {   // started: the system brings up the activity the app last started
                Intent intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
                if (intent == null) throw new IllegalStateException("no activity started");
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup().get();
            }
            case "crash": {     // crash <message>: a Java crash, thrown on a new thread of the app
                Thread thread = new Thread(() -> { throw new IllegalStateException(String.valueOf(arg(t.get(1)))); }, "crashing");
                thread.start();
                thread.join();
                return NOTHING;
            }
            case "permissions": // permissions grant|deny: answers the pending request
                return answerPermissions(activity, "grant".equals(t.get(1)));
            case "result":      // result <code> [action]: finishes the activity started for a result
                return finishStarted(Integer.parseInt(t.get(1)), t.size() > 2 ? new Intent(t.get(2)) : null);
            default:
                throw new IllegalArgumentException("unknown command: " + cmd + " " + rest);
        }
    }

    private Object target(String name) {
        return vars.containsKey(name) ? vars.get(name) : null;
    }

    private Field field(String owner, String name) throws Exception {
        Class<?> c = vars.containsKey(owner) ? vars.get(owner).getClass() : Class.forName(owner);
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The system's screen-capture consent activity, which apps start for a result. */
    public static void installSystemScreenCaptureConsent(Activity activity) {
        Intent consent = ((android.media.projection.MediaProjectionManager) activity
                .getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = consent.getComponent().getPackageName();
        info.activityInfo.name = consent.getComponent().getClassName();
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(consent, info);
    }

    /** As the system does: the request, an activity started for a result, finishes with the user's answer. */
    public static String answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult req = Shadows.shadowOf(activity).peekNextStartedActivityForResult();
        if (req == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction())) {
            throw new IllegalStateException("no permission request pending");
        }
        Shadows.shadowOf(activity).getNextStartedActivityForResult();
        String[] names = req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) Shadows.shadowOf(activity.getApplication()).grantPermissions(names);
        Shadows.shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return req.requestCode + " " + Arrays.toString(names);
    }

    private Object finishStarted(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) throw new IllegalStateException("no activity started for a result");
        Shadows.shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.requestCode + " " + started.intent;
    }

    private Object printingProxy(String name, Class<?> type, Map<String, Object> answers) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, a) -> {
            switch (method.getName()) {
                case "toString": return "proxy " + name;
                case "hashCode": return System.identityHashCode(proxy);
                case "equals": return proxy == a[0];
            }
            System.out.println(name + "." + method.getName() + "(" + (a == null ? "" : describe(a)) + ")");
            Class<?> r = method.getReturnType();
            if (answers.containsKey(method.getName())) return coerce(answers.get(method.getName()), r);
            if (r == boolean.class) return false;
            if (r.isPrimitive() && r != void.class) return coerce(0L, r);
            return null;
        });
    }

    private static String describe(Object o) {
        if (o == null) return "null";
        if (o.getClass().isArray()) {
            List<String> parts = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) parts.add(describe(Array.get(o, i)));
            return String.join(", ", parts);
        }
        return String.valueOf(o);
    }

    // --- arguments ---

    static List<String> tokenize(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < line.length()) cur.append(line.charAt(++i));
                else if (c == '"') quoted = false;
                else cur.append(c);
            } else if (Character.isWhitespace(c)) {
                if (cur != null) out.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                if (c == '"') {
                    quoted = true;
                    cur.append('\u0000');
                } else {
                    cur.append(c);
                }
            }
        }
        if (cur != null) out.add(cur.toString());
        return out;
    }

    private Object[] args(List<String> tokens) {
        Object[] out = new Object[tokens.size()];
        for (int i = 0; i < out.length; i++) out[i] = arg(tokens.get(i));
        return out;
    }

    private Object arg(String tok) {
        if (tok.startsWith("\u0000")) return tok.substring(1);
        if (tok.equals("null")) return null;
        if (tok.equals("true") || tok.equals("false")) return Boolean.parseBoolean(tok);
        if (tok.equals("activity")) return activity;
        if (tok.startsWith("$")) return vars.get(tok.substring(1));
        try {
            return tok.contains(".") ? (Object) Double.parseDouble(tok) : (Object) Long.parseLong(tok);
        } catch (NumberFormatException e) {
            return tok;
        }
    }

    private static Object coerce(Object v, Class<?> type) {
        if (!(v instanceof Number)) return v;
        Number n = (Number) v;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == String.class) return String.valueOf(v);
        return v;
    }

    private static boolean fits(Class<?>[] params, Object[] a) {
        if (params.length != a.length) return false;
        for (int i = 0; i < a.length; i++) {
            Class<?> p = params[i];
            if (a[i] == null) {
                if (p.isPrimitive()) return false;
            } else if (a[i] instanceof Number) {
                if (!(p.isPrimitive() && p != boolean.class && p != char.class) && !Number.class.isAssignableFrom(p)
                        && p != String.class && p != Object.class) return false;
            } else if (a[i] instanceof Boolean) {
                if (p != boolean.class && !p.isInstance(a[i])) return false;
            } else if (!p.isInstance(a[i])) {
                return false;
            }
        }
        return true;
    }

    private static Object[] coerceAll(Class<?>[] params, Object[] a) {
        Object[] out = new Object[a.length];
        for (int i = 0; i < a.length; i++) out[i] = coerce(a[i], params[i]);
        return out;
    }

    /** Unity passes a C# params array as one Java array. */
    private static Object[] packVarArgs(Class<?>[] params, Object[] a) {
        int fixed = params.length - 1;
        if (a.length < fixed || (a.length == params.length && (a[fixed] == null || params[fixed].isInstance(a[fixed])))) return a;
        Class<?> type = params[fixed].getComponentType();
        Object rest = Array.newInstance(type, a.length - fixed);
        for (int i = fixed; i < a.length; i++) Array.set(rest, i - fixed, coerce(a[i], type));
        Object[] out = Arrays.copyOf(a, params.length);
        out[fixed] = rest;
        return out;
    }

    private static Object invoke(Class<?> c, Object target, String name, Object[] a) throws Exception {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                if (!m.getName().equals(name)) continue;
                Object[] b = m.isVarArgs() ? packVarArgs(m.getParameterTypes(), a) : a;
                if (fits(m.getParameterTypes(), b)
                        && (target != null || Modifier.isStatic(m.getModifiers()))) {
                    m.setAccessible(true);
                    Object r = m.invoke(target, coerceAll(m.getParameterTypes(), b));
                    return m.getReturnType() == void.class ? NOTHING : r;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name + " with " + a.length + " arguments");
    }

    private static Object construct(Class<?> c, Object[] a) throws Exception {
        for (java.lang.reflect.Constructor<?> k : c.getDeclaredConstructors()) {
            Object[] b = k.isVarArgs() ? packVarArgs(k.getParameterTypes(), a) : a;
            if (fits(k.getParameterTypes(), b)) {
                k.setAccessible(true);
                return k.newInstance(coerceAll(k.getParameterTypes(), b));
            }
        }
        throw new NoSuchMethodException(c.getName() + " constructor with " + a.length + " arguments");
    }
}
