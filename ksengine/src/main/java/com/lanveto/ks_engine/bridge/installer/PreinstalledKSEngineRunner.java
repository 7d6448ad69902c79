/*
 * Validates an engine that already sits in the installation's bin directory, and never writes to
 * disk. Only the files named in `getHashesToCheck` are checked, for existence and SHA3-256 digest,
 * so with the default empty map any non-empty folder counts as installed. `installEngine` always
 * throws, so callers must rely on the check alone. The default folder name joins the engine
 * version with an OS-specific suffix.
 */
package com.lanveto.ks_engine.bridge.installer;

import com.lanveto.ks_engine.bridge.exception.KSEngineInstallationException;
import com.solrevex.tools.DirectoryService;
import com.solrevex.tools.FileUtils;
import com.solrevex.tools.LogService;
import com.solrevex.tools.PlatformUtilities;
import com.solrevex.tools.SystemInfoUtilities;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads a preinstalled KS Engine in KITT's
 * installation bin directory.
 *
 */
public abstract class PreinstalledKSEngineRunner extends SystemKSEngineRunner {
    /**
     * Built once when the class loads: "ksEngine", then the engine version, then "-", with
     * `getSystemDirectoryName` adding the OS suffix.
     */
    private static final String INSTALLED_KS_ENGINE_PREFIX = "ksEngine" + PlatformUtilities.getKsEngineVersion() + "-";

    PreinstalledKSEngineRunner() throws IOException {
        this(DirectoryService.resolveInstallationDir("bin", getSystemDirectoryName()));
    }

    PreinstalledKSEngineRunner(Path targetFolder) {
        super(targetFolder);
    }

    @Override
    public boolean isEngineInstalled() throws KSEngineInstallationException {
        // Unlike the cache installer, a missing folder is checked before any I/O that could throw.
        if (!Files.isDirectory(targetFolder)) {
            return false;
        }

        try {
            if (FileUtils.isDirectoryEmpty(targetFolder)) {
                return false;
            }
        } catch (IOException e) {
            throw new KSEngineInstallationException("failed to check engine installation folder", e);
        }

        Map<String, String> hashCheckMap = getHashesToCheck();
        // Returns false at the first missing file or wrong digest; files not in the map are never
        // looked at.
        for (Map.Entry<String, String> entry : hashCheckMap.entrySet()) {
            String name = entry.getKey();
            Path path = targetFolder.resolve(name);
            if (!Files.exists(path)) {
                return false;
            }

            String hash = entry.getValue();
            try {
                String hashOnDisk = new DigestUtils(DigestUtils.getSha3_256Digest()).digestAsHex(path);
                if (!hash.equals(hashOnDisk)) {
                    LogService.getRoot().log(Level.INFO, "Wrong hash detected, reinstallation of ks engine required");
                    return false;
                }
            } catch (IOException e) {
                // A file that exists but cannot be read raises an exception instead of returning
                // false.
                throw new KSEngineInstallationException("failed to validate installed engine", e);
            }
        }
        return true;
    }

    protected Map<String, String> getHashesToCheck() {
        return Collections.emptyMap();
    }

    @Override
    public synchronized void installEngine() throws KSEngineInstallationException {
        // Throws on every call, so a failed check cannot be repaired through this runner.
        throw new KSEngineInstallationException("engine must be preinstalled in bin folder");
    }

    private static String getSystemDirectoryName() {
        String dir = INSTALLED_KS_ENGINE_PREFIX;
        // On OSX the result is the prefix plus "Osx"; any system that is neither WINDOWS nor OSX,
        // Linux included, gets "Ubuntu24".
        switch (SystemInfoUtilities.getOperatingSystem()) {
            case WINDOWS:
                dir += "Win64";
                break;
            case OSX:
                dir += "Osx";
                break;
            default:
                dir += "Ubuntu24";
                break;
        }
        return dir;
    }
}
