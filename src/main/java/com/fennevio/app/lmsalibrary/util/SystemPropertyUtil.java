/*
 * Gathers device facts: model name, CPU core count, cpu0 frequency limits and current speed,
 * /proc/cpuinfo fields, and total RAM. The nested Cpu class reads kernel files line by line, and
 * Storage asks ActivityManager. The methods share no state.
 */
package com.fennevio.app.lmsalibrary.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Device facts read from Build, sysfs and procfs. The text readers give "" when a value cannot be
 * read.
 */
public class SystemPropertyUtil {

    public static String getModelName() {
        return Build.MODEL;
    }

    public static class Cpu {
        private static final String CPU_DIR = "/sys/devices/system/cpu/";
        private static final String CPU0_FREQ_DIR = CPU_DIR + "cpu0/cpufreq/";

        /**
         * Counts the cpuN folders in sysfs.
         */
        public static int getNumCores() {
            final Pattern cpuName = Pattern.compile("cpu[0-9]+");
            File[] cpus = new File(CPU_DIR).listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // matches() needs the whole name to fit, so cpu0 and cpu12 count but cpufreq
                    // and cpuidle do not.
                    return cpuName.matcher(file.getName()).matches();
                }
            });
            return cpus.length;
        }

        /**
         * Highest frequency of cpu0 in kHz, as text.
         */
        public static String getMaxCpuFreq() {
            return readFirstLine(CPU0_FREQ_DIR + "cpuinfo_max_freq");
        }

        /**
         * Lowest frequency of cpu0 in kHz, as text.
         */
        public static String getMinCpuFreq() {
            return readFirstLine(CPU0_FREQ_DIR + "cpuinfo_min_freq");
        }

        /**
         * Current frequency of cpu0 in kHz, as text.
         */
        public static String getCurCpuFreq() {
            return readFirstLine(CPU0_FREQ_DIR + "scaling_cur_freq");
        }

        /**
         * The value of the first "key : value" line of /proc/cpuinfo whose key equals the given one,
         * e.g. "Hardware"; "" when there is none.
         */
        public static String getCpuInfo(String key) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int colon = line.indexOf(':');
                    // colon > 0 skips lines with no colon and lines that start with one. The key
                    // is trimmed since it may be padded with tabs; for example, "processor\t: 0"
                    // with key "processor" gives "0".
                    if (colon > 0 && line.substring(0, colon).trim().equals(key)) {
                        return line.substring(colon + 1).trim();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also returned when the file cannot be opened or read, after the stack trace is
            // printed.
            return "";
        }

        private static String readFirstLine(String path) {
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                String line = reader.readLine();
                // An empty file gives ""; otherwise surrounding whitespace is trimmed from the
                // line.
                return line == null ? "" : line.trim();
            } catch (IOException e) {
                return "";
            }
        }
    }

    public static class Storage {

        /**
         * Total RAM in bytes, as text.
         */
        public static String getTotalMemory(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // totalMem is in bytes and is turned into decimal text.
            return String.valueOf(memoryInfo.totalMem);
        }
    }
}
