/*
 * Holds the per-platform data shared by the cache-based installers and the preinstalled runners:
 * the expected digests of each platform's launcher, and process builders that start that launcher
 * on a given port.
 */
package com.lanveto.ks_engine.bridge.installer;

import java.nio.file.Path;
import java.util.Map;

/**
 * Utility methods for a KS engine for a specific operating system or distro.
 *
 */
public enum KSEngineInstallerSystemUtils {
    /**
     * No constants, so the enum serves only as a holder for static helpers.
     */
    ;

    /**
     * Keys are paths relative to the engine folder and values are SHA3-256 hex digests; `Map.of`
     * gives an immutable map.
     */
    static Map<String, String> getLinuxHashesToCheck() {
        return Map.of("lib/kslogin", "b7a289cf96134142c1eb9a5fd23c52342d548b3a2bcb8c6eb1a6a28c9910e4a9");
    }

    static Map<String, String> getWindowsHashesToCheck() {
        return Map.of("bin/KSWinLogin.exe", "7477ce09df5075ece06962c04ce74b933481bb500c73ee8a0cf2b941b09afe01");
    }

    static Map<String, String> getMacHashesToCheck() {
        return Map.of("lib/kslogin", "a0fed696f591d420ff8c426998e4f0967cef20aa3c8d4bd2dcb8fc299aa42e93");
    }

    static ProcessBuilder getWindowsPlatformProcessBuilder(Path engineFolder, int port) {
        Path exePath = engineFolder
                .resolve("bin")
                .resolve("KSWinLogin.exe");
        // Port 8080, for example, becomes the argument "port=8080".
        return new ProcessBuilder(exePath.toString(), "ssl=false", "port=" + port);
    }

    static ProcessBuilder getLinuxPlatformProcessBuilder(Path engineFolder, int port, String libPathName) {
        Path exePath = engineFolder
                .resolve("lib")
                .resolve("kslogin");
        // "--no-daemon" is passed here and not to the Windows launcher.
        ProcessBuilder platformProcessBuilder = new ProcessBuilder(exePath.toString(), "--no-daemon", "ssl=false", "port=" + port);

        // This map starts as a copy of the current process environment, so changing it affects
        // only the child process.
        Map<String, String> environment = platformProcessBuilder.environment();
        String newLibraryPath = engineFolder.resolve("lib").toString();
        String libraryPath = environment.get(libPathName);
        // The engine's lib folder is put first: an existing value "/usr/lib" gives
        // "<engine>/lib:/usr/lib", while an absent or blank value gives just "<engine>/lib".
        if (libraryPath != null && !libraryPath.isBlank()) {
            newLibraryPath = newLibraryPath + ":" + libraryPath;
        }
        environment.put(libPathName, newLibraryPath);
        return platformProcessBuilder;
    }
}
