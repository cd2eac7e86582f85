package com.galvinex.solat.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import backend.BackendServer;

import csu.org.dependency.volley.DefaultApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start command (see README): the app in its host, Robolectric, against the backend stand-in on
 * this machine. It starts the launcher activity, lets the app run and prints each screen it comes to,
 * then takes a user's commands, one a line, from standard input:
 * {@code tap <text>}, {@code type <text>} (into the text field on top), {@code back}, {@code allow} / {@code deny} (a permission the app asks for),
 * {@code location <lat> <lng>} (the device's location fix), {@code wait <seconds>}, {@code screen},
 * {@code quit} (or end of input).
 * Like a phone, it keeps the app's data and the permissions allowed to it between starts, in target/app-data.
 */
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(qualifiers = "w411dp-h891dp") // a phone of today's size: the whole home grid shows
    public static class Session {
        private static final Path SAVED = Paths.get("target", "app-data");
        private static final Path DATA = SAVED.resolve("data");
        /** The permissions that the user allowed, one a line: a phone keeps them with the app. */
        private static final Path GRANTED = SAVED.resolve("permissions");

        private Host host;
        private String shown = "";
        private boolean printed;

        @Test
        public void run() throws IOException, PackageManager.NameNotFoundException {
            Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.galvinex.solat-dataDir");
            if (Files.isDirectory(DATA)) copy(DATA, data);
            BackendServer server = BackendServer.start(0);
            System.setProperty(DefaultApplication.SERVER_PROPERTY, server.url());
            System.out.println("backend stand-in at " + server.url());
            try {
                host = new Host();
                Application app = RuntimeEnvironment.getApplication();
                if (Files.exists(GRANTED)) shadowOf(app).grantPermissions(Files.readAllLines(GRANTED).toArray(new String[0]));
                host.launch();
                show(true);
                follow(4000);
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String line;
                while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                    line = line.trim();
                    if (line.isEmpty()) continue;
                    System.out.println("> " + line);
                    try {
                        if (line.startsWith("tap ")) host.tap(line.substring(4));
                        else if (line.equals("back")) host.back();
                        else if (line.startsWith("type ")) host.type(line.substring(5));
                        else if (line.equals("allow") || line.equals("deny")) host.answerPermissions(line.equals("allow"));
                        else if (line.startsWith("location ")) {
                            String[] at = line.substring(9).trim().split("[ ,]+");
                            host.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                        }
                        else if (line.startsWith("wait ")) follow((long) (Double.parseDouble(line.substring(5)) * 1000));
                        else if (!line.equals("screen")) System.out.println("commands: tap <text>, type <text>, back, allow, deny, location <lat> <lng>, wait <seconds>, screen, quit");
                    } catch (AssertionError e) {
                        System.out.println(e.getMessage());
                    }
                    printed = false;
                    follow(1500);
                    if (!printed) show(true);
                }
            } finally {
                server.stop();
                deleteTree(SAVED);
                copy(data, DATA);
                Files.write(GRANTED, granted());
            }
        }

        /** Lets the app run for ms of real time, printing each new screen it comes to. */
        private void follow(long ms) {
            long start = System.currentTimeMillis();
            for (long t = 0; t < ms; t += 100) {
                // the app's clock never runs ahead of the wall clock, which the app reads too
                long ahead = start + t + 100 - System.currentTimeMillis();
                if (ahead > 0) Host.sleep(ahead);
                host.run(100);
                show(false);
            }
        }

        private void show(boolean always) {
            if (always || !host.describe().equals(shown)) {
                shown = host.describe();
                printed = true;
                System.out.print(host.screen());
            }
        }
    }

    /** The permissions of the manifest that the app holds now. */
    private static List<String> granted() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        List<String> granted = new ArrayList<>();
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) granted.add(permission);
        }
        return granted;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
