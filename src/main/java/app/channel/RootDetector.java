/*
 * Decides heuristically whether the Android device is rooted. isDeviceRooted returns true if any
 * of four checks succeeds: build tags containing test-keys, a Superuser.apk under /system/app, an
 * installed package from a fixed list, or an su file in one of several binary directories. The
 * checks run in that order and stop at the first hit. A nested helper runs a fixed shell command
 * and collects its output lines.
 */
package app.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {

    private static final String[] ROOT_PATHS = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
            "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
    private static final String[] ROOT_PACKAGES = {"com.noshufou.android.su", "com.thirdparty.superuser",
            "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine"};

    private static final boolean hasTestKeys() {
        final String tags = Build.TAGS;
        // Build.TAGS can be null, hence the guard. A match anywhere in the tag string counts.
        return tags != null && tags.contains("test-keys");
    }

    /**
     * Queries each package by name, and a NameNotFoundException means it is not installed. The
     * loop does not stop on a match, so every listed package is queried.
     */
    private static boolean hasRootPackage(final Context context) {
        boolean found = false;

        for (final String packageName : ROOT_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                found = true;
            } catch (final PackageManager.NameNotFoundException ignored) {
            }
        }
        return found;
    }

    /**
     * Any exception from the file check, such as a SecurityException, is treated as not found.
     */
    private static final boolean hasSuperuserApk() {
        boolean found;
        try {
            found = new File("/system/app/Superuser.apk").exists();
        } catch (final Exception ignored) {
            found = false;
        }
        return found;
    }

    /**
     * Checks each directory for an su entry, for example /system/xbin/su, and stops at the first
     * one that exists.
     */
    private static boolean hasSuBinaryInPath() {
        boolean found = false;
        for (final String path : ROOT_PATHS) {
            if (new File(path + "su").exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static final boolean hasSuCommandOutput() {
        // Runs which su and treats any output line as evidence of an su binary. A failed launch
        // yields null and therefore false.
        final ArrayList<String> output = ShellCommandRunner.runCommand(ShellCommandRunner.ShellCommand.check_su_binary);
        return output != null && !output.isEmpty();
    }

    public static final boolean isDeviceRooted(final Context context) {
        return hasTestKeys() || hasSuperuserApk() || hasRootPackage(context) || hasSuBinaryInPath();
    }

    private static final class ShellCommandRunner {
        private ShellCommandRunner() {
        }

        // Returns the command's output lines, or null if it could not be started.
        public static final ArrayList<String> runCommand(final ShellCommand command) {
            Process process;
            try {
                process = Runtime.getRuntime().exec(command.args);
            } catch (final Exception ignored) {
                return null;
            }
            final ArrayList<String> output = new ArrayList<>();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.add(line);
                }
            } catch (final Exception ignored) {
            }
            return output;
        }

        private enum ShellCommand {
            /**
             * Each constant holds the argument array handed straight to exec, so the first element
             * runs directly without a shell parsing the line.
             */
            check_su_binary(new String[]{"/system/xbin/which", "su"}),
            system_reboot(new String[]{"/system/bin/su", "-c", "reboot now"});

            public String[] args;

            ShellCommand(final String[] args) {
                this.args = args;
            }

            /**
             * Matching is exact and case-sensitive, as in "check_su_binary". An unknown name
             * throws IllegalArgumentException.
             */
            public static ShellCommand fromName(final String name) {
                return Enum.valueOf(ShellCommand.class, name);
            }
        }
    }
}
