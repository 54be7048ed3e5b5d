package com.syrelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Cordova host under Robolectric: Cordova's own web view and plugin manager, as the
 * JavaScript bridge drives them, and Android's part of running the app (permissions granted,
 * alarms fired, started services created and started) while simulated time passes.
 */
public class CordovaHost {

    /** One plugin result: the callback it answers, its status name and its message. */
    public static class Result {
        public final String callbackId;
        public final String status;
        public final String message;

        Result(String callbackId, String status, String message) {
            this.callbackId = callbackId;
            this.status = status;
            this.message = message;
        }

        @Override
        public String toString() {
            return callbackId + " " + status + " " + message;
        }
    }

    public final Application application;
    private final List<Result> results = new ArrayList<>();
    private final CordovaWebViewImpl webView;
    private final BackgroundThreads background = new BackgroundThreads();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private int callbackCount;
    private int startCount;

    public CordovaHost() throws Exception {
        // The app's code reads the simulated clock (robolectric.properties instruments it); it
        // starts at the real date and time.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        application = RuntimeEnvironment.getApplication();
        PackageInfo info = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(application).grantPermissions(info.requestedPermissions);
        }
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult result, String callbackId) {
                Result r = new Result(callbackId, PluginResult.Status.values()[result.getStatus()].name(), result.getMessage());
                synchronized (results) {
                    results.add(r);
                }
                System.out.println("RESULT " + r);
            }
        };
        ShadowPausedAsyncTask.overrideExecutor(background);
        webView.init(new CordovaInterfaceImpl(activity, background), parser.getPluginEntries(), parser.getPreferences());
    }

    /** Runs one action as the JavaScript bridge does and returns its callback id. */
    public String exec(String service, String action, String argsJson) {
        String callbackId = service + (++callbackCount);
        System.out.println("EXEC " + callbackId + " " + action + " " + argsJson);
        webView.getPluginManager().exec(service, action, callbackId, argsJson);
        settle(false);
        return callbackId;
    }

    /** The results that have come back for a callback so far. */
    public List<Result> resultsOf(String callbackId) {
        List<Result> list = new ArrayList<>();
        synchronized (results) {
            for (Result r : results) {
                if (r.callbackId.equals(callbackId)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The one result that came back for a callback, as "STATUS message". */
    public String resultOf(String callbackId) {
        List<Result> list = resultsOf(callbackId);
        if (list.size() != 1) {
            throw new AssertionError("results for " + callbackId + ": " + list);
        }
        return list.get(0).status + " " + list.get(0).message;
    }

    /** Lets simulated time pass in steps of a second, doing Android's work at each step. */
    public void passTime(long millis) {
        for (long passed = 0; passed < millis; passed += 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, millis - passed)));
            settle(true);
        }

    }

    /** Runs what is due now, without letting time pass: the main looper and background threads. */
    public void settle() {
        settle(false);
    }

    /**
     * Runs what is due now until all is quiet: the main looper and the work of background threads
     * (AsyncTasks, Cordova's thread pool); with android, also due alarms and started and stopped
     * services.
     */
    private void settle(boolean android) {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean worked = android && (fireDueAlarms() | runServices());
            boolean busy = background.pending.get() > 0 || appThreadsRunning();
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!worked && !busy && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Runs AsyncTasks and Cordova's thread pool, and counts what has not finished yet. */
    private static class BackgroundThreads extends ThreadPoolExecutor {
        final AtomicInteger pending = new AtomicInteger();

        BackgroundThreads() {
            super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        }

        @Override
        public void execute(Runnable command) {
            pending.incrementAndGet();
            super.execute(command);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            pending.decrementAndGet();
        }
    }

    /** Threads the app's code started itself (new Thread(), named Thread-N) that still run. */
    private static boolean appThreadsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && !thread.isDaemon() && thread.getName().matches("Thread-\\d+")) {
                return true;
            }
        }
        return false;
    }

    private boolean fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    private boolean runServices() {
        ShadowApplication app = shadowOf(application);
        boolean worked = false;
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            destroy(intent.getComponent());
            worked = true;
        }
        while ((intent = app.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Service service = services.get(component);
            try {
                if (service == null) {
                    Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(type, intent).create().get();
                    services.put(component, service);
                }
                service.onStartCommand(intent, 0, ++startCount);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            worked = true;
        }
        for (ComponentName component : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(component)).isStoppedBySelf()) {
                destroy(component);
                worked = true;
            }
        }
        if (worked) {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (ComponentName component : services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = component;
                running.add(info);
            }
            shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        }
        return worked;
    }

    private void destroy(ComponentName component) {
        Service service = services.remove(component);
        if (service != null) {
            service.onDestroy();
        }
    }

    /** Whether the host is running a service of this class now. */
    public boolean isRunning(Class<? extends Service> type) {
        return services.containsKey(new ComponentName(application, type));
    }
}
