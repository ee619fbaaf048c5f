// Stand-in for the plugin framework (a plugin loader that can't be had here): installs a plugin by
// unzipping its zip (checking its SHA-256 when a hash is given), marks the parts it preloads, and
// runs calls into a loaded part as the public static String method(String) of the class named.
// The stand-in plugin's classes are on the host's class path.
package com.tencent.estv.shadow.manager;

import android.content.Context;
import android.content.Intent;

import com.tencent.estv.shadow.core.common.Logger;
import com.tencent.estv.shadow.core.common.LoggerFactory;
import com.tencent.estv.shadow.core.manager.installplugin.InstalledPlugin;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.estv.shadow.dynamic.host.PluginManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class FastPluginManager implements PluginManager {
    private final Context context;
    /** Loaded parts and the plugin process service chosen for each. */
    private final Map<String, String> loadedParts = new ConcurrentHashMap<>();
    private volatile boolean shouldDeleteOat;

    public FastPluginManager(Context context) {
        this.context = context;
    }

    protected abstract String getName();

    protected abstract String getPluginProcessServiceName(String partKey, Boolean multiProcess);

    private void log(String msg) {
        Logger logger = LoggerFactory.getLogger(getName());
        if (logger != null) logger.info(msg);
    }

    public InstalledPlugin installPlugin(String zip, String hash, boolean odex) throws Exception {
        File zipFile = new File(zip);
        if (hash != null && !hash.equalsIgnoreCase(sha256(zipFile))) {
            throw new IOException("plugin zip hash mismatch: " + zip);
        }
        File dir = new File(context.getFilesDir(), getName() + "/" + zipFile.getName());
        String root = dir.getCanonicalPath() + File.separator;
        boolean any = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) continue;
                any = true;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
        }
        if (!any) throw new IOException("not a plugin zip: " + zip);
        long version = 0;
        File config = new File(dir, "config.json");
        if (config.exists()) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = new FileInputStream(config)) {
                copy(in, text);
            }
            version = new JSONObject(text.toString("UTF-8")).optLong("version");
        }
        // Here odex only changes this log line; Shadow's manager compiles the plugin's dex files
        // ahead of time when it is set.
        log("installed " + zip + " version " + version + (odex && shouldDeleteOat ? ", oat deleted" : ""));
        return new InstalledPlugin(zipFile, dir, version, hash);
    }

    public void preloadPlugin(InstalledPlugin plugin, String partKey, Boolean multiProcess) {
        loadedParts.put(partKey, getPluginProcessServiceName(partKey, multiProcess));
        log("preloaded " + partKey + " of " + plugin.unpackDir + " in " + loadedParts.get(partKey));
    }

    public void startPluginActivity(InstalledPlugin plugin, String partKey, Intent intent, Boolean multiProcess) {
        // The intent is started as given, and plugin, partKey and multiProcess are ignored;
        // Shadow's manager first converts it, through the plugin's loader, into an intent for a
        // host container activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void callMethod(String partKey, String className, String method, String json, EnterCallback callback) {
        callMethodWithResult(partKey, className, method, json, callback);
    }

    /** Runs on the caller's thread; "" when the part isn't loaded or the call fails. */
    public String callMethodWithResult(String partKey, String className, String method, String json, EnterCallback callback) {
        if (!loadedParts.containsKey(partKey)) {
            if (callback != null) callback.onEnterError("plugin part not loaded: " + partKey);
            return "";
        }
        try {
            Object result = Class.forName(className).getMethod(method, String.class).invoke(null, json);
            if (callback != null) callback.onEnterComplete();
            return result == null ? "" : result.toString();
        } catch (Exception e) {
            if (callback != null) callback.onEnterError(className + "." + method + ": " + e);
            return "";
        }
    }

    public void setShouldDeleteOat(boolean shouldDeleteOat) {
        this.shouldDeleteOat = shouldDeleteOat;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
    }

    private static String sha256(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) digest.update(buffer, 0, n);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
