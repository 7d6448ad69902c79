/*
 * Links the cache-based unpacking flow to the Linux digests and the Linux launcher, then marks
 * lib/kslogin executable once the files are unpacked. The name of the library path variable is an
 * overridable method so a subclass can reuse the launcher setup with a different variable.
 */
package com.lanveto.ks_engine.bridge.installer;

import com.solrevex.tools.LogService;

import java.nio.file.Path;
import java.util.Map;
import java.util.logging.Level;

/**
 * KITT environment aware {@link KSEngineInstaller} that loads and stores the Linux KS Engine in KITT's
 * internal cache directory.
 *
 */
public class LinuxKSEngineInstaller extends InternalKSEngineInstaller {

    public LinuxKSEngineInstaller(EngineZipStreamProvider streamProvider) {
        super(streamProvider);
    }

    LinuxKSEngineInstaller(EngineZipStreamProvider streamProvider, Path targetFolder) {
        super(streamProvider, targetFolder);
    }

    @Override
    protected Map<String, String> getHashesToCheck() {
        return KSEngineInstallerSystemUtils.getLinuxHashesToCheck();
    }

    @Override
    protected ProcessBuilder getPlatformProcessBuilder(Path engineFolder, int port) {
        return KSEngineInstallerSystemUtils.getLinuxPlatformProcessBuilder(engineFolder, port, getLibraryPathName());
    }

    /**
     * Passed to the shared process builder as the environment variable that receives the engine's
     * lib folder.
     */
    protected String getLibraryPathName() {
        return "LD_LIBRARY_PATH";
    }

    @Override
    protected void postInstall(Path targetFolder) {
        // `File.setExecutable(true)` returns false if the permission could not be changed.
        boolean executable = targetFolder.resolve("lib")
                .resolve("kslogin")
                .toFile()
                .setExecutable(true);
        // A failure is only logged; the install still counts as finished.
        if (!executable) {
            LogService.getRoot().log(Level.WARNING, "Failed to make kslogin executable");
        }
    }
}
